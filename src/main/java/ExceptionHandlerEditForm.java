import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ExceptionHandlerEditForm extends Form implements CommandListener {
	private InstructionListScreen owner;
	private Command okCommand;
	private Command backCommand;
	private TextField startPcField;
	private TextField endPcField;
	private TextField handlerPcField;
	private TextField catchTypeField;
	private boolean editing;
	public ExceptionHandlerEditForm(InstructionListScreen owner,InstructionListScreen list,boolean editing) {
		super(Main.stringTable.get(81));
		this.owner = owner;
		okCommand = new Command(Main.stringTable.get(27),Command.OK,0);
		backCommand = new Command(Main.stringTable.get(29),Command.BACK,0);
		this.editing = editing;
		if (this.editing) {
			// Existing handler values are read through owner.selectedIndex, so the selection must
			// still index a valid entry in handlers when the form is built.
			startPcField = new TextField("startPC","" + InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].startPc,50,TextField.NUMERIC);
			endPcField = new TextField("endPC","" + InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].endPc,50,TextField.NUMERIC);
			handlerPcField = new TextField("handlerPC","" + InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].handlerPc,50,TextField.NUMERIC);
			// a catch-all handler ("all") cannot be changed to a class name
			catchTypeField = new TextField("catchType",((HandlerListScreen) list).getItem(owner.selectedIndex),500,((HandlerListScreen) list).getItem(owner.selectedIndex).equals("all")?TextField.UNEDITABLE:TextField.URL);
		} else {
			startPcField = new TextField("startPC","",50,TextField.NUMERIC);
			endPcField = new TextField("endPC","",50,TextField.NUMERIC);
			handlerPcField = new TextField("handlerPC","",50,TextField.NUMERIC);
			// New handlers start with java/lang/Exception as the catch type; URL mode keeps the
			// slash-separated class name free of input constraints.
			catchTypeField = new TextField("catchType","java/lang/Exception",500,TextField.URL);
		}
		append(startPcField);
		append(endPcField);
		append(handlerPcField);
		append(catchTypeField);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}
	/**
	 * Any parse or resolve failure is swallowed and the screen still goes back, so invalid input
	 * is dropped without notice.
	 */
	public final void commandAction(Command command,Displayable displayable) {
		if (command.equals(backCommand)) {
			InstructionListScreen.getEditor(owner).goBack();
		} else if (command.equals(okCommand) && editing) {
			try {
				InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].startPc = Integer.parseInt(startPcField.getString());
				InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].endPc = Integer.parseInt(endPcField.getString());
				InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].handlerPc = Integer.parseInt(handlerPcField.getString());
				// A field still reading "all" keeps the stored catch type instead of resolving a
				// class called "all".
				InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].catchType = catchTypeField.getString().equals("all")?InstructionListScreen.getEditor(owner).app.openCommand.handlers[owner.selectedIndex].catchType:InstructionListScreen.getEditor(owner).icons.document.resolveClass(new ClassRef(catchTypeField.getString()));
				// Fields written before a failing parse stay changed in memory; save runs only
				// when all four steps succeed.
				InstructionListScreen.getEditor(owner).app.openCommand.save();
			} catch (Exception exception) {
			}
			InstructionListScreen.getEditor(owner).goBack();
		} else if (command.equals(okCommand) && !editing) {
			// The handler's class is resolved in icons.document, so the open command's file must
			// be the current document before resolving and saving.
			if (!InstructionListScreen.getEditor(owner).app.openCommand.fileName.equals(InstructionListScreen.getEditor(owner).icons.currentFile)) {
				InstructionListScreen.getEditor(owner).icons.openFile(InstructionListScreen.getEditor(owner).app.openCommand.fileName);
			}
			try {
				ExceptionHandler handler = new ExceptionHandler(Integer.parseInt(startPcField.getString()),Integer.parseInt(endPcField.getString()),Integer.parseInt(handlerPcField.getString()),InstructionListScreen.getEditor(owner).icons.document.resolveClass(new ClassRef(catchTypeField.getString())));
				// The handler is added through the owner screen first, then the updated handlers
				// array is written into the document and the file is saved.
				InstructionListScreen.addInstruction(owner,handler);
				InstructionListScreen.getEditor(owner).icons.document.setHandlers(InstructionListScreen.getEditor(owner).app.openCommand.className,InstructionListScreen.getEditor(owner).app.openCommand.handlers);
				InstructionListScreen.getEditor(owner).icons.saveFile(InstructionListScreen.getEditor(owner).app.openCommand.fileName);
			} catch (Exception exception) {
			}
			InstructionListScreen.getEditor(owner).goBack();
		}
	}
}
