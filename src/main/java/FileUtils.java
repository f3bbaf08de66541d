import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A set of static methods to handle file I/O.
 */
public final class FileUtils {
	/** The buffer size used when copying files. */
	private static int bufferSize = 10 * 1024;
	
	/** A flag for listFiles. This value includes files in the listing. */
	private static int LIST_FILES = 1;
	
	/** A flag for listFiles. This value includes directories in the listing. */
	private static int LIST_DIRECTORIES = 2;
	
	/**
	 * Create a directory.
	 * @param path The full file path of the directory to be created.
	 */
	public static void createDirectory(final String path) throws IOException {
		final FileConnection conn = (FileConnection) Connector.open("file:///" + path);
		try {
			if (!conn.exists()) {
				conn.mkdir();
			}
		}
		finally {
			conn.close();
		}
	}
	
	/**
	 * Create a file.
	 * @param path The full file path of the file to be created.
	 */
	public static void createFile(final String path) throws IOException {
		final FileConnection conn = (FileConnection) Connector.open("file:///" + path);
		try {
			if (!conn.exists()) {
				conn.create();
			}
		}
		finally {
			conn.close();
		}
	}
	
	/**
	 * Delete a file or directory.
	 * @param path The full file path of the file or directory to be deleted.
	 */
	public static void deleteFile(final String path) throws IOException {
		final FileConnection conn = (FileConnection) Connector.open("file:///" + path);
		final Connection c = conn;
		try {
			conn.delete();
		}
		finally {
			c.close();
		}
	}
	
	/**
	 * Rename a file.
	 * @param path    The full file path of the file to be renamed.
	 * @param newName The new name of the file.
	 */
	public static void renameFile(final String path, final String newName) throws IOException {
		final FileConnection conn = (FileConnection) Connector.open("file:///" + path);
		final Connection c = conn;
		try {
			conn.rename(newName);
		}
		finally {
			c.close();
		}
	}
	
	/**
	 * Delete a directory and its contents, recursively.
	 * @param path The full file path of the directory to be deleted.
	 */
	public static void deleteRecursive(final String path) throws IOException {
		Connection c = null;
		try {
			// initialize the queue for recursion
			final Vector tree = new Vector();
			// Vector used as a stack: the last path is listed, and only removed once it is empty.
			tree.addElement(path);
			
			while(tree.size() > 0) {
				final String u = ((String)tree.lastElement());
				final FileConnection conn = (FileConnection) Connector.open("file:///" + u);
				c = conn;
				final Enumeration e = conn.list("*", true);
				
				// the u was not empty
				if (e.hasMoreElements()) {
					while (e.hasMoreElements()) {
						final String s = (String)e.nextElement();
						
						if (s.endsWith("/")) {
							// A subdirectory goes on the stack and is handled on a later pass,
							// before its parent is listed again.
							tree.addElement(u + s);
						}
						else {
							deleteFile(u + s);
						}
					}
				}
				// the u is empty
				else {
					// A directory is deleted only once listing shows it empty, so the parent is
					// listed once per emptied child.
					deleteFile(u);
					tree.removeElementAt(tree.size() - 1);
				}
				
				c.close();
			}
		}
		finally {
			// An entry that cannot be deleted throws and ends the loop; closing twice does nothing.
			if (c != null) c.close();
		}
	}
	
	/**
	 * List the contents of a directory.
	 * @param path  The full directory path to be listed.
	 * @param flags Whether or not to list files and/or directories
	 * @return An array of all matching files and/or directories.
	 */
	private static String[] listFiles(final String path, final int flags) throws IOException {
		String[] result = null;
		Connection c = null;
		
		try {
			Vector files = new Vector();
			Vector tree = new Vector();
			String thisbase;
			tree.addElement(path);
			while (tree.size() > 0) {
				// Used as a queue, so directories come out breadth first, parents before children.
				thisbase = ((String)tree.firstElement());
				if ((flags & LIST_DIRECTORIES) == LIST_DIRECTORIES) files.addElement(thisbase);
				FileConnection conn = (FileConnection) Connector.open("file:///" + thisbase);
				c = conn;
				Enumeration e = conn.list("*", true);
				while (e.hasMoreElements()) {
					final String s = (String)e.nextElement();
					if (s.endsWith("/")) {
						tree.addElement(thisbase + s);
					}
					else {
						if ((flags & LIST_FILES) == LIST_FILES) files.addElement(thisbase + s);
					}
				}
				tree.removeElementAt(0);
				
				c.close();
			}
			result = new String[files.size()];
			files.copyInto(result);
		}
		finally {
			if (c != null) c.close();
		}
		return result;
	}
	
	/**
	 * Copy the contents of one file to another. 
	 * @param src  The full file path of the source file.
	 * @param dest The full file path of the destination file.
	 */
	public static void copyFile(final String src, final String dest) throws IOException {
		InputStream in = null;
		FileConnection conn = null;
		OutputStream out = null;
		try {
			in = Connector.openInputStream("file:///" + src);
			
			conn = (FileConnection) Connector.open("file:///" + dest);
			// Replaces any existing file instead of appending to it.
			if (conn.exists()) conn.delete();
			conn.create();
			
			out = conn.openOutputStream();
			int offset = 0;
			byte[] buff = new byte[bufferSize];
			int len;
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
				out.flush();
			}
		}
		finally {
			if (in != null) in.close();
			if (conn != null) conn.close();
			if (out != null) out.close();
		}
	}
	
	/**
	 * Copy the contents of one directory to another. 
	 * @param src  The full file path of the source directory.
	 * @param dest The full file path of the destination directory.
	 */
	public static void copyDirectory(final String src, final String dest) throws IOException {
		String[] files = listFiles(src, LIST_FILES | LIST_DIRECTORIES);
		for (int i=0; i < files.length; i++) {
			String path = files[i];
			if (path.endsWith("/")) {
				// Directories come before their contents in the list, so each target folder is
				// created first.
				createDirectory(dest + path.substring(src.length()));
			}
			else {
				copyFile(path, dest + path.substring(src.length()));
			}
		}
	}
	
	/**
	* Write bytes to a file.
	* 
	* @param dest The full file path of the destination file.
	* @param body The bytes to be written to the file.
	*/
	public static boolean writeFile(final String dest, final byte[] body) {
		boolean result = false;
		
		OutputStream out = null;
		FileConnection conn = null;
		
		try {
			// set up the managed connection
			conn = (FileConnection) Connector.open("file:///" + dest);
			if (conn.exists()) conn.delete();
			conn.create();
			
			// write the file
			out = conn.openOutputStream();
			out.write(body);
			out.flush();
			out.close();
			conn.close();
			result = true;
		}
		catch (Exception e) {
			try {
				// conn is null only when nothing was opened, and out only when conn alone was.
				conn.close();
				out.close();
			}
			catch (Exception e2) {
			}
		}
		
		return result;
	}
}
