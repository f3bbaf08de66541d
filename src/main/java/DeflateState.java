import com.jcraft.jzlib.Deflater;
import com.jcraft.jzlib.JZlib;

/**
 * The engine behind DeflateStream, which is shaped as a zlib deflate stream. jzlib's Deflater makes
 * the zlib-wrapped output; it goes through pendingBuf, which DeflateStream.flushOutput drains into
 * nextOut.
 */
final class DeflateState
{
  /**
   * pendingBuf[nextPending..nextPending+pending) is compressed output not yet given to the stream.
   */
  int pending;
  byte[] pendingBuf;
  int nextPending;
  private Deflater deflater;
  private boolean finished;

  int init(DeflateStream strm, int level, int bits)
  {
    deflater = new Deflater();
    int result = deflater.init(level, bits);
    pendingBuf = new byte[8192];
    strm.adler = deflater.getAdler();
    return result;
  }

  /**
   * Compresses what strm offers into pendingBuf and drains it into strm.nextOut; returns Z_OK
   * while there is more to do, Z_STREAM_END once the stream is finished and drained, or jzlib's
   * error code.
   */
  int deflate(DeflateStream strm, int flush)
  {
    while (true)
    {
      // Drains first, because the deflater writes pendingBuf from index 0 and would overwrite
      // bytes still pending.
      strm.flushOutput();
      // The output is full; the caller must give more room and call again.
      if (pending > 0)
        return JZlib.Z_OK;
      if (finished)
        return JZlib.Z_STREAM_END;
      deflater.next_in = strm.nextIn;
      deflater.next_in_index = strm.nextInIndex;
      deflater.avail_in = strm.availIn;
      deflater.next_out = pendingBuf;
      deflater.next_out_index = 0;
      deflater.avail_out = pendingBuf.length;
      int result = deflater.deflate(flush);
      // Adds the input consumed: 100 offered and 30 left adds 70.
      strm.totalIn += strm.availIn - deflater.avail_in;
      strm.nextInIndex = deflater.next_in_index;
      strm.availIn = deflater.avail_in;
      strm.adler = deflater.getAdler();
      nextPending = 0;
      pending = deflater.next_out_index;
      // Z_STREAM_END is returned only on a later pass, after the final bytes are drained.
      if (result == JZlib.Z_STREAM_END)
        finished = true;
      else if (result != JZlib.Z_OK)
        return result;
      else if (pending == 0)
        return JZlib.Z_OK;
    }
  }

  int end()
  {
    pendingBuf = null;
    return deflater.end();
  }
}
