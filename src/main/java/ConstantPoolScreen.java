/*
 * Shows the constant pool as a list with one numbered row per slot and lets the user change a
 * number or Utf8 value. The edit command stores the selected slot and the matching kind in fields
 * and opens a form. The form's OK command reads those same fields to choose the parser and the
 * document setter, then rebuilds the list. Back from the form returns to the list, and back from
 * the list returns to the main menu.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The constant pool, one row a slot. Selecting a number or Utf8 slot opens a form that edits its
 * value; the screen puts itself on the display.
 */
public final class ConstantPoolScreen extends ListScreen implements CommandListener {

	/** Kinds of entry whose value can be edited, as ClassFile.getConstantPoolDump names them. */
	private static final String[] EDITABLE = { "Integer_Info: ", "Float_Info: ", "Long_Info: ", "Double_Info: ", "Utf8_Info: " };

	private Main main;
	private Vector entries;
	private Command editCommand;
	private Command backCommand;
	private Command okCommand;
	private TextField valueField;
	/**
	 * The slot and EDITABLE index chosen by the last edit command; the OK command depends on both
	 * still holding those values.
	 */
	private int slot;
	private int kind;

	public ConstantPoolScreen(Main main, Vector entries) {
		super(Main.stringTable.getString(120), Choice.IMPLICIT);
		this.main = main;
		this.entries = entries;
		for (int i = 0; i < entries.size(); i++) {
			// Row text is the dump string prefixed with its index, as in "#3 Utf8_Info: abc", so
			// list index i is vector element i.
			append("#" + i + " " + entries.elementAt(i), null);
		}
		editCommand = new Command(Main.stringTable.getString(63), Command.OK, 0);
		okCommand = new Command(Main.stringTable.getString(27), Command.OK, 0);
		backCommand = new Command(Main.stringTable.getString(29), Command.BACK, 0);
		setDefaultCommand(editCommand);
		addCommand(backCommand);
		setCommandListener(this);
		main.display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == editCommand) {
			slot = getSelectedIndex();
			String entry = (String) entries.elementAt(slot);
			// If no prefix matches, the loop ends with kind at 5 and no form opens, so other entry
			// kinds cannot be edited.
			for (kind = 0; kind < EDITABLE.length; kind++) {
				if (entry.startsWith(EDITABLE[kind])) {
					Form form = new Form(getItem(slot));
					valueField = new TextField(EDITABLE[kind], entry.substring(EDITABLE[kind].length()), 5000, TextField.ANY);
					form.append(valueField);
					form.addCommand(okCommand);
					form.addCommand(backCommand);
					form.setCommandListener(this);
					main.display.setCurrent(form);
					return;
				}
			}
		} else if (c == okCommand) {
			String value = valueField.getString();
			// Text that does not parse leaves the constant and the saved flag unchanged, but the
			// list is still rebuilt.
			try {
				switch (kind) {
					case 0: main.document.setIntConstant(slot, Integer.parseInt(value)); break;
					case 1: main.document.setFloatConstant(slot, Float.parseFloat(value)); break;
					case 2: main.document.setLongConstant(slot, Long.parseLong(value)); break;
					case 3: main.document.setDoubleConstant(slot, Double.parseDouble(value)); break;
					default: main.document.setStringConstant(slot, value);
				}
				main.saved = false;
			} catch (NumberFormatException e) {
			}
			// Rebuilt so the row shows the new value.
			new ConstantPoolScreen(main, main.document.getConstantPoolDump()).selectItem(slot, true);
		} else if (d == this) {
			main.display.setCurrent(main.mainMenu);
		} else {
			main.display.setCurrent(this);
		}
	}
}
