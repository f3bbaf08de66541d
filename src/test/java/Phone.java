import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.tools.ToolProvider;

/**
 * Starts the MIDlet in MicroEmulator as the emulator does, with user.home in a folder of the
 * test's own, and gives the tests the emulated roots, javac, java and javap.
 */
final class Phone {
	static File home;

	/** Starts the program headless; the file roots are home/.microemulator/filesystem/{c,e}. */
	static Main start() throws Exception {
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "Main" });
		for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == null; i++) {
			Thread.sleep(50);
		}
		return (Main) org.microemu.MIDletBridge.getCurrentMIDlet();
	}

	/** The folder of the emulated root "e/". */
	static File root() {
		return new File(home, ".microemulator/filesystem/e");
	}

	/** Compiles one source file into dir; returns the class file. */
	static File compile(File dir, String name, String source) throws Exception {
		File src = new File(dir, name + ".java");
		dir.mkdirs();
		Files.write(src.toPath(), source.getBytes("UTF-8"));
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", dir.getPath(), src.getPath());
		if (rc != 0) {
			throw new IllegalStateException("javac failed");
		}
		src.delete();
		return new File(dir, name + ".class");
	}

	/** Runs a JDK tool (java, javap, jar) and returns its output; a non-zero exit fails. */
	static String run(String tool, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/" + tool).getPath());
		command.addAll(Arrays.asList(args));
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

	/** Paints a screen once, as the phone does before the next key. */
	static void paint(Displayable screen) {
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		((javax.microedition.lcdui.Canvas) screen).serviceRepaints();
		paintOn(screen, image.getGraphics());
	}

	private static void paintOn(Displayable screen, Graphics g) {
		if (screen instanceof EditorCanvas) {
			((EditorCanvas) screen).paint(g);
		}
	}
}
