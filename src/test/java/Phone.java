import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.tools.ToolProvider;

/**
 * Starts the MIDlet in MicroEmulator as the emulator does, with user.home in a folder of the
 * test's own, drives its screens by keys, and gives the tests javac, java and javap.
 */
final class Phone {
	static File home;
	static Main main;

	/** Starts the program headless; the file roots C:/ and E:/ are home/.microemulator/filesystem/{C:,E:}. */
	static Main start() throws Exception {
		// A fresh home per start keeps each class's files apart from other runs.
		home = Files.createTempDirectory("phone").toFile();
		// Set before the emulator starts, because it places the file roots under user.home.
		System.setProperty("user.home", home.getPath());
		new File(home, ".microemulator/filesystem/C:").mkdirs();
		root().mkdirs();
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "Main" });
		// Waits up to 100 × 50 ms for the MIDlet; main is null if none started.
		for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		return main = (Main) org.microemu.MIDletBridge.getCurrentMIDlet();
	}

	/** A class with fields, a loop, a switch, a handler and constants of each kind. */
	static final String SAMPLE = "public class Sample {\n"
			+ "  int count;\n"
			+ "  static String name = \"x\";\n"
			+ "  static int pick(int s) {\n"
			+ "    switch (s) { case 1: return 5; case 2: return 6; case 3: return 7; default: return 0; }\n"
			+ "  }\n"
			+ "  static int sparse(int s) {\n"
			+ "    switch (s) { case -5: return 1; case 10: return 2; case 1000: return 3; default: return 4; }\n"
			+ "  }\n"
			+ "  public static void main(String[] a) {\n"
			+ "    int s = 0;\n"
			+ "    for (int i = 0; i < 3; i++) { s += i; }\n"
			+ "    try { s = 100 / (s - 3); } catch (ArithmeticException e) { s = -1; }\n"
			+ "    System.out.println(\"sum \" + s + \" \" + pick(s + 4) + \" \" + sparse(10) + \" \" + 1.5 + \" \" + 70000L + \" \" + 2.5f + \" \" + 100000);\n"
			+ "  }\n"
			+ "}\n";

	/** The output of Sample as javac compiled it. */
	static final String SAMPLE_OUTPUT = "sum -1 7 2 1.5 70000 2.5 100000\n";

	/** Compiles Sample as the given file name in root E:/ and opens it from the file browser. */
	static File openSample(String name) throws Exception {
		// Compiled under home/src, outside the roots, then copied under the wanted name.
		File cls = compile(new File(home, "src"), "Sample", SAMPLE);
		File target = new File(root(), name);
		// REPLACE_EXISTING gives a reused name a fresh copy.
		Files.copy(cls.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		openInRoot(name);
		await(main.mainMenu);
		return target;
	}

	/** Opens a file of root E:/ from the file browser. */
	static void openInRoot(String name) throws InterruptedException {
		toRoots();
		open(main.startScreen, "E:/");
		open(main.startScreen, name);
	}

	/** Shows the file browser and goes up to the root list. */
	static void toRoots() throws InterruptedException {
		main.display.setCurrent(main.startScreen);
		await(main.startScreen);
		// lastFile is "/" only on the root list, so ".." is pressed until it is reached.
		while (!"/".equals(main.lastFile)) {
			open(main.startScreen, "..");
		}
	}

	/** Opens a method of a fresh copy of Sample as an editor page; returns the class file. */
	static File openMethod(String name, String method) throws Exception {
		File file = openSample(name);
		openPage(method);
		return file;
	}

	/** Opens a method of the class on the class menu as an editor page. */
	static void openPage(String method) throws InterruptedException {
		// The third item of the class menu opens the method list.
		open(main.mainMenu, main.mainMenu.getItem(2));
		await(main.pageList);
		open(main.pageList, method);
		await(main.controller.editorCanvas);
	}

	/** Index of the first line of the current page that trims to the text. */
	static int line(String text) {
		java.util.Vector lines = main.controller.editorCanvas.currentPage.lines;
		for (int i = 0; i < lines.size(); i++) {
			// Lines are trimmed before comparing; the first match wins.
			if (lines.elementAt(i).toString().trim().equals(text)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no line " + text);
	}

	/** Types keys on the editor. */
	static void keys(int... codes) throws InterruptedException {
		press(main.controller.editorCanvas, codes);
	}

	/** Runs Sample from a copy of the class file, with the given options for java. */
	static String runSample(File file, String... options) throws Exception {
		// A new folder per run, so the copy can be named Sample.class whatever the original file
		// is called.
		File dir = java.nio.file.Files.createTempDirectory(home.toPath(), "run").toFile();
		Files.copy(file.toPath(), new File(dir, "Sample.class").toPath());
		List<String> args = new ArrayList<String>(Arrays.asList(options));
		args.addAll(Arrays.asList("-cp", dir.getPath(), "Sample"));
		return run("java", args.toArray(new String[0]));
	}

	/** Waits until the file holds a whole class other than the given bytes. */
	static void changed(File file, byte[] before) throws Exception {
		// Polls up to 200 × 25 ms and returns quietly if the file never changes; the caller's next
		// checks then fail.
		for (int i = 0; i < 200; i++) {
			try {
				byte[] now = Files.readAllBytes(file.toPath());
				if (!Arrays.equals(before, now)) {
					// Parsing proves the write is complete; a half-written file throws and is
					// retried.
					new ClassFile().read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(now)));
					return;
				}
			} catch (java.io.IOException e) {
				// Not yet written, or written only in part.
			}
			Thread.sleep(25);
		}
	}

	/** The folder of the emulated root "E:/". */
	static File root() {
		return new File(home, ".microemulator/filesystem/E:");
	}

	/** Waits until the display shows a screen of the given type, and returns it. */
	static <T> T shown(Class<T> type) throws InterruptedException {
		// After 5 s the current screen is cast anyway, so a wrong type surfaces as
		// ClassCastException.
		for (int i = 0; i < 200 && !type.isInstance(main.display.getCurrent()); i++) {
			Thread.sleep(25);
		}
		return type.cast(main.display.getCurrent());
	}

	/** Waits until the display shows a screen of the given type other than the previous one. */
	static <T> T next(Class<T> type, Object previous) throws InterruptedException {
		// Identity against previous, so a screen of the same type counts only once a new one is
		// shown.
		for (int i = 0; i < 200 && (!type.isInstance(main.display.getCurrent()) || main.display.getCurrent() == previous); i++) {
			Thread.sleep(25);
		}
		return type.cast(main.display.getCurrent());
	}

	/** Waits until the display shows the screen. */
	static void await(Displayable screen) throws InterruptedException {
		for (int i = 0; i < 200 && main.display.getCurrent() != screen; i++) {
			Thread.sleep(25);
		}
		if (main.display.getCurrent() != screen) {
			throw new AssertionError("shown: " + main.display.getCurrent());
		}
	}

	/** Moves a list's cursor to the item. */
	static void select(ListScreen list, String item) throws InterruptedException {
		// At most size presses, so a missing item ends the loop instead of cycling forever.
		for (int i = 0; i < list.size() && !item.equals(list.getItem(list.getSelectedIndex())); i++) {
			press(list, -2);
		}
		if (!item.equals(list.getItem(list.getSelectedIndex()))) {
			throw new IllegalArgumentException("no item " + item);
		}
	}

	/** Moves a list's cursor to the item and presses fire. */
	static void open(ListScreen list, String item) throws InterruptedException {
		select(list, item);
		press(list, -5);
	}

	/** Chooses a command from a list's soft-key menu; the last command sits on the right key. */
	static void menu(ListScreen list, String label) throws Exception {
		Vector commands = (Vector) field(list, "menuCommands");
		for (int i = 0; i < commands.size(); i++) {
			if (((javax.microedition.lcdui.Command) commands.elementAt(i)).getLabel().equals(label)) {
				// The last command is on the right soft key (-7); the others are in the menu on
				// the left key (-6).
				if (i == commands.size() - 1) {
					press(list, -7);
					return;
				}
				press(list, -6);
				// Down until the wanted item is highlighted, as a user would.
				while (((Integer) field(list, "menuTop")).intValue() + ((Integer) field(list, "menuCursor")).intValue() != i) {
					press(list, -2);
				}
				press(list, -5);
				return;
			}
		}
		throw new IllegalArgumentException("no command " + label);
	}

	/** Reads a private field of a screen, as a user reads it off the screen. */
	static Object field(Object owner, String name) throws Exception {
		// Walks up the superclasses; it ends by returning the value or by rethrowing at the top
		// class.
		for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/**
	 * Has the host note calls of the named emulator method instead of carrying them out; the
	 * array gets the call's first argument.
	 */
	static Object[] intercept(final String name) {
		final Object[] seen = new Object[1];
		// Kept so that every other call passes through to the real emulator.
		final org.microemu.MicroEmulator emulator = org.microemu.MIDletBridge.getMicroEmulator();
		org.microemu.MIDletBridge.setMicroEmulator((org.microemu.MicroEmulator) java.lang.reflect.Proxy.newProxyInstance(
				Phone.class.getClassLoader(), new Class[] { org.microemu.MicroEmulator.class }, (proxy, method, args) -> {
					if (!method.getName().equals(name)) {
						return method.invoke(emulator, args);
					}
					seen[0] = args[0];
					// Boolean methods get false, all others null.
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				}));
		return seen;
	}

	/** Runs the step on the phone's event thread, where keys and commands arrive, and waits. */
	static void onPhone(final Runnable step) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		main.display.callSerially(new Runnable() {
			public void run() {
				try {
					step.run();
				} finally {
					done.countDown();
				}
			}
		});
		// Waits at most 5 s, then goes on even if the step has not finished.
		done.await(5, TimeUnit.SECONDS);
	}

	/** Presses keys on a canvas; the canvas repaints after each, as on the phone. */
	static void press(final Canvas screen, int... codes) throws InterruptedException {
		for (int i = 0; i < codes.length; i++) {
			final int code = codes[i];
			onPhone(() -> javax.microedition.lcdui.Commands.key(screen, code));
			// Repaint after each key, so the next key sees the state it left.
			screen.serviceRepaints();
		}
	}

	/** Presses a command of a form, box or alert by its label. */
	static void command(Displayable screen, String label) throws InterruptedException {
		onPhone(() -> javax.microedition.lcdui.Commands.press(screen, label));
	}

	/** Runs an editor menu action, as choosing it in the cascade menu does. */
	static void action(int code) throws InterruptedException {
		onPhone(() -> main.controller.dispatchAction(code));
	}

	/** Compiles one source file into dir; returns the class file. */
	static File compile(File dir, String name, String source) throws Exception {
		File src = new File(dir, name + ".java");
		dir.mkdirs();
		Files.write(src.toPath(), source.getBytes("UTF-8"));
		// javac runs in this JVM; --release 8 gives class files the MIDlet's reader accepts.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", dir.getPath(), src.getPath());
		// The source is removed, so searches of the folder find only the class.
		src.delete();
		if (rc != 0) {
			throw new IllegalStateException("javac failed");
		}
		return new File(dir, name + ".class");
	}

	/** Runs a JDK tool (java, javap, jar) and returns its output; a non-zero exit fails. */
	static String run(String tool, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Tools come from the JDK running the tests, not from the PATH.
		command.add(new File(System.getProperty("java.home"), "bin/" + tool).getPath());
		command.addAll(Arrays.asList(args));
		// Error output is merged in, so a failure message shows it; all output is read before
		// waitFor so a full pipe cannot block the tool.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		for (String line; (line = r.readLine()) != null;) {
			out.append(line).append('\n');
		}
		if (p.waitFor() != 0) {
			throw new IllegalStateException(tool + " failed: " + out);
		}
		return out.toString();
	}
}
