import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that hands out its own array; only the first size() bytes of it
 * are valid.
 */
public final class ByteArrayBuffer extends ByteArrayOutputStream {

    public ByteArrayBuffer(int size) {
        super(size);
    }

    /**
     * The array is replaced as the stream grows, so fetch it after the last write.
     */
    public final byte[] getBuffer() {
        return buf;
    }
}
