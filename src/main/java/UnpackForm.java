/*
 * Scans an archive on a background thread, which the constructor starts, and extracts each .class
 * entry in whose bytes StringUtil.matches finds the given text. Matching entries go into a folder
 * named after the archive with "_unpack/" appended. The form shows progress for each entry, then a
 * summary with the count and the output folder, or the exception message if anything fails.
 * Setting cancelled stops the scan before the next entry.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class UnpackForm
extends Form
implements Runnable {
 private String archivePath;
 private String text;
 public boolean cancelled = false;

 public UnpackForm(String api, String an) {
  super(Main.stringTable.get(213));
  archivePath = api;
  text = an;
  new Thread(this).start();
 }

 // creates a directory for paths ending in "/" (returns null), otherwise recreates the file and opens it for writing
 private static OutputStream openOutputFile(String path) throws IOException {
  FileConnection fc = (FileConnection) Connector.open((String)("file:///" + path));
  // A path ending in "/" is treated as a directory and created only if absent; an existing file is
  // deleted and recreated so no old content is left behind.
  if (path.endsWith("/")) {
   if (!fc.exists()) {
    fc.mkdir();
   }
   return null;
  }
  if (!fc.exists()) {
   fc.create();
  } else {
   fc.delete();
   fc.create();
  }
  OutputStream result = fc.openOutputStream();
  ((Connection)fc).close();
  return result;
 }

 // true when the entry name has no ".." segment and so stays below the unpack directory
 private static boolean staysBelowTarget(String name) {
  // Backslashes are turned into slashes first, so a name like "a\..\b.class" is also refused.
  String[] parts = StringUtil.split(name.replace('\\', '/'), "/");
  for (int i = 0; i < parts.length; ++i) {
   if ("..".equals(parts[i])) {
    return false;
   }
  }
  return true;
 }

 public final void run() {
  String lastPath;
  DataInputStream dis = null;
  OutputStream os = null;
  ArchiveReader reader = null;
  block32: {
   try {
    PrefetchInputStream pis;
    FileConnection fc = (FileConnection)Connector.open((String)("file:///" + archivePath));
    pis = new PrefetchInputStream(fc.openInputStream());
    ((Connection)fc).close();
    reader = new ArchiveReader(pis);
    int count = 0;
    append(Main.stringTable.get(214) + archivePath + "\n" + Main.stringTable.get(215) + text + "\n" + Main.stringTable.get(216));
    try {
     // 46 is '.'; for "e:/lib/app.jar" the folder becomes "e:/lib/app_unpack/". Without a dot,
     // substring(0, -1) throws and the whole path gets the suffix.
     int idx = archivePath.lastIndexOf(46);
     lastPath = String.valueOf(archivePath.substring(0, idx)) + "_unpack/";
    } catch (Exception e) {
     lastPath = String.valueOf(archivePath) + "_unpack/";
    }
    StringItem si = new StringItem("", "");
    append(si);
    ArchiveEntry entry;
    while ((entry = reader.next()) != null) {
     String fn;
     byte[] buf;
     ByteArrayBuffer baos;
     int read;
     // Cancelling skips the summary: break leaves block32 after the finally block closes the
     // streams, and only the title is reset.
     if (cancelled) break block32;
     if (entry.name.endsWith("/")) continue;
     // The title and the output file name come from entry.toString(), not entry.name.
     setTitle(fn = entry.toString());
     if (!fn.endsWith(".class")) continue;
     if (!staysBelowTarget(fn)) continue;
     si.setText(fn + Main.stringTable.get(213));
     buf = new byte[4096];
     baos = new ByteArrayBuffer(8192);
     while ((read = reader.read(buf, 0, buf.length)) != -1) {
      baos.write(buf, 0, read);
     }
     buf = baos.toByteArray();
     // Only the first size() bytes of the buffer are checked and written.
     read = baos.size();
     dis = new DataInputStream(new ByteArrayInputStream(buf, 0, read));
     // Only classes for which StringUtil.matches finds text are extracted; the others are
     // read fully and then dropped.
     boolean referenced = StringUtil.matches(dis, text);
     if (!referenced) continue;
     // Creates the root folder, then each parent folder in turn; 47 is '/', so "a/b/C.class" gives
     // lastPath, lastPath + "a/", lastPath + "a/b/".
     openOutputFile(lastPath);
     if (fn.indexOf(47) != -1) {
      String[] fnx = StringUtil.split(fn, "/");
      String pdir = "";
      for (int i = 0; i < fnx.length - 1; ++i) {
       openOutputFile(lastPath + (pdir = String.valueOf(pdir) + fnx[i] + "/"));
      }
     }
     si.setText(fn + Main.stringTable.get(217));
     os = openOutputFile(String.valueOf(lastPath) + fn);
     os.write(buf, 0, read);
     os.close();
     si.setText(fn + Main.stringTable.get(218));
     ++count;
    }
    deleteAll();
    append(count == 0 ? Main.stringTable.get(219) : Main.stringTable.get(220) + text + Main.stringTable.get(221) + count + Main.stringTable.get(222) + "\n" + Main.stringTable.get(223) + lastPath);
    reader.close();
   } catch (Exception e) {
    deleteAll();
    append(e.getMessage() != null ? e.getMessage() : e.toString());
   } finally {
    try {
     reader.close();
     dis.close();
     os.close();
    } catch (Exception exception) {
    }
   }
  }
  setTitle(text);
 }
}
