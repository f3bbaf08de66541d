import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Entry made of its tag and a 16-bit size; subclasses add what follows.
 */
public class Block extends TaggedItem {
    int size;

    /**
     * The tag comes from the caller; the stream yields only the big-endian size, 0 to 65535.
     */
    Block(DataInputStream stream, int tag) throws IOException {
        this.type = tag;
        this.size = stream.readUnsignedShort();
    }

    public void write(DataOutputStream stream) throws IOException {
        stream.writeByte(this.type);
        stream.writeShort(this.size);
    }
}
