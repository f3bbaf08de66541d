/*
 * Deflates a whole array in one call, growing the output buffer until the stream reports its end,
 * then trims the result to the bytes written.
 */
import com.jcraft.jzlib.JZlib;

/**
 * Compresses a byte array into a complete zlib stream through DeflateStream.
 */
final class ZlibCompressor
{
  static byte[] compress(byte[] data, int level)
  {
    DeflateStream z = new DeflateStream();
    z.deflateInit(level, JZlib.MAX_WBITS, false);
    z.nextIn = data;
    z.nextInIndex = 0;
    z.availIn = data.length;
    // The first guess is a quarter of the input plus 64, e.g. 314 bytes for 1000; too small a
    // guess only costs doublings.
    byte[] out = new byte[data.length / 4 + 64];
    z.nextOut = out;
    z.nextOutIndex = 0;
    z.availOut = out.length;
    int result;
    while ((result = z.deflate(JZlib.Z_FINISH)) != JZlib.Z_STREAM_END)
    {
      if (result < 0)
        throw new RuntimeException("deflate failed");
      if (z.availOut == 0)
      {
        byte[] bigger = new byte[out.length * 2];
        System.arraycopy(out, 0, bigger, 0, z.nextOutIndex);
        out = bigger;
        z.nextOut = out;
        z.availOut = out.length - z.nextOutIndex;
      }
    }
    z.end();
    byte[] compressed = new byte[z.nextOutIndex];
    System.arraycopy(out, 0, compressed, 0, z.nextOutIndex);
    return compressed;
  }
}
