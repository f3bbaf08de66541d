import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ExceptionHandlerEditForm extends Form implements CommandListener {
	private ExceptionTableScreen owner;
	private Command okCommand;
	private Command backCommand;
	private TextField startPcField;
	private TextField endPcField;
	private TextField handlerPcField;
	private TextField catchTypeField;
	private boolean editing;
	public ExceptionHandlerEditForm(ExceptionTableScreen owner,ExceptionTableScreen list,boolean editing) {
		super(Main.stringTable.get(81));
		this.owner = owner;
		okCommand = new Command(Main.stringTable.get(27),Command.OK,0);
		backCommand = new Command(Main.stringTable.get(29),Command.BACK,0);
		this.editing = editing;
		if (this.editing) {
			// Existing handler values are read through owner.selectedIndex, so the selection must
			// still index a valid entry in handlers when the form is built.
			startPcField = new TextField("startPC","" + ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].startPc,50,TextField.NUMERIC);
			endPcField = new TextField("endPC","" + ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].endPc,50,TextField.NUMERIC);
			handlerPcField = new TextField("handlerPC","" + ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].handlerPc,50,TextField.NUMERIC);
			// a catch-all handler ("all") cannot be changed to a class name
			catchTypeField = new TextField("catchType",list.getItem(owner.selectedIndex),500,list.getItem(owner.selectedIndex).equals("all")?TextField.UNEDITABLE:TextField.URL);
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
	 * A number that does not parse changes nothing and shows an Alert over the form, so the
	 * input can be mended or left with Back.
	 */
	public final void commandAction(Command command,Displayable displayable) {
		if (command.equals(backCommand)) {
			ExceptionTableScreen.getEditor(owner).showExceptionTable();
		} else if (command.equals(okCommand) && editing) {
			// The catch class is resolved in app.document, so the page's class file must be the
			// current document; if it cannot be opened, openFile's Alert shows over the form.
			if (!ExceptionTableScreen.getEditor(owner).app.openFile(ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.className)) {
				return;
			}
			try {
				// All four values are read before any is stored, so a failing parse changes nothing.
				int startPc = Integer.parseInt(startPcField.getString());
				int endPc = Integer.parseInt(endPcField.getString());
				int handlerPc = Integer.parseInt(handlerPcField.getString());
				// A field still reading "all" keeps the stored catch type instead of resolving a
				// class called "all".
				int catchType = catchTypeField.getString().equals("all")?ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].catchType:ExceptionTableScreen.getEditor(owner).app.document.addConstant(new ClassRef(catchTypeField.getString()));
				ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].startPc = startPc;
				ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].endPc = endPc;
				ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].handlerPc = handlerPc;
				ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers[owner.selectedIndex].catchType = catchType;
				ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.rebuildHandlerLines();
			} catch (Exception exception) {
				ExceptionTableScreen.getEditor(owner).display.setCurrent(new Alert("", exception.toString(), null, AlertType.ERROR));
				return;
			}
			ExceptionTableScreen.getEditor(owner).showExceptionTable();
		} else if (command.equals(okCommand) && !editing) {
			// The handler's class is resolved in app.document, so the page's class file must
			// be the current document before resolving and saving; if it cannot be opened,
			// openFile's Alert shows over the form.
			if (!ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.className.equals(ExceptionTableScreen.getEditor(owner).app.currentFile)) {
				if (!ExceptionTableScreen.getEditor(owner).app.openFile(ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.className)) {
					return;
				}
			}
			try {
				ExceptionHandler handler = new ExceptionHandler(Integer.parseInt(startPcField.getString()),Integer.parseInt(endPcField.getString()),Integer.parseInt(handlerPcField.getString()),ExceptionTableScreen.getEditor(owner).app.document.addConstant(new ClassRef(catchTypeField.getString())));
				// The handler is added through the owner screen first, then the updated handlers
				// array is written into the document; the table is shown before the file is saved,
				// so saveFile's Alert on a failed save stays in front of it.
				ExceptionTableScreen.addHandler(owner,handler);
				ExceptionTableScreen.getEditor(owner).app.document.setCodeHandlers(ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.methodIndex,ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.handlers);
				ExceptionTableScreen.getEditor(owner).showExceptionTable();
				ExceptionTableScreen.getEditor(owner).app.saveFile(ExceptionTableScreen.getEditor(owner).editorCanvas.currentPage.className);
			} catch (Exception exception) {
				// Nothing is added when a number does not parse; the form stays under the Alert.
				ExceptionTableScreen.getEditor(owner).display.setCurrent(new Alert("", exception.toString(), null, AlertType.ERROR));
			}
		}
	}
}
