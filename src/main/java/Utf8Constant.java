import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a string of modified UTF-8 text.
 */
public final class Utf8Constant extends ConstantPoolEntry {
    /** Tag identifying a Utf8 entry */
    public final static int TAG = 1;

    /** The text of the entry. */
    private String value;

    /** Creates a Utf8Constant read from a stream: a two-byte length, then modified UTF-8. */
    Utf8Constant(DataInputStream is) throws IOException {
        // readUTF reads the two-byte length, then the modified UTF-8 bytes, as the class file
        // format lays them out.
        value = is.readUTF();
    }

    /** Creates a Utf8Constant holding the given text. */
    Utf8Constant(String value) {
        this.value = value;
    }

    public final int getTag() {
        return TAG;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void write(DataOutputStream os) throws IOException {
        os.writeByte(TAG);
        // writeUTF puts the length before the bytes. It throws UTFDataFormatException if the
        // encoded text exceeds 65535 bytes.
        os.writeUTF(value);
    }

    /** Hashes by the text, so addConstant finds an entry with the same text already pooled. */
    public final int hashCode() {
        return getClass().hashCode() * 31 ^ value.hashCode();
    }

    /** Entries are equal by text alone, which lets the same string be shared. */
    public final boolean equals(Object o) {
        return o instanceof Utf8Constant && value.equals(((Utf8Constant) o).value);
    }

    public final String toString() {
        return "Utf8_Info: " + value;
    }
}
