/*
 * Drives the running application through Phone: opening sample classes, reading the field and
 * method lists, editing fields, deleting a method and saving, then checking the written file with
 * java or javap. Constant pool changes are checked directly on a ClassFile. The application is
 * started once for the whole class and shared by every test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Opening a class, listing and changing its fields and methods, and saving it.
 */
public class ClassFileTest {
	static Main main;

	@BeforeClass
	public static void start() throws Exception {
		main = Phone.start();
	}

	@Test
	public void openedClassListsItsFieldsAndMethods() throws Exception {
		Phone.openSample("Sample.class");
		// Main menu item 1 leads to the field list and item 2 to the method list; the right soft
		// key, -7, leaves the field list.
		Phone.open(main.mainMenu, main.mainMenu.getItem(1));
		Phone.await(main.fieldList);
		assertEquals("count I", main.fieldList.getItem(0));
		assertEquals("name Ljava/lang/String;", main.fieldList.getItem(1));
		Phone.press(main.fieldList, -7);
		Phone.open(main.mainMenu, main.mainMenu.getItem(2));
		Phone.await(main.pageList);
		assertEquals("<init>()V", main.pageList.getItem(0));
		assertEquals("main([Ljava/lang/String;)V", main.pageList.getItem(3));
		assertEquals(5, main.pageList.size());
	}

	@Test
	public void fileThatIsNotAWholeClassShowsItsErrorEachTimeAndIsNotOpened() throws Exception {
		File good = Phone.openSample("Good.class");
		// A copy cut to the first 40 bytes of a good class ends mid-file, so reading it runs out
		// of input.
		File cut = new File(Phone.root(), "Cut.class");
		byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(good.toPath()), 40);
		java.nio.file.Files.write(cut.toPath(), head);
		// Opened twice to show the error comes up again each time and the start screen returns.
		for (int i = 0; i < 2; i++) {
			Phone.openInRoot("Cut.class");
			Alert alert = Phone.shown(Alert.class);
			assertEquals("java.io.EOFException", alert.getString());
			Phone.command(alert, "OK");
			Phone.await(main.startScreen);
		}
		// A class with a lambda has constant pool tags the reader does not know.
		File lambda = Phone.compile(new File(Phone.home, "lambda"), "Lambda", "class Lambda { Runnable r = () -> {}; }");
		java.nio.file.Files.copy(lambda.toPath(), new File(Phone.root(), "Lambda.class").toPath());
		Phone.openInRoot("Lambda.class");
		Alert alert = Phone.shown(Alert.class);
		assertTrue(alert.getString(), alert.getString().startsWith("java.io.IOException: Unknown constant pool tag"));
		Phone.command(alert, "OK");
		Phone.await(main.startScreen);
		// The failed opens left the current file at the last good one and did not rewrite the cut
		// file.
		assertEquals("E:/Good.class", main.currentFile);
		assertTrue(java.util.Arrays.equals(head, java.nio.file.Files.readAllBytes(cut.toPath())));
		Phone.openInRoot("Good.class");
		Phone.await(main.mainMenu);
		assertEquals("Good.class", main.mainMenu.getTitle());
	}

	@Test
	public void changedConstantsAreFoundAtTheirSlotsAndZerosStayApart() throws Exception {
		ClassFile cf = new ClassFile();
		File sample = Phone.compile(new File(Phone.home, "pool"), "Sample", Phone.SAMPLE);
		cf.read(new java.io.DataInputStream(new java.io.FileInputStream(sample)));
		int slot = cf.addConstant(new Long(70000L));
		cf.setLongConstant(slot, 1L << 40);
		// After setLongConstant changes the slot's value, adding an equal long finds that same
		// slot, so lookup follows the new value.
		assertEquals(slot, cf.addConstant(new Long(1L << 40)));
		slot = cf.addConstant(new Double(1.5));
		cf.setDoubleConstant(slot, Double.NaN);
		// NaN, which as a primitive double never equals itself, must still find its slot.
		assertEquals(slot, cf.addConstant(new Double(Double.NaN)));
		// Float zero and minus zero stay different entries.
		assertFalse(new FloatInfo(0.0f).equals(new FloatInfo(-0.0f)));
	}

	@Test
	public void classSavedUnchangedStillLoadsAndRuns() throws Exception {
		File file = Phone.openSample("Saved.class");
		byte[] before = java.nio.file.Files.readAllBytes(file.toPath());
		// Saving an unchanged class must write back the same bytes, which the JVM then loads and
		// runs to the expected output.
		Phone.menu(main.mainMenu, "Save");
		assertTrue(main.saved);
		assertTrue(java.util.Arrays.equals(before, java.nio.file.Files.readAllBytes(file.toPath())));
		File run = new File(Phone.home, "run");
		run.mkdirs();
		java.nio.file.Files.copy(file.toPath(), new File(run, "Sample.class").toPath());
		assertEquals(Phone.SAMPLE_OUTPUT, Phone.run("java", "-cp", run.getPath(), "Sample"));
	}

	@Test
	public void fieldsAddedEditedAndDeletedAndMethodsDeletedShowInListsAndClass() throws Exception {
		File file = Phone.openSample("Edited.class");
		Phone.open(main.mainMenu, main.mainMenu.getItem(1));
		Phone.await(main.fieldList);

		Phone.menu(main.fieldList, "New field");
		Form form = Phone.shown(MemberEditForm.class);
		((TextField) form.get(1)).setString("added");
		((TextField) form.get(2)).setString("J");
		// Form item 1 holds the name and item 2 the descriptor; J makes the new field a long, as
		// javap later shows.
		Phone.command(form, "OK");
		Phone.await(main.fieldList);
		assertEquals("added J", main.fieldList.getItem(2));

		Phone.open(main.fieldList, "count I");
		form = Phone.shown(MemberEditForm.class);
		((TextField) form.get(1)).setString("total");
		Phone.command(form, "OK");
		Phone.await(main.fieldList);
		assertEquals("total I", main.fieldList.getItem(0));

		// Deleting name leaves total and added, in that order.
		Phone.select(main.fieldList, "name Ljava/lang/String;");
		Phone.menu(main.fieldList, "Delete field");
		assertEquals(2, main.fieldList.size());
		assertEquals("added J", main.fieldList.getItem(1));

		Phone.press(main.fieldList, -7);
		Phone.await(main.mainMenu);
		Phone.open(main.mainMenu, main.mainMenu.getItem(2));
		Phone.await(main.pageList);
		Phone.select(main.pageList, "sparse(I)I");
		Phone.menu(main.pageList, "Delete");
		assertEquals(4, main.pageList.size());
		Phone.menu(main.pageList, "Save");
		// javap -p lists private members too, so the renamed and new fields and the kept method
		// can all be checked.
		String javap = Phone.run("javap", "-p", file.getPath());
		assertTrue(javap, javap.contains("int total;") && javap.contains("long added;") && javap.contains("pick(int)"));
		assertFalse(javap, javap.contains("name") || javap.contains("sparse"));
	}
}
