import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.JZlib;

/**
 * Reads the local entries of a zip/jar stream one after another, stored (method 0) or deflated
 * (method 8). It owns its input buffer: the inflater may take bytes past the end of an entry's data,
 * and those belong to the next header. Only read(byte[],int,int) is used on the wrapped stream.
 */
public final class ArchiveReader
{
  private InputStream in;
  private byte[] buf = new byte[8192];
  // Unread input is buf[pos..count).
  private int pos;
  private int count;
  // The current entry: open until read returned -1; inflater is null for stored data.
  private boolean open;
  private Inflater inflater;
  private long remaining;
  private boolean descriptor;

  public ArchiveReader(InputStream in)
  {
    this.in = in;
  }

  /**
   * Skips what is left of the current entry and returns the next one, or null at the central
   * directory, the end record or the end of the stream.
   */
  public ArchiveEntry next() throws IOException
  {
    // Drains the rest of the current entry so pos sits at the next header; for deflate this also
    // skips its descriptor.
    if (open)
    {
      byte[] skip = new byte[4096];
      while (read(skip, 0, skip.length) != -1)
        ;
    }
    // Fewer than four bytes left means the stream ended between entries.
    if (!fill(4))
      return null;
    int signature = readInt(pos);
    if (signature == 0x02014b50 || signature == 0x06054b50)
      return null;
    if (signature != 0x04034b50)
      throw new IOException("bad zip header");
    // The fixed local header is 30 bytes: flags at 6, method at 8, compressed size at 18, name and
    // extra lengths at 26 and 28.
    need(30);
    int flags = readShort(pos + 6);
    int method = readShort(pos + 8);
    // Masked to read unsigned: a stored size of 0xFFFFFFFF is 4294967295, not -1.
    long size = readInt(pos + 18) & 0xFFFFFFFFL;
    int nameLength = readShort(pos + 26);
    int extraLength = readShort(pos + 28);
    pos += 30;
    // fill grows buf when a name is longer than it, up to 65535 bytes.
    need(nameLength);
    ArchiveEntry entry = new ArchiveEntry(new String(buf, pos, nameLength, "UTF-8"));
    pos += nameLength;
    skip(extraLength);
    // Bit 3: the sizes follow the data in a descriptor (only used with deflate here).
    descriptor = (flags & 8) != 0;
    // The true flag is nowrap: zip entries hold raw deflate data with no zlib header or trailer.
    if (method == 8)
      inflater = new Inflater(JZlib.DEF_WBITS, true);
    else if (method == 0)
      remaining = size;
    else
      throw new IOException("unsupported zip method");
    open = true;
    return entry;
  }

  /**
   * Reads uncompressed bytes of the current entry; -1 at its end, never 0 when len > 0.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    if (!open)
      return -1;
    if (len == 0)
      return 0;
    if (inflater == null)
    {
      if (remaining == 0)
      {
        open = false;
        return -1;
      }
      need(1);
      int n = count - pos;
      if (n > len)
        n = len;
      if (n > remaining)
        n = (int)remaining;
      System.arraycopy(buf, pos, b, off, n);
      pos += n;
      remaining -= n;
      return n;
    }
    inflater.next_out = b;
    inflater.next_out_index = off;
    inflater.avail_out = len;
    while (true)
    {
      // The inflater gets at least one input byte each pass; a stream that ends mid-entry throws
      // EOFException here.
      need(1);
      inflater.next_in = buf;
      inflater.next_in_index = pos;
      inflater.avail_in = count - pos;
      int result = inflater.inflate(JZlib.Z_NO_FLUSH);
      // Bytes the inflater did not consume stay in buf, since they may be the start of the next
      // header.
      pos = inflater.next_in_index;
      int n = inflater.next_out_index - off;
      if (result == JZlib.Z_STREAM_END)
      {
        inflater.end();
        inflater = null;
        // A null inflater with nothing remaining makes the next read return -1 through the stored
        // path.
        remaining = 0;
        if (descriptor)
        {
          // crc, compressed and uncompressed size, after an optional signature
          need(4);
          skip(readInt(pos) == 0x08074b50 ? 16 : 12);
        }
        // Data produced along with the stream end is returned first; the following call returns
        // -1.
        if (n == 0)
          open = false;
        return n == 0 ? -1 : n;
      }
      if (result != JZlib.Z_OK && result != JZlib.Z_BUF_ERROR)
        throw new IOException("bad deflate data");
      // Loops until output appears, so a call with len > 0 never returns 0.
      if (n > 0)
        return n;
    }
  }

  public void close() throws IOException
  {
    in.close();
  }

  // Makes at least n unread bytes available in buf; false if the stream ends first.
  private boolean fill(int n) throws IOException
  {
    if (count - pos >= n)
      return true;
    // Moves unread bytes to the front: pos 8000, count 8192 and n 30 keep 192 bytes at 0 and read
    // after them.
    count -= pos;
    byte[] target = n > buf.length ? new byte[n] : buf;
    System.arraycopy(buf, pos, target, 0, count);
    buf = target;
    pos = 0;
    while (count < n)
    {
      int k = in.read(buf, count, buf.length - count);
      // A read of 0 bytes also counts as the end of the stream.
      if (k <= 0)
        return false;
      count += k;
    }
    return true;
  }

  private void need(int n) throws IOException
  {
    if (!fill(n))
      throw new EOFException("zip truncated");
  }

  private void skip(int n) throws IOException
  {
    while (n > 0)
    {
      need(1);
      int k = count - pos < n ? count - pos : n;
      pos += k;
      n -= k;
    }
  }

  // Little-endian values at buf[i].
  private int readShort(int i)
  {
    return (buf[i] & 0xFF) | (buf[i + 1] & 0xFF) << 8;
  }

  private int readInt(int i)
  {
    return readShort(i) | readShort(i + 2) << 16;
  }
}
