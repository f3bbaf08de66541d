import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits a method's access flags, name and descriptor: the method selected in the method list, or
 * the method of the editor's current page.
 */
final class InfoScreen extends Form implements CommandListener {

	/** The flag bits in the order of ClassFile.getMethodAccessFlags. */
	private static final int[] FLAG_BITS = { 0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0100, 0x0400 };

	private Main owner;
	/** The editor page whose method is edited, or null for the method list's selection. */
	private AssemblyEditBuffer page;
	private Command okCommand;
	private Command backCommand;
	private ChoiceGroup accessFlags;
	private TextField nameField;
	private TextField descriptorField;

	InfoScreen(Main aOwner) {
		this(aOwner, aOwner.document.getMethodAccessFlags(aOwner.currentIndex), aOwner.document.getMethodName(aOwner.currentIndex),
				aOwner.document.getMethodDescriptor(aOwner.currentIndex));
		// The other constructor took the editor's current page. Null here makes OK edit the list's
		// selection and return to the method list.
		page = null;
	}

	InfoScreen(Main aOwner, boolean[] flags, String name, String descriptor) {
		super(Main.stringTable.get(84));
		owner = aOwner;
		page = owner.controller.editorCanvas.currentPage;

		okCommand = new Command(Main.stringTable.get(27), Command.OK, 0);
		backCommand = new Command(Main.stringTable.get(29), Command.BACK, 0);

		accessFlags = new ChoiceGroup("AccessFlags", Choice.MULTIPLE,
			new String[] { "public", "private", "protected", "static", "final", "synchronized", "native", "abstract" }, null);
		// flags follow the choice order. An index past the eight choices throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < flags.length; i++) {
			accessFlags.setSelectedIndex(i, flags[i]);
		}
		// The constructor throws IllegalArgumentException if the text is longer than 500
		// characters.
		nameField = new TextField("Name", name, 500, TextField.ANY);
		descriptorField = new TextField("Descriptor", descriptor, 500, TextField.ANY);

		append(accessFlags);
		append(nameField);
		append(descriptorField);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			int index = owner.currentIndex;
			if (page != null) {
				// The page's class may not be the open one, as for the exception table form.
				if (!page.className.equals(owner.currentFile)) {
					owner.openFile(page.className);
				}
				index = page.methodIndex;
			}
			// Choice i sets FLAG_BITS[i], so public and static together give 0x0009.
			boolean[] flags = new boolean[FLAG_BITS.length];
			accessFlags.getSelectedFlags(flags);
			int bits = 0;
			for (int i = 0; i < flags.length; i++) {
				if (flags[i]) {
					bits |= FLAG_BITS[i];
				}
			}
			// addConstant reuses an equal Utf8 entry, so an unchanged name or descriptor adds
			// nothing to the pool.
			owner.document.setMethodInfo(index, bits,
					owner.document.addConstant(new Utf8Constant(nameField.getString())),
					owner.document.addConstant(new Utf8Constant(descriptorField.getString())));
			owner.saved = false;
			owner.refreshList();
			if (page != null) {
				// The page keeps the method's name and descriptor, which openMethod checks.
				page.methodName = nameField.getString();
				page.methodDescriptor = descriptorField.getString();
				page.accessFlags = flags;
			}
		}
		// OK and Back both leave the form the same way.
		if (page != null) {
			owner.controller.showScreen(0);
		} else {
			owner.display.setCurrent(owner.pageList);
		}
	}
}
