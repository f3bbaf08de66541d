/**
 * Runnable that opens the method at targetIndex in the editor; any exception sets the editor's
 * mode to 12 and shows its text in a TextViewer that returns to returnScreen.
 */
final class CompileTask implements Runnable {
    private AppContext editor;
	private final int targetIndex;
	private final AppContext returnScreen;

	CompileTask(AppContext editor, int targetIndex, AppContext returnScreen) {
		this.editor = editor;
		this.targetIndex = targetIndex;
		this.returnScreen = returnScreen;
	}
	
	public final void run() {
		try	{
			editor.openMethod(targetIndex);
		} catch (Exception e) {
			editor.mode = 12;
			editor.display.setCurrent(new TextViewer(returnScreen, Main.stringTable.getString(133), e.toString()));
		}
	}
}
