import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that hands out its own array; only the first getCount() bytes of it
 * are valid.
 */
public final class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer(int size) {
        super(size);
    }

    public final byte[] getBuffer() {
        return buf;
    }

    public final byte[] getBytes() {
        return buf;
    }

    public final int getCount() {
        return count;
    }
}
