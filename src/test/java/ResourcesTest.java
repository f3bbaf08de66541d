/*
 * Looks up the mnemonic iadd in the instruction help reached by an editor action, and checks the
 * opcode, operands and description lines of the help Form.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ResourcesTest {
	@Test
	public void instructionHelpShowsTheMnemonicsLine() throws Exception {
		Main main = Phone.start();
		Phone.action(71);
		Form form = Phone.shown(Form.class);
		((TextField) form.get(0)).setString("iadd");
		Phone.command(form, "OK");
		// The help is also a Form, so next waits for one other than the lookup form.
		Form help = Phone.next(Form.class, form);
		assertEquals("JVM Instruction", help.getTitle());
		assertEquals("Opcode: 0x60 (96)\n", ((StringItem) help.get(0)).getText());
		assertEquals("Operands: none\n", ((StringItem) help.get(1)).getText());
		assertEquals("Description: Pops two ints, pushes their sum.\n", ((StringItem) help.get(2)).getText());
	}
}
