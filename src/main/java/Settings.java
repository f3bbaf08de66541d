/*
 * Holds the application's preferences and stores them as one record in the "settings" record
 * store. toBytes and the byte-array constructor write and read the fields in one fixed order, and
 * load and save wrap them around record id 1. Four of the values are static, so every instance
 * shares them and they are overwritten whenever any record is read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Settings {

 public String path = "/";
 public String classSearchText = "";
 public String codeSearchText = "";
 public String description = "";
 public String offset = "";
 public String searchText = "";
 public String license = "";
 public String mnemonic = "";
 public String notes = "";
 public boolean showAddresses = false;
 public boolean showFiles = false;
 public boolean showHidden = false;
 /**
  * Although static, these four are written by toBytes and set by the reading constructor along
  * with the instance fields.
  */
 public static int overlayAlpha;
 public static int overlayColor;
 public static boolean showOverlay;
 public static String defaultPageText;

 static {
  overlayAlpha = 50;
  overlayColor = 0;
  showOverlay = false;
  defaultPageText = "";
 }

 public Settings() {
 }

 /**
  * Reads the settings from the record store; a first start, or a store that can't be read, gives
  * new Settings(). The first record added to a store has id 1.
  */
 public static Settings load() {
  try {
   RecordStore store = RecordStore.openRecordStore("settings", true);
   // Only record 1 is read; an empty store yields null data and therefore defaults.
   byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
   store.closeRecordStore();
   if (data != null) {
    return new Settings(data);
   }
  }
  catch (Exception e) {
   e.printStackTrace();
  }
  return new Settings();
 }

 /**
  * The first save adds the record, which receives id 1; later saves overwrite record 1 in place.
  */
 public static void save(Settings settings) {
  byte[] data = settings.toBytes();
  try {
   RecordStore store = RecordStore.openRecordStore("settings", true);
   if (store.getNumRecords() == 0) {
    store.addRecord(data, 0, data.length);
   }
   else {
    store.setRecord(1, data, 0, data.length);
   }
   store.closeRecordStore();
  }
  catch (Exception e) {
   e.printStackTrace();
  }
 }

 /**
  * Returns null if any write fails; writeUTF throws for a string whose modified UTF-8 form is
  * longer than 65535 bytes.
  */
 public final byte[] toBytes() {
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  DataOutputStream dos = new DataOutputStream(baos);
  byte[] dataByteArray = null;
  try {
   dos.writeUTF(path);
   dos.writeUTF(classSearchText);
   dos.writeUTF(codeSearchText);
   dos.writeUTF(description);
   dos.writeUTF(offset);
   dos.writeUTF(searchText);
   dos.writeUTF(license);
   dos.writeUTF(mnemonic);
   dos.writeUTF(notes);
   dos.writeBoolean(showAddresses);
   // showHidden is written before showFiles, the reverse of declaration order; the reading
   // constructor must keep this same order or the two flags swap.
   dos.writeBoolean(showHidden);
   dos.writeBoolean(showFiles);
   dos.writeInt(overlayAlpha);
   dos.writeInt(overlayColor);
   dos.writeBoolean(showOverlay);
   dos.writeUTF(defaultPageText);
   dataByteArray = baos.toByteArray();
   dos.close();
   baos.close();
  }
  catch (Exception e) {
   e.printStackTrace();
  }
  return dataByteArray;
 }

 /**
  * Reads in exactly the order toBytes writes. On short or damaged data the exception is caught, so
  * fields read before the failure keep their stored values and the instance fields after it keep
  * their declared defaults.
  */
 public Settings(byte[] data) {
  DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
  try {
   path = dis.readUTF();
   classSearchText = dis.readUTF();
   codeSearchText = dis.readUTF();
   description = dis.readUTF();
   offset = dis.readUTF();
   searchText = dis.readUTF();
   license = dis.readUTF();
   mnemonic = dis.readUTF();
   notes = dis.readUTF();
   showAddresses = dis.readBoolean();
   showHidden = dis.readBoolean();
   showFiles = dis.readBoolean();
   overlayAlpha = dis.readInt();
   overlayColor = dis.readInt();
   showOverlay = dis.readBoolean();
   defaultPageText = dis.readUTF();
   dis.close();
  }
  catch (Exception e) {
   e.printStackTrace();
  }
 }
}
