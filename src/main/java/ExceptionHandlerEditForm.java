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
			startPcField = new TextField("startPC","" + InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].startPc,50,TextField.NUMERIC);
			endPcField = new TextField("endPC","" + InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].endPc,50,TextField.NUMERIC);
			handlerPcField = new TextField("handlerPC","" + InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].handlerPc,50,TextField.NUMERIC);
			// a catch-all handler ("all") cannot be changed to a class name
			catchTypeField = new TextField("catchType",((InstructionListScreen) list).getItem(owner.selectedIndex),500,((InstructionListScreen) list).getItem(owner.selectedIndex).equals("all")?TextField.UNEDITABLE:TextField.URL);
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
			InstructionListScreen.getEditor(owner).showExceptionTable();
		} else if (command.equals(okCommand) && editing) {
			try {
				InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].startPc = Integer.parseInt(startPcField.getString());
				InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].endPc = Integer.parseInt(endPcField.getString());
				InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].handlerPc = Integer.parseInt(handlerPcField.getString());
				// A field still reading "all" keeps the stored catch type instead of resolving a
				// class called "all".
				InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].catchType = catchTypeField.getString().equals("all")?InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions[owner.selectedIndex].catchType:InstructionListScreen.getEditor(owner).app.document.addConstant(new ClassRef(catchTypeField.getString()));
				// Fields written before a failing parse stay changed in memory; the offsets are rebuilt only
				// when all four steps succeed.
				InstructionListScreen.getEditor(owner).editorCanvas.currentPage.rebuildInstructionOffsets();
			} catch (Exception exception) {
			}
			InstructionListScreen.getEditor(owner).showExceptionTable();
		} else if (command.equals(okCommand) && !editing) {
			// The handler's class is resolved in app.document, so the page's class file must
			// be the current document before resolving and saving.
			if (!InstructionListScreen.getEditor(owner).editorCanvas.currentPage.className.equals(InstructionListScreen.getEditor(owner).app.currentFile)) {
				InstructionListScreen.getEditor(owner).app.openFile(InstructionListScreen.getEditor(owner).editorCanvas.currentPage.className);
			}
			try {
				ExceptionHandler handler = new ExceptionHandler(Integer.parseInt(startPcField.getString()),Integer.parseInt(endPcField.getString()),Integer.parseInt(handlerPcField.getString()),InstructionListScreen.getEditor(owner).app.document.addConstant(new ClassRef(catchTypeField.getString())));
				// The handler is added through the owner screen first, then the updated handlers
				// array is written into the document and the file is saved.
				InstructionListScreen.addInstruction(owner,handler);
				InstructionListScreen.getEditor(owner).app.document.setCodeHandlers(InstructionListScreen.getEditor(owner).editorCanvas.currentPage.methodIndex,InstructionListScreen.getEditor(owner).editorCanvas.currentPage.instructions);
				InstructionListScreen.getEditor(owner).app.saveFile(InstructionListScreen.getEditor(owner).editorCanvas.currentPage.className);
			} catch (Exception exception) {
			}
			InstructionListScreen.getEditor(owner).showExceptionTable();
		}
	}
}
