/*
 * Drives the program's class and editor screens through Phone. It covers the constant pool and its
 * edit form, code search, and the method list's find, properties and delete commands. It also
 * covers the editor's cascade menu, multi-tap keys, numbered actions and clipboard, open pages,
 * settings storage and the text screens. One program, started once, serves all tests. Tests that
 * edit copy Sample under a file name of their own so their saves stay apart, and saved results are
 * checked by running java or javap on the file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The class menu, the method list, the editor's keys, menu and forms, settings and the text
 * screens.
 */
public class ScreensTest {
	static Main main;
	static AppContext controller;
	static EditorCanvas editor;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
		controller = main.controller;
		editor = controller.editorCanvas;
	}

	@Test
	public void classMenuOpensConstantPoolFieldsMethodsAndCodeSearch() throws Exception {
		File file = Phone.openSample("Menu.class");
		// The class menu has four items; the tests open item 0 for the constant pool, 2 for the
		// methods and 3 for code search.
		assertEquals(4, main.mainMenu.size());
		Phone.open(main.mainMenu, main.mainMenu.getItem(0));
		ConstantPoolScreen pool = Phone.shown(ConstantPoolScreen.class);
		// Slot 0 of a constant pool holds no entry in the class format, so it reads null.
		assertEquals("#0 null", pool.getItem(0));
		// The last row above the command bar shows its item when the rows fill the space exactly.
		int fh = ((javax.microedition.lcdui.Font) Phone.field(pool, "font")).getHeight();
		// Rows sit fh + 2 apart, the first at y = fh. With fh = 12 and 10 rows, the last is at 12
		// + 9 × 14 = 138, and 138 + 14 must equal the height less the command bar's fh.
		int last = fh + (((Integer) Phone.field(pool, "visibleRows")).intValue() - 1) * (fh + 2);
		assertEquals(pool.getHeight() - fh, last + fh + 2);
		javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(pool.getWidth(), pool.getHeight());
		// Painting offscreen and finding a black pixel in that last row shows that its text was
		// drawn.
		pool.paint(shot.getGraphics());
		int[] row = new int[pool.getWidth() * fh];
		shot.getRGB(row, 0, pool.getWidth(), 0, last, pool.getWidth(), fh);
		assertTrue(java.util.Arrays.stream(row).anyMatch(p -> (p & 0xffffff) == 0));
		int slot = 0;
		// Finds the slot of Sample's int constant 100000, which javac puts in the pool because it
		// is beyond the short range.
		while (!pool.getItem(slot).endsWith("Integer_Info: 100000")) {
			slot++;
		}
		Phone.open(pool, pool.getItem(slot));
		Form form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("123456");
		Phone.command(form, "OK");
		// Next waits for a pool screen other than the old one, the one shown after the edit.
		pool = Phone.next(ConstantPoolScreen.class, pool);
		assertEquals("#" + slot + " Integer_Info: 123456", pool.getItem(slot));
		// The assembler finds the changed constant at its slot.
		assertEquals(slot, main.document.addConstant(new Integer(123456)));
		Phone.press(pool, -7);
		Phone.await(main.mainMenu);
		Phone.menu(main.mainMenu, "Save");
		// The saved class prints 123456 where Sample printed 100000 as its last number.
		assertTrue(Phone.runSample(file).endsWith(" 123456\n"));

		Phone.open(main.mainMenu, main.mainMenu.getItem(3));
		form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("lookupswitch");
		Phone.command(form, "OK");
		Phone.await(main.pageList);
		for (int i = 0; i < 200 && !"lookupswitch".equals(main.pageList.getTitle()); i++) {
			Thread.sleep(25);
		}
		assertEquals("lookupswitch", main.pageList.getTitle());
		// Only sparse has a lookupswitch: javac compiles pick's consecutive cases 1 to 3 to a
		// tableswitch, but sparse's -5, 10 and 1000 to a lookupswitch.
		assertEquals(1, main.pageList.size());
		assertEquals("sparse(I)I", main.pageList.getItem(0));
		Phone.press(main.pageList, -5);
		Phone.await(editor);
		assertEquals("Sample/sparse(I)I", editor.currentPage.getMethodPath());
		// Back to the filtered list, and back from it to the class menu.
		Phone.keys(-6, '8');
		Phone.await(main.pageList);
		Phone.press(main.pageList, -7);
		assertFalse(main.filtering);
	}

	@Test
	public void methodListSearchesFindsNextEditsInfoAndDeletes() throws Exception {
		Phone.openSample("List.class");
		Phone.open(main.mainMenu, main.mainMenu.getItem(2));
		Phone.await(main.pageList);
		Phone.menu(main.pageList, "Find");
		Form form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("(I)I");
		Phone.command(form, "OK");
		Phone.await(main.pageList);
		assertEquals("pick(I)I", main.pageList.getItem(main.pageList.getSelectedIndex()));
		Phone.menu(main.pageList, "Find next");
		assertEquals("sparse(I)I", main.pageList.getItem(main.pageList.getSelectedIndex()));

		Phone.press(main.pageList, -1);
		Phone.menu(main.pageList, "Properties");
		form = Phone.shown(InfoScreen.class);
		assertEquals("pick", ((TextField) form.get(1)).getString());
		((TextField) form.get(1)).setString("choose");
		Phone.command(form, "OK");
		Phone.await(main.pageList);
		assertEquals("choose(I)I", main.pageList.getItem(1));

		Phone.select(main.pageList, "sparse(I)I");
		Phone.menu(main.pageList, "Delete");
		// The five methods <init>, choose, sparse, main and <clinit> drop to four, so main moves
		// from index 3 to 2.
		assertEquals(4, main.pageList.size());
		assertEquals("main([Ljava/lang/String;)V", main.pageList.getItem(2));
	}

	@Test
	public void editorMenuTakesKeysAndRunsTheChosenAction() throws Exception {
		Phone.openMethod("Keys.class", "pick(I)I");
		// Key -6 opens the cascade menu, after which digit keys choose its entries.
		Phone.keys(-6);
		assertTrue(((CascadeMenu) Phone.field(editor, "menu")).open);
		// Instruction menu (6), then opcode help (3).
		Phone.keys('6', '3');
		Form help = Phone.shown(Form.class);
		assertEquals("Opcode: 0x1a (26)\n", ((javax.microedition.lcdui.StringItem) help.get(0)).getText());
		Phone.command(help, "Back");
		Phone.await(editor);

		// Tools (7), info (3): the memory figures.
		Phone.keys(-6, '7', '3');
		TextViewer info = Phone.shown(TextViewer.class);
		assertTrue(Phone.field(info, "lines").toString().contains("Free memory"));
		Phone.press(info, -7);
		Phone.await(editor);

		// Back (8) leaves the editor for the method list.
		Phone.keys(-6, '8');
		Phone.await(main.pageList);
	}

	@Test
	public void multiTapModesTypeLettersAndNavigationModeMovesTheCursor() throws Exception {
		Phone.openMethod("Tap.class", "pick(I)I");
		AssemblyEditBuffer page = editor.currentPage;
		page.setCursor(0, 0);
		Phone.keys('#');
		// On the keypad 6 is mno and 2 is abc: three taps of 6 give o, and 2, a different key,
		// fixes the o and starts an a.
		Phone.keys('6', '6', '6', '2');
		assertEquals("oa", page.lines.elementAt(0).toString().substring(0, 2));
		Phone.keys('#');
		Phone.keys('2', '2');
		assertEquals("oaB", page.lines.elementAt(0).toString().substring(0, 3));
		// The key that pastes in navigation mode ends the multi-tap cycle here and types nothing.
		Phone.keys(-50);
		assertEquals(-1, Phone.field(editor, "lastKey"));
		assertEquals("oaB", page.lines.elementAt(0).toString().substring(0, 3));
		Phone.keys('#', '#');
		page.setCursor(0, 0);
		Phone.keys('6');
		assertEquals(Math.min(11, page.lines.size() - 1), page.getCurrentLine());
	}

	@Test
	public void cursorLineAndReferenceActionsGoWhereTheyPoint() throws Exception {
		Phone.openMethod("Sample.class", "main([Ljava/lang/String;)V");
		AssemblyEditBuffer page = editor.currentPage;
		Phone.action(42);
		assertEquals(page.lines.size() - 1, page.getCurrentLine());
		Phone.action(41);
		assertEquals(0, page.getCurrentLine());
		// Column 3 lies inside the line; 44 goes to its end, the length including the two-space
		// indent, and 43 goes back to column 0.
		page.setCursor(3, Phone.line("invokestatic Sample/pick(I)I"));
		Phone.action(44);
		assertEquals("  invokestatic Sample/pick(I)I".length(), page.column);
		Phone.action(43);
		assertEquals(0, page.column);
		Phone.action(62);
		TextViewer line = Phone.shown(TextViewer.class);
		assertEquals("[  invokestatic Sample/pick(I)I]", Phone.field(line, "lines").toString());
		Phone.press(line, -7);
		Phone.await(editor);
		// The cursor is on the invokestatic line, so this follows its reference into a page for
		// pick.
		Phone.action(61);
		assertEquals("Sample/pick(I)I", editor.currentPage.getMethodPath());

		// An interface method is called with invokeinterface, whose line has a third token.
		Phone.compile(Phone.root(), "Shape", "interface Shape { default int one() { return 1; } default int two() { return one() + 1; } }");
		Phone.openInRoot("Shape.class");
		Phone.await(main.mainMenu);
		Phone.openPage("two()I");
		// The trailing 1 is invokeinterface's count operand, so the reference is the second token,
		// not the last.
		editor.currentPage.setCursor(0, Phone.line("invokeinterface Shape/one()I 1"));
		Phone.action(61);
		assertEquals("Shape/one()I", editor.currentPage.getMethodPath());
	}

	@Test
	public void methodInfoFromTheEditorRenamesThePageAndTheClass() throws Exception {
		File file = Phone.openMethod("Rename.class", "pick(I)I");
		Phone.action(53);
		Form form = Phone.shown(InfoScreen.class);
		((TextField) form.get(1)).setString("choose");
		Phone.command(form, "OK");
		Phone.await(editor);
		assertEquals("Sample/choose(I)I", editor.currentPage.getMethodPath());
		// A snapshot taken before the save lets changed wait until the file differs and parses as
		// a whole class, before javap reads it.
		byte[] before = java.nio.file.Files.readAllBytes(file.toPath());
		Phone.action(11);
		Phone.changed(file, before);
		assertTrue(Phone.run("javap", "-p", file.getPath()).contains("static int choose(int);"));
	}

	@Test
	public void findReplaceEditLineAndClipboardWork() throws Exception {
		Phone.openMethod("Edit.class", "pick(I)I");
		AssemblyEditBuffer page = editor.currentPage;
		page.setCursor(0, 0);
		Phone.action(35);
		Form form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("BIPUSH 7");
		Phone.command(form, "OK");
		Phone.await(editor);
		// javac loads 5 with iconst_5, and 6 and 7 with bipush, so bipush 7 occurs once; the
		// upper-case search text found it, so the match ignores case.
		assertEquals(Phone.line("bipush 7"), page.getCurrentLine());
		page.setCursor(0, 0);
		// Key '0' from the top finds the same line again, repeating the last search.
		Phone.keys('0');
		assertEquals(Phone.line("bipush 7"), page.getCurrentLine());

		Phone.action(36);
		form = Phone.next(Form.class, form);
		((TextField) form.get(0)).setString("ireturn");
		((TextField) form.get(1)).setString("nop");
		((javax.microedition.lcdui.ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
		Phone.command(form, "OK");
		Phone.await(editor);
		// pick has four returns, one for each case and one for the default, each an ireturn.
		assertEquals("Replaced 4 occurrences", Phone.field(editor, "message"));
		assertEquals("  nop", page.lines.elementAt(Phone.line("iconst_5") + 1));

		page.setCursor(0, Phone.line("iconst_5"));
		Phone.action(37);
		TextBox box = Phone.shown(TextBox.class);
		box.setString("  iconst_4");
		Phone.command(box, "OK");
		Phone.await(editor);
		assertEquals("  iconst_4", page.lines.elementAt(Phone.line("iconst_4")));

		page.setCursor(2, Phone.line("iconst_4"));
		Phone.action(31);
		page.setCursor(8, Phone.line("iconst_4"));
		// The selection runs from column 2 to column 8 of "  iconst_4", which copies "iconst".
		Phone.action(32);
		assertEquals("iconst", main.clipboard);
		// Key 1 after a menu copy or cut starts a new selection.
		Phone.keys('1');
		assertTrue(page.selecting);
		page.setCursor(2, Phone.line("iconst_4"));
		Phone.action(31);
		page.setCursor(10, Phone.line("iconst_4"));
		Phone.action(33);
		assertEquals("iconst_4", main.clipboard);
		// Cutting columns 2 to 10 takes "iconst_4" and leaves the indent.
		assertEquals("  ", page.lines.elementAt(page.getCurrentLine()));
		Phone.action(34);
		assertEquals("  iconst_4", page.lines.elementAt(page.getCurrentLine()));
		// A cut from inside one line to inside the next leaves one line of what is left of both.
		int at = page.getCurrentLine();
		int size = page.lines.size();
		page.setCursor(2, at);
		Phone.action(31);
		page.setCursor(2, at + 1);
		Phone.action(33);
		// The cut spans the rest of this line, the line break and the next line's indent; what is
		// left, "  " and "nop", joins into "  nop".
		assertEquals("iconst_4\n  ", main.clipboard);
		assertEquals("  nop", page.lines.elementAt(at));
		assertEquals(size - 1, page.lines.size());
		Phone.keys('1');
		assertTrue(page.selecting);
	}

	@Test
	public void openPagesAreListedChosenAndClosed() throws Exception {
		// Action 24 leaves no open pages, as the end of this test checks, so the count starts from
		// zero.
		Phone.action(24);
		Phone.openMethod("Pages.class", "pick(I)I");
		main.display.setCurrent(main.pageList);
		Phone.open(main.pageList, "sparse(I)I");
		Phone.await(editor);
		main.display.setCurrent(main.pageList);
		Phone.open(main.pageList, "<init>()V");
		Phone.await(editor);
		assertEquals(3, editor.getPageCount());

		Phone.action(25);
		ListScreen pages = Phone.shown(ListScreen.class);
		assertEquals("Sample/sparse(I)I", pages.getItem(1));
		Phone.open(pages, "Sample/sparse(I)I");
		Phone.await(editor);
		assertEquals("Sample/sparse(I)I", editor.currentPage.getMethodPath());
		Phone.action(25);
		pages = Phone.next(ListScreen.class, editor);
		// Closing a page before the viewed one keeps the viewed one in view.
		Phone.select(pages, "Sample/pick(I)I");
		Phone.menu(pages, "Close");
		assertEquals(2, editor.getPageCount());
		// The viewed page stays sparse, although its index drops by one.
		assertEquals("Sample/sparse(I)I", editor.currentPage.getMethodPath());

		Phone.action(22);
		assertEquals(1, editor.getPageCount());
		Phone.openMethod("Pages2.class", "pick(I)I");
		Phone.action(23);
		assertEquals(1, editor.getPageCount());
		Phone.action(24);
		assertEquals(0, editor.getPageCount());
		Phone.action(26);
		assertEquals(-1, editor.currentIndex);
	}

	@Test
	public void settingsFormIsKeptAcrossARestart() throws Exception {
		Phone.action(64);
		Form form = Phone.shown(Form.class);
		((javax.microedition.lcdui.ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
		((TextField) form.get(1)).setString("128");
		((TextField) form.get(2)).setString("00ff00");
		Phone.command(form, "OK");
		Phone.await(editor);
		assertTrue(AppContext.showAddresses);
		main.destroyApp(true);
		// Overwriting the statics makes the checks below pass only if load restores the saved
		// values.
		Settings.overlayAlpha = 50;
		Settings.overlayColor = 0;
		Settings settings = Settings.load();
		assertTrue(settings.showAddresses);
		assertEquals(128, Settings.overlayAlpha);
		assertEquals(0x00ff00, Settings.overlayColor);
	}

	@Test
	public void helpAboutMemoryAndUrlShowOrHandOnTheirText() throws Exception {
		// The URL request is only recorded and answered false, so nothing is opened.
		Object[] requested = Phone.intercept("platformRequest");
		Phone.action(75);
		assertEquals("http://localhost/", requested[0]);

		Phone.action(74);
		TextViewer about = Phone.shown(TextViewer.class);
		assertTrue(Phone.field(about, "lines").toString().contains("MIDP 2.0"));
		Phone.press(about, -7);
		Phone.await(editor);

		Phone.openSample("Help.class");
		Phone.menu(main.mainMenu, "Help");
		TextViewer help = Phone.shown(TextViewer.class);
		assertEquals("Help", Phone.field(help, "title"));
		assertTrue(((java.util.Vector) Phone.field(help, "lines")).size() > 3);
		Phone.press(help, -7);
		Phone.await(main.mainMenu);
	}
}
