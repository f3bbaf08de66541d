import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Entry made of its tag and one 16-bit value, written back unchanged.
 */
public class ShortItem extends TaggedItem {
    private int value;

    ShortItem(DataInputStream stream, int tag) throws IOException {
        this.type = tag;
        // The value is unsigned, 0..65535. writeShort keeps its low 16 bits, so it is written back
        // unchanged.
        this.value = stream.readUnsignedShort();
    }

    void write(DataOutputStream stream) throws IOException {
        stream.writeByte(this.type);
        stream.writeShort(this.value);
    }
}
