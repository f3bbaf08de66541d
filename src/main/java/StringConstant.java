import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a String constant by the index of its Utf8 text.
 */
public final class StringConstant extends ConstantPoolEntry {
    /** Tag identifying a String constant */
    public final static int TAG = 8;

    /** Constant pool index of the Utf8 entry holding the text. */
    private final int stringIndex;

    StringConstant(DataInputStream is) throws IOException {
        // The tag byte is not read here, while write emits it first.
        stringIndex = is.readUnsignedShort();
    }

    StringConstant(int stringIndex) {
        this.stringIndex = stringIndex;
    }

    public final int getTag() {
        return TAG;
    }

    public final int getStringIndex() {
        return stringIndex;
    }

    public final void write(DataOutputStream os) throws IOException {
        os.writeByte(TAG);
        os.writeShort(stringIndex);
    }

    public final int hashCode() {
        // Equal entries share stringIndex and so the hash, which keeps hashCode in step with
        // equals.
        return getClass().hashCode() * 31 ^ (stringIndex * 37);
    }

    /** Equal by index, as for ClassInfo. */
    public final boolean equals(Object o) {
        // Two String entries pointing at different Utf8 slots with the same text stay distinct.
        return o instanceof StringConstant && stringIndex == ((StringConstant) o).stringIndex;
    }

    public final String toString() {
        return "String_Info: string=" + stringIndex;
    }
}
