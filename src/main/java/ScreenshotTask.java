/*
 * Renders the editor canvas into an offscreen image of the same size, encodes it as PNG and writes
 * it to a file. The name joins the class name up to its first dot, the method index and the
 * current time; when the class name has no dot, substring throws and a time-only name on a fixed
 * root is used. After a successful write a message is shown and screen 0 follows; an
 * OutOfMemoryError shows its text instead.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runnable thread class that takes screenshots.
 */
final class ScreenshotTask implements Runnable {
    private AppContext editor;

    /**
     * ScreenshotTask constructor.
     */
    ScreenshotTask(AppContext editor) {
        this.editor = editor;
    }
    
    // "take screenshot" and show a standard dialog box
    public final void run() {
		Image image = Image.createImage(editor.editorCanvas.getWidth(), editor.editorCanvas.getHeight());
		Graphics g = image.getGraphics();
		editor.editorCanvas.paint(g);
        String fileName;
        
        try	{
			fileName = editor.editorCanvas.currentPage.className.substring(0, editor.editorCanvas.currentPage.className.indexOf('.')) + "&"
				+ editor.editorCanvas.currentPage.methodIndex + "&" + System.currentTimeMillis() + ".png";
        } catch (Exception e) {
			fileName = "E:/" + System.currentTimeMillis() + ".png";
		}
		
		try	{
			if (FileUtils.writeFile(fileName, PngEncoder.encodePng(image, 9))) {
				editor.editorCanvas.showMessage(Main.stringTable.getString(186));
				editor.showScreen(0);
			}
        } catch (OutOfMemoryError e) {
			editor.editorCanvas.showMessage(e.toString());
		}
    }
}
