/*
 * Drives method pages in the shared running application. Each test opens a sample class's method
 * in the editor canvas and changes it through numbered editor actions, key presses and forms. It
 * then checks the page's lines and addresses, or the compiled class file with java or javap. The
 * helpers place the cursor before an action and wait for the following screen before going on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Method pages: labels, edits, compiling back into the class, handlers, limits, navigation and
 * page dumps.
 */
public class EditorTest {
	static Main main;
	static AppContext controller;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
		controller = main.controller;
	}

	/** Replaces a whole line through the edit-line box (action 37). */
	private static void editLine(String from, String to) throws Exception {
		// Column 0 of the line holding the text becomes the current line for the box to edit.
		controller.editorCanvas.currentPage.setCursor(0, Phone.line(from));
		Phone.action(37);
		TextBox box = Phone.shown(TextBox.class);
		box.setString(to);
		Phone.command(box, "OK");
		Phone.await(controller.editorCanvas);
	}

	/** Inserts an instruction line after the given line, typed on the keys. */
	private static void insertAfter(String line, String mnemonic) throws InterruptedException {
		AssemblyEditBuffer page = controller.editorCanvas.currentPage;
		int at = Phone.line(line);
		// The cursor goes to the end of the line, then fire (-5) and the mnemonic's characters are
		// typed key by key, so the new line lands after that one.
		page.setCursor(page.lines.elementAt(at).toString().length(), at);
		Phone.keys(-5);
		for (int i = 0; i < mnemonic.length(); i++) {
			Phone.keys(mnemonic.charAt(i));
		}
	}

	private static void compile(File file, int action) throws Exception {
		// The bytes from before the action go to Phone.changed so the file can be compared against
		// them.
		byte[] before = Files.readAllBytes(file.toPath());
		Phone.action(action);
		Phone.changed(file, before);
	}

	@Test
	public void openedMethodShowsItsCodeWithLabels() throws Exception {
		// The pages built at start are sized for the full screen.
		EditorCanvas editor = controller.editorCanvas;
		int row = javax.microedition.lcdui.Font.getFont(0, 0, 8).getHeight();
		// Visible rows are the canvas height in font rows, minus two, for pages made before any
		// method is opened.
		assertEquals(editor.getHeight() / row - 2, Phone.field(editor.getPage(-1), "visibleRows"));
		assertEquals(editor.getHeight(), Main.splashImage.getHeight());
		Phone.openMethod("Labels.class", "main([Ljava/lang/String;)V");
		AssemblyEditBuffer page = controller.editorCanvas.currentPage;
		// The method path uses the class name inside the file, Sample, not the file name.
		assertEquals("Sample/main([Ljava/lang/String;)V", page.getMethodPath());
		assertEquals("  if_icmpge Label19", page.lines.elementAt(Phone.line("if_icmpge Label19")));
		// A label line has the address of the instruction it names, here 19.
		assertEquals(19, page.instructionAddresses[Phone.line("Label19:")]);
		assertEquals("  goto Label4", page.lines.elementAt(Phone.line("goto Label4")));
	}

	@Test
	public void editedConstantIsCompiledIntoAClassThatRuns() throws Exception {
		File file = Phone.openMethod("Constant.class", "main([Ljava/lang/String;)V");
		byte[] before = Files.readAllBytes(file.toPath());
		// ldcx is no mnemonic: compiling shows a notice that names it and leaves the file
		// untouched.
		editLine("ldc \"sum \"", "  ldcx \"total \"");
		Phone.action(11);
		TextViewer notice = Phone.shown(TextViewer.class);
		assertTrue(Phone.field(notice, "lines").toString().contains("ldcx"));
		assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(file.toPath())));
		// The right soft key closes the notice and returns to the page.
		Phone.press(notice, -7);
		Phone.await(controller.editorCanvas);
		editLine("ldcx \"total \"", "  ldc \"total \"");
		// A branch to a label that no line defines is named, and the lines stay as they were.
		editLine("goto Label4", "  goto Label5");
		Phone.action(11);
		notice = Phone.next(TextViewer.class, notice);
		assertTrue(Phone.field(notice, "lines").toString().contains("Label5"));
		Phone.press(notice, -7);
		Phone.await(controller.editorCanvas);
		editLine("goto Label5", "  goto Label4");
		// Restoring the lines leaves the page's labels as they were.
		assertEquals("  if_icmpge Label19", controller.editorCanvas.currentPage.lines.elementAt(Phone.line("if_icmpge Label19")));
		compile(file, 11);
		// The compiled constant shows in the program's output, and the class counts as saved.
		assertEquals(Phone.SAMPLE_OUTPUT.replace("sum", "total"), Phone.runSample(file));
		assertTrue(main.saved);
	}

	@Test
	public void changedBranchesAndSwitchesAssembleToTheOffsetsJavapShows() throws Exception {
		File file = Phone.openMethod("Branches.class", "main([Ljava/lang/String;)V");
		// A one-byte nop after if_icmpge at 6 moves the code after it, so Label19 becomes 20 while
		// the backward goto to 4 stays.
		insertAfter("if_icmpge Label19", "nop");
		compile(file, 11);
		Phone.open(main.pageList, "pick(I)I");
		Phone.await(controller.editorCanvas);
		// In pick the nop goes after the tableswitch, so its targets Label28, Label33 and Label36
		// come out as 29, 34 and 37.
		insertAfter("tableswitch Label36 1:Label28,2:Label30,3:Label33", "nop");
		compile(file, 11);
		String javap = Phone.run("javap", "-c", file.getPath());
		assertTrue(javap, javap.contains("6: if_icmpge     20") && javap.contains("17: goto          4"));
		assertTrue(javap, javap.contains("20    27    30   Class java/lang/ArithmeticException"));
		assertTrue(javap, javap.contains("1: 29\n") && javap.contains("3: 34\n") && javap.contains("default: 37\n"));
		assertTrue(Phone.runSample(file, "-Xverify:none").endsWith(Phone.SAMPLE_OUTPUT));
	}

	@Test
	public void compileAllWritesEveryOpenPage() throws Exception {
		Phone.action(24);
		File file = Phone.openMethod("All.class", "pick(I)I");
		editLine("bipush 7", "  bipush 8");
		Phone.open(main.pageList, "sparse(I)I");
		Phone.await(controller.editorCanvas);
		editLine("iconst_2", "  iconst_5");
		// Action 21 compiles every open page, here pick and sparse; the run is retried up to 40
		// times at 100 ms, about 4 seconds, until both changes show.
		Phone.action(21);
		String expected = Phone.SAMPLE_OUTPUT.replace("-1 7 2", "-1 8 5");
		String out = "";
		for (int i = 0; i < 40 && !expected.equals(out); i++) {
			Thread.sleep(100);
			out = Phone.runSample(file);
		}
		assertEquals(expected, out);
	}

	@Test
	public void exceptionTableIsListedEditedAddedToAndRemovedFrom() throws Exception {
		File file = Phone.openMethod("Handlers.class", "main([Ljava/lang/String;)V");
		// Another class opened since: the table is still the page's own.
		Phone.compile(Phone.root(), "Other", "class Other { int other; }");
		Phone.openInRoot("Other.class");
		Phone.await(main.mainMenu);
		// Action 51 lists the page's exception table by caught type.
		Phone.action(51);
		ExceptionTableScreen list = Phone.shown(ExceptionTableScreen.class);
		assertEquals("java/lang/ArithmeticException", list.getItem(0));

		Phone.press(list, -5);
		// Form items 0 to 3 are start, end, handler and type.
		Form form = Phone.shown(ExceptionHandlerEditForm.class);
		// An empty end changes nothing and is told over the form.
		((TextField) form.get(0)).setString("18");
		((TextField) form.get(1)).setString("");
		Phone.command(form, "OK");
		Phone.command(Phone.shown(Alert.class), "OK");
		Phone.await(form);
		// The refused edit left the start at 19, not the 18 typed.
		assertEquals(19, controller.editorCanvas.currentPage.handlers[0].startPc);
		((TextField) form.get(0)).setString("19");
		((TextField) form.get(1)).setString("26");
		((TextField) form.get(3)).setString("java/lang/RuntimeException");
		Phone.command(form, "OK");
		// An accepted edit shows as a new list screen, which Phone.next fetches in place of the
		// old one.
		list = Phone.next(ExceptionTableScreen.class, list);
		assertEquals("java/lang/RuntimeException", list.getItem(0));

		Phone.menu(list, "Add");
		form = Phone.shown(ExceptionHandlerEditForm.class);
		// Empty numbers add nothing and are told over the form.
		Phone.command(form, "OK");
		Phone.command(Phone.shown(Alert.class), "OK");
		Phone.await(form);
		assertEquals(1, controller.editorCanvas.currentPage.handlers.length);
		((TextField) form.get(0)).setString("0");
		((TextField) form.get(1)).setString("19");
		((TextField) form.get(2)).setString("29");
		((TextField) form.get(3)).setString("java/lang/Exception");
		Phone.command(form, "OK");
		list = Phone.next(ExceptionTableScreen.class, list);
		assertEquals("java/lang/Exception", list.getItem(1));
		// The added entry is in the class file before any compile action.
		assertTrue(Phone.run("javap", "-c", file.getPath()).contains("0    19    29   Class java/lang/Exception"));

		// Down (-2) moves to the second entry, which Remove takes away.
		Phone.press(list, -2);
		Phone.menu(list, "Remove");
		assertEquals(1, Phone.next(ExceptionTableScreen.class, list).size());
		assertEquals(1, controller.editorCanvas.currentPage.handlers.length);
		// Compiling then writes the edited table: the changed RuntimeException entry stays and the
		// removed one is gone.
		compile(file, 11);
		String javap = Phone.run("javap", "-c", file.getPath());
		assertTrue(javap, javap.contains("19    26    29   Class java/lang/RuntimeException"));
		assertTrue(javap, !javap.contains("java/lang/Exception"));
	}

	@Test
	public void maxStackAndLocalsAreWritten() throws Exception {
		File file = Phone.openMethod("Limits.class", "pick(I)I");
		// Item 0 is max stack and item 1 max locals, as javap -v shows after compiling.
		Phone.action(52);
		Form form = Phone.shown(CodeLimitsForm.class);
		((TextField) form.get(0)).setString("9");
		((TextField) form.get(1)).setString("12");
		Phone.command(form, "OK");
		compile(file, 11);
		assertTrue(Phone.run("javap", "-v", file.getPath()).contains("stack=9, locals=12, args_size=1"));
	}

	@Test
	public void labelLineAndOffsetJumpsMoveTheCursor() throws Exception {
		Phone.openMethod("Jumps.class", "main([Ljava/lang/String;)V");
		AssemblyEditBuffer page = controller.editorCanvas.currentPage;
		page.setCursor(0, Phone.line("goto Label4"));
		// Key 0 on a branch line jumps to the line of its label.
		Phone.keys('0');
		assertEquals(Phone.line("Label4:"), page.getCurrentLine());

		// Action 45's form takes a line number in item 0 or a code offset in item 1; offset 19
		// lands on the Label19 line.
		Phone.action(45);
		Form form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("2");
		Phone.command(form, "OK");
		Phone.await(controller.editorCanvas);
		assertEquals(2, page.getCurrentLine());
		Phone.action(45);
		form = Phone.shown(Form.class);
		((TextField) form.get(1)).setString("19");
		Phone.command(form, "OK");
		Phone.await(controller.editorCanvas);
		assertEquals(Phone.line("Label19:"), page.getCurrentLine());

		// Action 46 with 2 leaves the cursor on the instruction at address 21.
		Phone.action(46);
		form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("2");
		Phone.command(form, "OK");
		Phone.await(controller.editorCanvas);
		assertEquals(21, page.instructionAddresses[page.getCurrentLine()]);
	}

	@Test
	public void exportedPageImportsAgainAsTheSamePage() throws Exception {
		Phone.openMethod("Dump.class", "pick(I)I");
		AssemblyEditBuffer page = controller.editorCanvas.currentPage;
		String lines = page.lines.toString();
		String addresses = java.util.Arrays.toString(page.instructionAddresses);
		// Action 12 exports the page to Dump&1.i in the root folder; the nop then changes the
		// page, so the import has to restore it.
		Phone.action(12);
		assertTrue(new File(Phone.root(), "Dump&1.i").exists());
		insertAfter("iconst_5", "nop");
		Phone.action(13);
		FileBrowser browser = Phone.shown(FileBrowser.class);
		// Importing the dump brings back the same lines and addresses.
		Phone.open(browser, "Dump&1.i");
		Phone.await(controller.editorCanvas);
		assertEquals(lines, page.lines.toString());
		assertEquals(addresses, java.util.Arrays.toString(page.instructionAddresses));
	}
}
