/**
 * Computes an Adler-32 checksum over buf[index..index+length), continuing from a prior value whose
 * low 16 bits are the byte sum s1 and high 16 bits the sum of s1 values; a null buffer yields 1.
 */
final class Adler32Checksum
{
  static long update(long adler, byte[] buf, int index, int length)
  {
    if (buf == null)
      return 1L;
    long s1 = adler & 0xFFFF;
    long s2 = adler >> 16 & 0xFFFF;
    while (length > 0)
    {
      // Runs of at most 5552 bytes, the zlib bound, are summed before both sums are reduced modulo
      // 65521, the largest prime below 65536.
      int i = length < 5552 ? length : 5552;
      length -= i;
      while (i >= 16)
      {
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        s1 += (buf[(index++)] & 0xFF);
        s2 += s1;
        i -= 16;
      }
      if (i != 0)
        do
        {
          s1 += (buf[(index++)] & 0xFF);
          s2 += s1;
        }
        while (--i != 0);
      s1 %= 65521L;
      s2 %= 65521L;
    }
    // From adler 1, the single byte 97 gives s1 98 and s2 98, so 0x00620062.
    return s2 << 16 | s1;
  }
}
