/**
 * Compresses a byte array into a complete zlib stream through RangeDecoder.
 */
final class PackedBounds
{
  static byte[] compress(byte[] data, int level)
  {
    RangeDecoder z = new RangeDecoder();
    z.initInflate(level, 15, false);
    z.nextIn = data;
    z.nextInIndex = 0;
    z.availIn = data.length;
    byte[] out = new byte[data.length / 4 + 64];
    z.nextOut = out;
    z.nextOutIndex = 0;
    z.availOut = out.length;
    int result;
    while ((result = z.inflate(4)) != 1)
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
