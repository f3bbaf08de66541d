/*
 * Encodes a MIDP Image as PNG bytes in memory. encodeRgba turns each pixel row into RGBA bytes
 * with a leading filter byte per scanline, then writePngStream writes the signature, header, one
 * IDAT chunk and fixed closing bytes, leaving zero placeholders where CRCs belong. Level 0 emits
 * deflate stored blocks directly; other levels use ZlibCompressor. writeChunkCrc then patches the
 * placeholders, using the static chunkOffset that writePngStream leaves behind.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngEncoder
{
  private static int chunkOffset;
  private static byte[] signature = { -119, 80, 78, 71, 13, 10, 26, 10 };
  private static byte[] transparencyChunk;
  private static byte[] endChunk;
  private static int[] crcTable;

  public static byte[] encodePng(Image image, int level)
  {
    // The level argument is not forwarded; level 9 is always used, so the ZlibCompressor path
    // runs.
    return encodeRgba(image, 9);
  }

  private static byte[] encodeRgba(Image image, int level)
  {
    try
    {
      int width = image.getWidth(); int height = image.getHeight();
      // One filter byte plus four bytes per pixel for each row; a 2x1 image needs 1*(1+8) = 9
      // bytes.
      byte[] rawData = new byte[height * (1 + (width << 2))];
      int pos = 0;
      int[] row = new int[width];
      for (int y = 0; y < height; y++)
      {
        image.getRGB(row, 0, width, 0, y, width, 1);
        for (int x = 0; x < row.length; x++)
        {
          int pixel;
          int alpha = (pixel = row[x]) >> 24; int red = pixel >> 16 & 0xFF; int green = pixel >> 8 & 0xFF; int blue = pixel & 0xFF;
          // each scanline starts with a filter type byte
          if (x % width == 0)
            pos++;
          // The skip above happens only at x == 0, because x stays below width; the skipped byte
          // keeps its zero from allocation, PNG filter type None. In a 2x1 image pixel 0 fills
          // bytes 1..4 and pixel 1 fills 5..8.
          rawData[pos] = ((byte)red);
          rawData[(pos + 1)] = ((byte)green);
          rawData[(pos + 2)] = ((byte)blue);
          rawData[(pos + 3)] = ((byte)alpha);
          pos += 4;
        }
      }
      System.gc();
      byte[] pixels = rawData;
      System.gc();
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream dataStream;
      writePngStream(dataStream = new DataOutputStream(byteStream), width, height, pixels, null, false, 0, level);
      byte[] png;
      // Offset 8 is the header chunk right after the 8-byte signature, and 33 is IDAT: 8 + 25
      // header bytes (length, type, 13 data bytes, CRC).
      writeChunkCrc(png = byteStream.toByteArray(), 8);
      writeChunkCrc(png, 33);
      writeChunkCrc(png, chunkOffset);
      System.gc();
      return png;
    }
    catch (IOException e)
    {
      // On IOException the stack trace is printed and null is returned.
      e.printStackTrace();
    }
    return null;
  }

  // Computes the CRC-32 of the chunk starting at offset and stores it after the chunk data
  private static void writeChunkCrc(byte[] data, int offset)
  {
    // The CRC covers the 4 type bytes plus length data bytes and lands after them; for the header
    // at 8 with length 13 it covers 17 bytes from 12 and is stored at 29.
    int length = (data[offset] & 0xFF) << 24 | (data[(offset + 1)] & 0xFF) << 16 | (data[(offset + 2)] & 0xFF) << 8 | data[(offset + 3)] & 0xFF;
    int count = 4 + length;
    int start = offset + 4;
    int crc = -1;
    // The lookup table, using the reflected CRC-32 polynomial 0xEDB88320, is built on the first
    // call and reused afterwards.
    if (crcTable == null)
    {
      crcTable = new int[256];
      for (int n = 0; n < 256; n++)
      {
        int value = n;
        for (int bit = 0; bit < 8; bit++)
          if ((value & 0x1) == 1)
            value = 0xEDB88320 ^ value >>> 1;
          else
            value >>>= 1;
        crcTable[n] = value;
      }
    }
    for (int n = start; n < count + start; n++)
      crc = crcTable[((crc ^ data[n]) & 0xFF)] ^ crc >>> 8;
    crc ^= -1;
    int crcPos = offset + 8 + length;
    data[crcPos] = ((byte)(crc >> 24));
    data[(crcPos + 1)] = ((byte)(crc >> 16 & 0xFF));
    data[(crcPos + 2)] = ((byte)(crc >> 8 & 0xFF));
    data[(crcPos + 3)] = ((byte)crc);
  }

  private static void writePngStream(DataOutputStream stream, int width, int height, byte[] pixels, byte[] auxData, boolean auxFlag, int auxValue, int level)
    throws IOException
  {
    chunkOffset = 0;
    stream.write(signature);
    chunkOffset += signature.length;
    // IHDR chunk, CRC is filled in afterwards
    stream.writeInt(13);
    stream.writeInt(1229472850);
    stream.writeInt(width);
    stream.writeInt(height);
    // Bit depth 8, colour type 6 (RGBA), then zero compression, filter and interlace methods; the
    // writeInt(0) after them is the CRC placeholder.
    stream.writeByte(8);
    stream.writeByte(6);
    stream.writeByte(0);
    stream.writeByte(0);
    stream.writeByte(0);
    stream.writeInt(0);
    chunkOffset += 25;
    if (level == 0)
    {
      // uncompressed deflate blocks
      int remaining = pixels.length; int index = 0;
      byte[] buf = pixels;
      // The same Adler-32 as Adler32Checksum.update from 1, computed inline over all pixel bytes.
      long s1 = 1L;
      long checksum;
      if (buf != null)
      {
        long s2 = 0L;
        while (remaining > 0)
        {
          int k = remaining < 5552 ? remaining : 5552;
          remaining -= k;
          while (k >= 16)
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
            k -= 16;
          }
          if (k != 0)
            do
            {
              s1 += (buf[(index++)] & 0xFF);
              s2 += s1;
            }
            while (--k != 0);
          s1 %= 65521L;
          s2 %= 65521L;
        }
        checksum = s2 << 16 | s1;
      }
      else
      {
        checksum = 1L;
      }
      int adler = (int)checksum;
      byte[] blockHeader = new byte[5];
      blockHeader[1] = -6;
      blockHeader[2] = 126;
      blockHeader[3] = 5;
      blockHeader[4] = -127;
      byte[] data = pixels;
      int length = pixels.length;
      int blockCount;
      // Stored blocks hold at most 32506 bytes, so blockCount rounds up: 65012 bytes make 2
      // blocks, 65013 make 3.
      if (data.length % 32506 == 0)
        blockCount = length / 32506;
      else
        blockCount = length / 32506 + 1;
      // IDAT length is the pixel bytes plus 6 and a 5-byte header per block; for 65012 bytes that
      // is 65012 + 6 + 10 = 65028.
      stream.writeInt(length + 6 + blockCount * 5);
      stream.writeInt(1229209940);
      // zlib header
      stream.writeShort(30938);
      for (int block = 0; block < blockCount; block++)
      {
        int start = block * 32506;
        int size;
        // A full block gets header byte 0; a shorter remainder gets 1, marking the final block.
        if ((size = length - start) >= 32506)
        {
          size = 32506;
          blockHeader[0] = 0;
        }
        else
        {
          blockHeader[0] = 1;
        }
        // The header carries the block size as two little-endian bytes followed by their one's
        // complement.
        int low = size & 0xFF;
        int high = size >>> 8;
        blockHeader[1] = ((byte)low);
        blockHeader[2] = ((byte)high);
        blockHeader[3] = ((byte)(low ^ 0xFF));
        blockHeader[4] = ((byte)(high ^ 0xFF));
        stream.write(blockHeader);
        stream.write(data, start, size);
      }
      stream.write(adler);
    }
    else
    {
      // ZlibCompressor's output is written whole as the IDAT data, so its length is the chunk
      // length.
      byte[] compressed = ZlibCompressor.compress(pixels, level);
      int length = compressed.length;
      stream.writeInt(length);
      stream.writeInt(1229209940);
      stream.write(compressed, 0, length);
    }
    // Zero placeholder for the IDAT CRC, followed by the fixed closing bytes.
    stream.writeInt(0);
    stream.write(endChunk);
  }

  static
  {
    byte[] chunk = new byte[13];
    chunk[3] = 1;
    chunk[4] = 116;
    chunk[5] = 82;
    chunk[6] = 78;
    chunk[7] = 83;
    chunk[9] = 64;
    chunk[10] = -26;
    chunk[11] = -40;
    chunk[12] = 102;
    transparencyChunk = chunk;
    chunk = new byte[12];
    chunk[4] = 73;
    chunk[5] = 69;
    chunk[6] = 78;
    chunk[7] = 68;
    chunk[8] = -82;
    chunk[9] = 66;
    chunk[10] = 96;
    chunk[11] = -126;
    endChunk = chunk;
  }
}
