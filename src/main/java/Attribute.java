import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An attribute_info structure. "Code" attributes are read as CodeAttribute; any other attribute
 * keeps its bytes as read, so it is written back unchanged.
 */
public class Attribute {
    /** Constant pool index of the attribute's name. */
    int nameIndex;
    private byte[] info;

    static Attribute read(DataInputStream is, ConstantPoolEntry[] constantPool) throws IOException {
        int nameIndex = is.readUnsignedShort();
        int length = is.readInt();
        Attribute attribute;
        // The name index must point at a Utf8 entry, or the cast throws ClassCastException. A Code
        // attribute reads its own fields and does not use length.
        if ("Code".equals(((Utf8Constant) constantPool[nameIndex]).getValue())) {
            attribute = new CodeAttribute(is, constantPool);
        } else {
            attribute = new Attribute();
            attribute.info = new byte[length];
            is.readFully(attribute.info);
        }
        attribute.nameIndex = nameIndex;
        return attribute;
    }

    /** Writes the attribute body, everything after the name index and length. */
    void writeBody(DataOutputStream os) throws IOException {
        os.write(info);
    }

    /** Writes the whole attribute_info; the length is that of the body as written now. */
    public final void write(DataOutputStream os) throws IOException {
        // The body is written first so its length is known; an edited Code body gets its new
        // length.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeBody(new DataOutputStream(body));
        os.writeShort(nameIndex);
        os.writeInt(body.size());
        os.write(body.toByteArray());
    }
}
