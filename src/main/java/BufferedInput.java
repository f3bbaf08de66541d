import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered reading from another stream: read() gives 0..255, and -1 at the end of the stream.
 */
public final class BufferedInput extends InputStream {
    private InputStream in;
    private byte[] buffer;
    private int position;
    private int count;

    public BufferedInput(InputStream in, int size) {
        this.in = in;
        this.buffer = new byte[size];
    }

    /** Refills the buffer when it is used up; false at the end of the stream. */
    private boolean fill() throws IOException {
        // Reads from the wrapped stream only once every buffered byte has been handed out.
        if (position < count)
            return true;
        position = 0;
        count = in.read(buffer, 0, buffer.length);
        return count > 0;
    }

    public final int read() throws IOException {
        // Masked so byte 0xFF reads as 255, leaving -1 only for the end.
        return fill() ? buffer[position++] & 0xff : -1;
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (len == 0)
            return 0;
        if (!fill())
            return -1;
        // Returns at most what is buffered, so one call never reads the wrapped stream twice.
        int n = Math.min(len, count - position);
        System.arraycopy(buffer, position, b, off, n);
        position += n;
        return n;
    }

    public final void close() throws IOException {
        in.close();
    }
}
