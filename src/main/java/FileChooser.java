import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Image;

/**
 * Lists the .class files under a folder, and its subfolders, whose class holds the given text, as
 * paths relative to the folder. A background thread fills the list until it is done or cancelled.
 */
public final class FileChooser extends ListScreen implements Runnable {
	public boolean cancelled = false;
	private String folder;
	private String text;
	private Image icon;

	public FileChooser(String folder, String text, Image icon) {
		super(Main.stringTable.getString(44), Choice.IMPLICIT);
		this.folder = folder;
		this.text = text;
		this.icon = icon;
		new Thread(this).start();
	}

	public final void run() {
		// Relative paths start with '/' when the folder has none at its end, so folder + item is
		// a path.
		Vector pending = new Vector();
		pending.addElement(folder.endsWith("/") ? "" : "/");
		try {
			// Folders are taken from the front of the queue, so the walk is breadth first.
			while (!cancelled && pending.size() > 0) {
				String dir = (String) pending.elementAt(0);
				pending.removeElementAt(0);
				// Each folder is listed once. Entries ending in '/' are subfolders and get queued.
				FileConnection fc = (FileConnection) Connector.open("file:///" + folder + dir, Connector.READ);
				Enumeration names = fc.list();
				fc.close();
				while (!cancelled && names.hasMoreElements()) {
					String name = dir + names.nextElement();
					if (name.endsWith("/")) {
						pending.addElement(name);
					} else if (name.endsWith(".class")) {
						// The title shows the file being searched.
						setTitle(name);
						DataInputStream in = Connector.openDataInputStream("file:///" + folder + name);
						if (StringUtil.matches(in, text)) {
							append(name, icon);
						}
						in.close();
					}
				}
			}
		} catch (IOException e) {
			// Any I/O error ends the whole search, and matches found so far stay listed.
			e.printStackTrace();
		}
		// Reached on finish, cancel or error, and puts the search text back as the title.
		setTitle(text);
	}
}
