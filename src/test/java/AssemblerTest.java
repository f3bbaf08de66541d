/*
 * Runs the disassembler, the assembler, the edit buffer's label handling, the opcode table,
 * member-reference splitting and constant pooling without a screen, using classes compiled by
 * Phone. Tests share no state; each compiles or builds its own input.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

/**
 * The disassembler, the assembler and the opcode table without a screen.
 */
public class AssemblerTest {

	@Test
	public void everyMethodOfAJavacClassDisassemblesAndAssemblesBackByteForByte() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("asm").toFile();
		ClassFile document = new ClassFile();
		document.read(new DataInputStream(new FileInputStream(Phone.compile(dir, "Sample", Phone.SAMPLE))));
		// Every method's bytes must survive disassembly and reassembly unchanged; the failure
		// message names the method and shows its text.
		for (int m = 0; m < document.getMethodNames().length; m++) {
			int[] code = document.getCode(m);
			String text = new Disassembler(document).disassemble(code);
			CodeAssembler assembler = new CodeAssembler(document);
			assembler.assemble(text);
			assertArrayEquals(document.getMethodNames()[m] + "\n" + text, code, assembler.getCode());
		}
	}

	@Test
	public void pageLabelsBranchTargetsAndTurnsThemBackIntoOffsets() {
		// Byte offsets: iconst_0 0, istore_1 1, iload_1 2, ifeq 3 (9 ahead reaches 12), iinc 6,
		// goto 9 (7 back reaches 2), return 12, hence the labels Label2 and Label12.
		String text = "  iconst_0\n  istore_1\n  iload_1\n  ifeq 9\n  iinc 1 1\n  goto -7\n  return";
		AssemblyEditBuffer page = new AssemblyEditBuffer("", 0, "", "m", "()V", text, null, new int[2], null, 10);
		assertEquals("Label2:", page.lines.elementAt(2));
		assertEquals("  ifeq Label12", page.lines.elementAt(4));
		assertEquals("  goto Label2", page.lines.elementAt(6));
		assertEquals("Label12:", page.lines.elementAt(7));
		assertEquals(12, page.instructionAddresses[8]);
		// A label line typed just above another goes too.
		page.setCursor(0, 7);
		page.insertText("Label11:\n");
		// Turning labels back into offsets drops every label line, the typed one too, and leaves
		// the seven instructions without their indentation.
		page.replaceLabelsWithOffsets();
		assertEquals("ifeq 9", page.lines.elementAt(3));
		assertEquals("goto -7", page.lines.elementAt(5));
		assertEquals(7, page.lines.size());

		// The first handler ends at the end of the code, on no line; the second still follows a
		// line inserted above it.
		ExceptionHandler[] handlers = { new ExceptionHandler(0, 13, 12, 0), new ExceptionHandler(2, 6, 12, 0) };
		page = new AssemblyEditBuffer("", 0, "", "m", "()V", text, handlers, new int[2], null, 10);
		page.setCursor(0, 0);
		// The one-byte nop shifts the second handler from 2 6 12 to 3 7 13.
		page.insertText("  nop\n");
		assertEquals("3 7 13", handlers[1].startPc + " " + handlers[1].endPc + " " + handlers[1].handlerPc);
	}

	@Test
	public void opcodeTableGivesLengthsAndKindsAndMinusOneForUnknownWords() {
		// Words that are no mnemonic, including label lines and the empty string, give -1, and -1
		// has operand kind 0.
		assertEquals(-1, Bootstrap.opcodeOf("Label4:"));
		assertEquals(-1, Bootstrap.toOpcode(""));
		assertEquals(196, Bootstrap.findIndex("wide"));
		assertEquals(0, Bootstrap.operandKind(-1));
		assertEquals(0, Bootstrap.canonicalOpcode(Bootstrap.toOpcode("goto_w")));
		assertEquals(2, Bootstrap.operandKind(Bootstrap.opcodeOf("bipush")));
		assertEquals(5, Bootstrap.operandKind(Bootstrap.opcodeOf("invokeinterface")));
		assertEquals(170, Bootstrap.operandKind(Bootstrap.opcodeOf("tableswitch")));
		assertTrue(Bootstrap.isBranch(Bootstrap.opcodeOf("ifnonnull")));
		assertFalse(Bootstrap.isBranch(Bootstrap.opcodeOf("ret")));
		assertFalse(Bootstrap.hasShortOperand(Bootstrap.opcodeOf("iinc")));
		assertTrue(Bootstrap.isFieldRef(Bootstrap.opcodeOf("putfield")));
		assertTrue(Bootstrap.isMethodRef(Bootstrap.opcodeOf("invokestatic")));
		assertFalse(Bootstrap.isMethodRef(Bootstrap.opcodeOf("invokeinterface")));
	}

	@Test
	public void memberSpecSplitsTheOwnerAtTheLastSlashBeforeTheParameters() {
		// The slash before run is the last one ahead of '(', so the slashes inside the descriptors
		// do not cut the owner.
		MemberSpec spec = new MemberSpec("a/b/C/run(Ljava/lang/String;I)Ljava/util/List;");
		assertEquals("a/b/C", spec.ownerName);
		assertEquals("run", spec.name);
		assertEquals("Ljava/lang/String;I", spec.paramDescriptors);
		assertEquals("Ljava/util/List;", spec.returnDescriptor);
		// A method with no parameters gives an empty parameter string.
		assertEquals("", new MemberSpec("C/<init>()V").paramDescriptors);
	}

	@Test
	public void addConstantReusesAnEqualUtf8Entry() throws Exception {
		File dir = java.nio.file.Files.createTempDirectory("asm").toFile();
		ClassFile document = new ClassFile();
		document.read(new DataInputStream(new FileInputStream(Phone.compile(dir, "Sample", Phone.SAMPLE))));
		int size = document.getConstantPoolDump().size();
		// The sample already holds the text count, so the equal Utf8 entry is found and its index
		// returned instead of a new slot.
		int index = document.addConstant(new Utf8Constant("count"));
		assertEquals(size, document.getConstantPoolDump().size());
		assertEquals("Utf8_Info: count", document.getConstantPoolDump().elementAt(index));
	}
}
