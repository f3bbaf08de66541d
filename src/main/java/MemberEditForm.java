/*
 * Form for editing or creating a class field, with seven access-flag checkboxes plus name and
 * descriptor text fields. OK turns the checked boxes into a flag bitmask and adds the name and
 * descriptor as UTF-8 constants to the owner's document. It then either replaces the selected
 * field or appends a new one, refreshes the field list and marks the document unsaved. Back
 * returns to the field list without changing anything.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class MemberEditForm extends Form implements CommandListener {

	private Main owner;
	private Command backCommand;
	private Command okCommand;

	private ChoiceGroup accessFlags;
	private TextField nameField;
	private TextField descriptorField;
	private boolean isNew;

	/**
	 * Edits an existing field; accessFlags[i] sets checkbox i in the order of the labels below, so
	 * the array must hold at most seven entries.
	 */
	MemberEditForm(Main aOwner, boolean[] accessFlags, String memberName, String descriptor) {
		super(Main.stringTable.get(83));
		owner = aOwner;

		backCommand = new Command(Main.stringTable.get(29), Command.BACK, 0);
		okCommand = new Command(Main.stringTable.get(27), Command.OK, 0);
		isNew = false;

		this.accessFlags = new ChoiceGroup("AccessFlags", Choice.MULTIPLE,
			new String[] { "public", "private", "protected", "static", "final", "volatile", "transient" }, null);
		
		for (int i = 0; i < accessFlags.length; i++) {
			this.accessFlags.setSelectedIndex(i, accessFlags[i]);
		}
		
		nameField = new TextField("Name", memberName, 500, TextField.ANY);
		descriptorField = new TextField("Descriptor", descriptor, 500, TextField.ANY);

		append(this.accessFlags);
		append(nameField);
		append(descriptorField);

		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Creates a new field, starting with no flags checked and with default name and descriptor
	 * text.
	 */
	MemberEditForm(Main aOwner) {
		super(Main.stringTable.get(70));
		owner = aOwner;

		backCommand = new Command(Main.stringTable.get(29), Command.BACK, 0);
		okCommand = new Command(Main.stringTable.get(27), Command.OK, 0);
		isNew = true;

		// all unselected
		
		accessFlags = new ChoiceGroup("AccessFlags", Choice.MULTIPLE,
			new String[] { "public", "private", "protected", "static", "final", "volatile", "transient" }, null);
		
		for (int i = 0; i < accessFlags.size(); i++) {
			accessFlags.setSelectedIndex(i, false);
		}

		nameField = new TextField("Name", "myField", 500, TextField.ANY);
		descriptorField = new TextField("Descriptor", "Ljava/lang/String;", 500, TextField.ANY);

		append(accessFlags);
		append(nameField);
		append(descriptorField);

		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * Maps checkbox positions to JVM field access bits; for example, public and static checked
	 * give 0x0001 | 0x0008 = 0x0009. The 0x0020 bit is never produced.
	 */
	private int getAccessFlags() {
		boolean[] flags = new boolean[accessFlags.size()];
		accessFlags.getSelectedFlags(flags);
		
		int result = 0;
		
		for (int i = 0; i < flags.length; i++) {
			if (flags[i]) {
				switch (i) {
					case 0: result |= 0x0001; break; // public
					case 1: result |= 0x0002; break; // private
					case 2: result |= 0x0004; break; // protected
					case 3: result |= 0x0008; break; // static
					case 4: result |= 0x0010; break; // final
					case 5: result |= 0x0040; break; // volatile
					case 6: result |= 0x0080; break; // transient
				}
			}
		}
		
		return result;
	}

	public final void commandAction(Command c, Displayable d) {
		// The name and descriptor constants are added on every OK, whether or not the text
		// changed, and the field at owner.selectedIndex is rewritten.
		if (c == okCommand && !isNew) {
			owner.document.setFieldInfo(owner.selectedIndex, getAccessFlags(), owner.document.addConstant(new Utf8Constant(nameField.getString())), owner.document.addConstant(new Utf8Constant(descriptorField.getString())));
			owner.refreshFieldList();
			owner.display.setCurrent(owner.fieldList);
			owner.saved = false;
		} else if (c == okCommand && isNew) {
			// New fields are appended through addField, and the list is refreshed before it is
			// shown again.
			FieldInfo field = new FieldInfo(getAccessFlags(),
					owner.document.addConstant(new Utf8Constant(nameField.getString())),
					owner.document.addConstant(new Utf8Constant(descriptorField.getString())),
					0, null);
			owner.document.addField(field);
			owner.refreshFieldList();
			owner.display.setCurrent(owner.fieldList);
			owner.saved = false;
		} else if (c == backCommand) {
			owner.display.setCurrent(owner.fieldList);
		}
	}
}
