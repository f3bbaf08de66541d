/*
 * Drives the running program through Phone to check the file browser against the disk under root
 * E:/. It covers making, renaming, copying, pasting and deleting entries, the hidden-file setting,
 * folder and jar searches for classes by text, the editor's PNG screenshot, and settings saved on
 * exit. One program, started once, serves every test, so each test first returns to the root list
 * or opens its file by path. Error Alerts are dismissed before the browser is used again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file browser, the folder and archive searches, and the PNG screenshot.
 */
public class FilesTest {
	/**
	 * One program is shared by all tests, so each test sees the disk and screens the earlier ones
	 * left.
	 */
	static Main main;
	static FileBrowser browser;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
		browser = main.startScreen;
	}

	/** The browser's items, one per line. */
	private static String items(ListScreen list) {
		// Each item ends in a newline, so an empty folder reads "..\n" and contains("\n.hidden\n")
		// matches only a whole item.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			text.append(list.getItem(i)).append('\n');
		}
		return text.toString();
	}

	/** Dismisses the error Alert a failed file job shows over the browser; returns its text. */
	private static String error(Object previous) throws Exception {
		// Giving the screen shown before the job, such as a confirmation Alert, keeps that screen
		// from being taken for the error.
		Alert alert = Phone.next(Alert.class, previous);
		Phone.command(alert, "OK");
		Phone.await(browser);
		return alert.getString();
	}

	/** Sets or clears a file's immutable flag, which keeps even root from deleting it. */
	private static void immutable(File file, boolean on) throws Exception {
		// chattr must exit with 0, which needs a filesystem and user allowed to set the flag.
		assertEquals(0, new ProcessBuilder("chattr", on ? "+i" : "-i", file.getPath()).start().waitFor());
	}

	private static Form form(String label) throws Exception {
		Phone.menu(browser, label);
		return Phone.shown(Form.class);
	}

	@Test
	public void browserCommandsChangeTheDiskAsShown() throws Exception {
		Phone.toRoots();
		Phone.open(browser, "E:/");
		// Setting the first choice of New makes a folder; left unset, as for a.txt, New makes a
		// file.
		Form form = form("New");
		((TextField) form.get(0)).setString("sub");
		((ChoiceGroup) form.get(1)).setSelectedIndex(0, true);
		Phone.command(form, "OK");
		Phone.await(browser);
		assertTrue(new File(Phone.root(), "sub").isDirectory());
		Phone.open(browser, "sub/");
		assertEquals("..\n", items(browser));

		form = form("New");
		((TextField) form.get(0)).setString("a.txt");
		Phone.command(form, "OK");
		Phone.await(browser);
		assertTrue(new File(Phone.root(), "sub/a.txt").isFile());
		// a.txt is on disk but not yet listed; it shows only after the first Settings choice is
		// turned on.
		assertEquals("..\n", items(browser));
		new File(Phone.root(), "sub/.hidden").createNewFile();
		form = form("Settings");
		((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
		Phone.command(form, "OK");
		Phone.await(browser);
		assertEquals("..\na.txt\n", items(browser));
		form = form("Settings");
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		Phone.command(form, "OK");
		Phone.await(browser);
		assertTrue(items(browser).contains("\n.hidden\n"));
		// Hidden files go off again so that the exact lists checked below leave out .hidden.
		form = form("Settings");
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, false);
		Phone.command(form, "OK");
		Phone.await(browser);

		Phone.select(browser, "a.txt");
		form = form("Rename");
		((TextField) form.get(0)).setString("b.txt");
		Phone.command(form, "OK");
		Phone.await(browser);
		assertTrue(new File(Phone.root(), "sub/b.txt").isFile());
		assertEquals("..\nb.txt\n", items(browser));

		Phone.select(browser, "b.txt");
		form = form("Properties");
		assertEquals("Name: b.txt", ((javax.microedition.lcdui.StringItem) form.get(0)).getText());
		Phone.command(form, "Back");
		Phone.await(browser);

		Phone.select(browser, "b.txt");
		Phone.menu(browser, "Copy path");
		// The user dismisses the "Path copied" Alert before using the browser again.
		Phone.command(Phone.shown(Alert.class), "OK");
		Phone.await(browser);
		Phone.open(browser, "..");
		Phone.menu(browser, "Paste");
		assertTrue(new File(Phone.root(), "b.txt").isFile());
		assertTrue(items(browser).endsWith("b.txt\n"));
		// A copied file that is gone by the paste is reported.
		Phone.select(browser, "b.txt");
		Phone.menu(browser, "Copy path");
		Phone.command(Phone.shown(Alert.class), "OK");
		Phone.await(browser);
		new File(Phone.root(), "b.txt").delete();
		Phone.menu(browser, "Paste");
		assertTrue(error(browser).contains("b.txt"));

		// Copied now so that the final paste refers to sub after it has been deleted.
		Phone.select(browser, "sub/");
		Phone.menu(browser, "Copy path");
		Phone.command(Phone.shown(Alert.class), "OK");
		Phone.await(browser);
		// A file that cannot be deleted ends the folder's delete with its error.
		immutable(new File(Phone.root(), "sub/b.txt"), true);
		Phone.menu(browser, "Delete");
		// Delete asks for confirmation first; error is given that Alert so it waits for the one
		// after it.
		Alert confirm = Phone.shown(Alert.class);
		Phone.command(confirm, "OK");
		assertTrue(error(confirm).contains("Unable to delete"));
		assertTrue(items(browser).contains("sub/"));
		immutable(new File(Phone.root(), "sub/b.txt"), false);
		Phone.select(browser, "sub/");
		Phone.menu(browser, "Delete");
		Phone.command(Phone.shown(Alert.class), "OK");
		Phone.await(browser);
		assertFalse(new File(Phone.root(), "sub").exists());
		assertFalse(items(browser).contains("sub/"));
		// Pasting the copied folder, now gone, is reported too.
		Phone.menu(browser, "Paste");
		assertTrue(error(browser).contains("sub"));
	}

	@Test
	public void folderSearchFromTheRootListListsTheMatchingClassesAndOpensOne() throws Exception {
		Phone.compile(new File(Phone.root(), "found"), "Sample", Phone.SAMPLE);
		Phone.compile(new File(Phone.root(), "found/pkg"), "Other", "class Other { int other; }");
		// A class cut short after the text matches, but cannot be opened.
		byte[] whole = Files.readAllBytes(new File(Phone.root(), "found/Sample.class").toPath());
		// The first 400 bytes still hold the text "sparse", as the match shows, but reading them
		// as a class ends with EOFException.
		Files.write(new File(Phone.root(), "found/pkg/Cut.class").toPath(), java.util.Arrays.copyOf(whole, 400));
		Phone.toRoots();
		Phone.select(browser, "E:/");
		Phone.menu(browser, "Search code");
		Form form = Phone.shown(Form.class);
		assertEquals("E:/", ((TextField) form.get(0)).getString());
		((TextField) form.get(0)).setString("E:/found/");
		((TextField) form.get(1)).setString("sparse");
		Phone.command(form, "OK");
		FileChooser chooser = Phone.shown(FileChooser.class);
		// The chooser shows before the search ends and takes the search text as its title when
		// done; this waits up to 200 × 25 ms = 5 s for that.
		for (int i = 0; i < 200 && !"sparse".equals(chooser.getTitle()); i++) {
			Thread.sleep(25);
		}
		// Paths are relative to the searched folder; Other.class lacks "sparse" and is left out.
		assertEquals("Sample.class\npkg/Cut.class\n", items(chooser));
		Phone.open(chooser, "pkg/Cut.class");
		Alert alert = Phone.shown(Alert.class);
		assertEquals("java.io.EOFException", alert.getString());
		Phone.command(alert, "OK");
		Phone.await(chooser);
		Phone.open(chooser, "Sample.class");
		Phone.await(main.mainMenu);
		// Opening a class records its full path and titles the class menu with the file name
		// alone.
		assertEquals("E:/found/Sample.class", main.currentFile);
		assertEquals("Sample.class", main.mainMenu.getTitle());
	}

	@Test
	public void jarSearchExtractsExactlyTheMatchingClasses() throws Exception {
		// Compiled outside E:/, so the jar holds the only copy of these classes under the root.
		File src = new File(Phone.home, "jar");
		File sample = Phone.compile(src, "Sample", Phone.SAMPLE);
		Phone.compile(src, "Other", "package pkg; class Other { int other; }");
		File other = new File(src, "pkg/Other.class");
		Phone.run("jar", "cf", new File(Phone.root(), "lib.jar").getPath(), "-C", src.getPath(), ".");
		Phone.openInRoot("lib.jar");
		Form form = Phone.shown(Form.class);
		((TextField) form.get(1)).setString("other");
		Phone.command(form, "OK");
		UnpackForm unpack = Phone.shown(UnpackForm.class);
		for (int i = 0; i < 200 && !"other".equals(unpack.getTitle()); i++) {
			Thread.sleep(25);
		}
		// Matches go under a folder named after the jar plus _unpack, keeping their paths from
		// inside the jar.
		File out = new File(Phone.root(), "lib_unpack");
		assertArrayEquals(Files.readAllBytes(other.toPath()), Files.readAllBytes(new File(out, "pkg/Other.class").toPath()));
		assertFalse(new File(out, "Sample.class").exists());
		// Sample.class was compiled, so its absence from the output is the filter's doing.
		assertTrue(sample.exists());
	}

	/** Takes a screenshot (action 72) and waits for a PNG in root E:/ whose name matches. */
	private static BufferedImage screenshot(String name) throws Exception {
		Phone.action(72);
		File png = null;
		// Polls for up to 5 s for a non-empty file whose name matches the pattern.
		for (int i = 0; i < 200 && png == null; i++) {
			Thread.sleep(25);
			for (File f : Phone.root().listFiles()) {
				if (f.getName().matches(name) && f.length() > 0) {
					png = f;
				}
			}
		}
		// A non-zero length does not mean the PNG is complete, so the writer gets time to finish.
		Thread.sleep(200);
		// If no file appeared, png is null and ImageIO.read throws IllegalArgumentException.
		return ImageIO.read(png);
	}

	@Test
	public void screenshotIsAPngOfTheEditor() throws Exception {
		Phone.openMethod("Shot.class", "pick(I)I");
		EditorCanvas editor = main.controller.editorCanvas;
		// The pattern is the class file's base name, a 1 and a run of digits, joined by &.
		BufferedImage image = screenshot("Shot&1&\\d+\\.png");
		assertEquals(editor.getWidth(), image.getWidth());
		assertEquals(editor.getHeight(), image.getHeight());
		assertEquals(0xff00aff0, image.getRGB(image.getWidth() - 1, 1));
		assertEquals(0xffffffff, image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
		// The default page belongs to no class file; its shot is E:/<time>.png.
		Phone.action(26);
		assertEquals(editor.getHeight(), screenshot("\\d+\\.png").getHeight());
	}

	@Test
	public void exitSavesTheBrowserSettingsAndEndsTheProgram() throws Exception {
		// notifyDestroyed is only noted, so the emulator stays up.
		Object[] destroyed = Phone.intercept("notifyDestroyed");
		Phone.toRoots();
		Form form = form("Settings");
		((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
		Phone.command(form, "OK");
		Phone.await(browser);
		Phone.press(browser, '#');
		assertTrue(destroyed[0] != null);
		// Settings.load reads back the stored value, so this proves the exit saved it.
		assertTrue(Settings.load().showHidden);
	}
}
