/*
 * Shows two numeric fields filled from the given limits and, on OK, writes the parsed values into
 * the current page's codeLimits of the owner's editor canvas before returning to screen 0.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class CodeLimitsForm extends Form implements CommandListener {
	private Command okCommand;
	private Command backCommand;
	private TextField maxStackField;
	private TextField maxLocalsField;
	private AppContext owner;
	/**
	 * Only limits[0] and limits[1] are read, to fill the fields; the array itself is not kept.
	 */
	CodeLimitsForm(AppContext owner,int limits[]) {
		super(Main.stringTable.get(85));
		this.owner = owner;
		backCommand = new Command(Main.stringTable.get(29),Command.BACK,0);
		okCommand = new Command(Main.stringTable.get(27),Command.OK,0);
		maxStackField = new TextField("MaxStack:",""+limits[0],500,TextField.NUMERIC);
		maxLocalsField = new TextField("MaxLocals:",""+limits[1],500,TextField.NUMERIC);
		append(maxStackField);
		append(maxLocalsField);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	public final void commandAction(Command command,Displayable displayable) {
		if (command==okCommand) {
			// A field that fails to parse, such as an empty one, is swallowed silently: nothing is
			// stored and the form stays shown.
			try {
				// limits[0] is max stack and limits[1] is max locals, matching the order used to
				// fill the fields. Both are parsed before either is stored.
				int maxStack = Integer.parseInt(maxStackField.getString());
				owner.editorCanvas.currentPage.codeLimits[1] = Integer.parseInt(maxLocalsField.getString());
				owner.editorCanvas.currentPage.codeLimits[0] = maxStack;
				owner.showScreen(0);
			} catch (Exception exception) {
			}
			return;
		}
		// Back returns to screen 0 without storing anything.
		if (command==backCommand) {
			owner.showScreen(0);
			return;
		}
	}
}
