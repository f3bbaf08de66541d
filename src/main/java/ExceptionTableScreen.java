/*
 * Shows the exception handlers of the page open in editor.editorCanvas and lets the user edit, add
 * or remove one. Edit and insert open an ExceptionHandlerEditForm, passing true to edit the
 * selected row and false for a new one; remove rebuilds the page's handler array without the
 * selected entry. Removal and addHandler both call rebuildHandlerLines afterwards, since the page
 * keeps one triple of line offsets per handler position.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * List of the current method's exception handlers.
 */
final class ExceptionTableScreen extends ListScreen implements CommandListener {

    private Command editCommand;
    private Command insertCommand;
    private Command removeCommand;
    private Command backCommand;
	/**
	 * Row picked by edit or remove; -1 until then, and both commands return early when no row is
	 * selected.
	 */
	int selectedIndex;
    private AppContext editor;

    public ExceptionTableScreen(AppContext editor) {
        super(Main.stringTable.getString(81), Choice.IMPLICIT);
        this.editor = editor;
        editCommand = new Command(Main.stringTable.getString(78), Command.OK, 0);
        insertCommand = new Command(Main.stringTable.getString(79), Command.SCREEN, 0);
        removeCommand = new Command(Main.stringTable.getString(80), Command.SCREEN, 0);
        backCommand = new Command(Main.stringTable.getString(29), Command.BACK, 0);
		selectedIndex = -1;
        setDefaultCommand(editCommand);
        addCommand(insertCommand);
        addCommand(removeCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable screen) {
        if (command.equals(editCommand)) {
            selectedIndex = getSelectedIndex();

            if (selectedIndex == -1) {
                return;
            }

            editor.display.setCurrent(new ExceptionHandlerEditForm(this, this, true));
        } else if (command.equals(backCommand)) {
            editor.showScreen(0);
        } else if (command.equals(insertCommand)) {
            editor.display.setCurrent(new ExceptionHandlerEditForm(this, this, false));
        } else if (command.equals(removeCommand)) {
            selectedIndex = getSelectedIndex();

            if (selectedIndex == -1) {
                return;
            }
            
            // A null array counts as no handlers.
            int handlerCount = editor.editorCanvas.currentPage.handlers == null ? 0 : editor.editorCanvas.currentPage.handlers.length;
            
            // Removing the only handler leaves null rather than an empty array, which
            // rebuildHandlerLines turns into null handlerLines.
            if (handlerCount == 1) {
				editor.editorCanvas.currentPage.handlers = null;
			} else if (handlerCount > 1) {
                ExceptionHandler[] handlers = new ExceptionHandler[handlerCount - 1];
				// Shifts the entries after the selected one left in place and clears the freed
				// last slot, then copies the first handlerCount - 1 into the shorter array.
				// Example: removing index 0 of three moves entries 1 and 2 to 0 and 1.
				System.arraycopy(editor.editorCanvas.currentPage.handlers, selectedIndex + 1, editor.editorCanvas.currentPage.handlers, selectedIndex, handlerCount - selectedIndex - 1);
                editor.editorCanvas.currentPage.handlers[handlerCount - 1] = null;
				System.arraycopy(editor.editorCanvas.currentPage.handlers, 0, handlers, 0, handlers.length);
				editor.editorCanvas.currentPage.handlers = handlers;
            }

			editor.editorCanvas.currentPage.rebuildHandlerLines();
            editor.showExceptionTable();
        }
    }

    /**
     * Appends an exception handler to the current page.
     */
    static void addHandler(ExceptionTableScreen screen, ExceptionHandler handler) {
		// Copies into an array one longer, taking null as empty, then rebuilds the line offsets so
		// the new handler gets its triple.
		int handlerCount = screen.editor.editorCanvas.currentPage.handlers == null ? 0 : screen.editor.editorCanvas.currentPage.handlers.length;
		ExceptionHandler[] handlers = new ExceptionHandler[handlerCount + 1];
		if (handlerCount > 0) {
			System.arraycopy(screen.editor.editorCanvas.currentPage.handlers, 0, handlers, 0, handlerCount);
		}
		handlers[handlerCount] = handler;
		screen.editor.editorCanvas.currentPage.handlers = handlers;
		screen.editor.editorCanvas.currentPage.rebuildHandlerLines();
    }

    /**
     * Returns editor from the form.
     */
    static AppContext getEditor(ExceptionTableScreen screen) {
        return screen.editor;
    }
}
