/*
 * Each test builds its input in memory, runs one helper and checks the result against the standard
 * library or a value counted by hand. The tests share no setup, but the text test reads
 * StringUtil's static replaceCount straight after replaceAll.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * The zip reader, the zlib compressor and the stream and key helpers beneath the file jobs.
 */
public class StreamsTest {

	/**
	 * Drains the current entry through a 7-byte buffer, so reads end partway through the buffer
	 * and only -1 stops the loop.
	 */
	private static byte[] readEntry(ArchiveReader reader) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[7];
		for (int n; (n = reader.read(buffer, 0, buffer.length)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void archiveReaderGivesStoredAndDeflatedEntriesAndSkipsUnreadOnes() throws Exception {
		byte[] text = "hello, hello, hello".getBytes("UTF-8");
		byte[] noise = new byte[70000];
		// Random bytes barely compress, and the fixed seed makes every run build the same archive.
		new Random(1).nextBytes(noise);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("dir/"));
		// This entry is never read, so next() must pass over its compressed bytes to reach the
		// following header.
		out.putNextEntry(new ZipEntry("dir/skipped.bin"));
		out.write(noise);
		out.putNextEntry(new ZipEntry("dir/deflated.txt"));
		out.write(text);
		// ZipOutputStream needs the size and CRC of a stored entry before putNextEntry, because it
		// writes them into the local header.
		ZipEntry stored = new ZipEntry("stored.bin");
		stored.setMethod(ZipEntry.STORED);
		stored.setSize(noise.length);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(noise);
		stored.setCrc(crc.getValue());
		out.putNextEntry(stored);
		out.write(noise);
		out.close();

		ArchiveReader reader = new ArchiveReader(new PrefetchInputStream(new ByteArrayInputStream(zip.toByteArray())));
		assertEquals("dir/", reader.next().toString());
		assertEquals("dir/skipped.bin", reader.next().name);
		assertEquals("dir/deflated.txt", reader.next().name);
		assertArrayEquals(text, readEntry(reader));
		assertEquals("stored.bin", reader.next().name);
		assertArrayEquals(noise, readEntry(reader));
		// Null after the last entry marks the end of the archive.
		assertNull(reader.next());
	}

	@Test
	public void zlibCompressorMakesACompleteZlibStream() throws Exception {
		byte[] data = new byte[300000];
		for (int i = 0; i < data.length; i++) {
			// In each 251-byte period, 200 zeros are followed by 51 varying bytes, which gives
			// long runs mixed with less regular data.
			data[i] = (byte) (i % 251 < 200 ? 0 : i);
		}
		Inflater inflater = new Inflater();
		inflater.setInput(ZlibCompressor.compress(data, 9));
		// The spare byte shows that the stream inflates to exactly data.length bytes, and
		// finished() confirms the zlib trailer was reached.
		byte[] back = new byte[data.length + 1];
		assertEquals(data.length, inflater.inflate(back));
		assertEquals(true, inflater.finished());
		assertArrayEquals(data, java.util.Arrays.copyOf(back, data.length));
	}

	@Test
	public void prefetchStreamCountsEveryByteAtTheEndOfTheSource() throws Exception {
		InputStream in = new PrefetchInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }));
		byte[] buffer = new byte[100];
		assertEquals(4, in.read(buffer, 0, 4));
		// Only 6 bytes remain after the first 4, so this returns 6 although 100 were asked for,
		// and buffer[5] holds the last value, 10.
		assertEquals(6, in.read(buffer, 0, 100));
		assertEquals(10, buffer[5]);
		assertEquals(-1, in.read(buffer, 0, 100));
	}

	@Test
	public void bufferedInputGivesUnsignedBytesThenMinusOne() throws Exception {
		// A one-byte buffer forces a refill for each byte, and 0xCA must come back as 202, not
		// -54.
		InputStream in = new BufferedInput(new ByteArrayInputStream(new byte[] { (byte) 0xCA, 0x7F }), 1);
		assertEquals(0xCA, in.read());
		assertEquals(0x7F, in.read());
		assertEquals(-1, in.read());
	}

	@Test
	public void base64DecoderReadsPaddedAndUnpaddedText() {
		assertArrayEquals("Ma".getBytes(), Base64Decoder.decode("TWE="));
		// Padding is optional: "TWE" decodes like "TWE=", and "TQ" gives one byte.
		assertArrayEquals("Ma".getBytes(), Base64Decoder.decode("TWE"));
		assertArrayEquals("M".getBytes(), Base64Decoder.decode("TQ"));
	}

	@Test
	public void keyMapTurnsDigitsIntoNumbersAndPassesOnlyNavigationKeys() {
		assertEquals(1, KeyMap.toDigit('1'));
		assertEquals(9, KeyMap.toDigit('9'));
		// Of the negative codes, -5 passes through unchanged while -8 becomes 0, as do '*' and
		// '0'.
		assertEquals(-5, KeyMap.toDigit(-5));
		assertEquals(0, KeyMap.toDigit('*'));
		assertEquals(0, KeyMap.toDigit('0'));
		assertEquals(0, KeyMap.toDigit(-8));
	}

	@Test
	public void textHelpersSplitReplaceAndFormat() {
		// The empty field between the two commas is kept.
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtil.split("a,,b", ","));
		assertEquals("x-x-x", StringUtil.replaceAll("a-a-a", "a", "x"));
		assertEquals(3, StringUtil.replaceCount);
		// 1536 is 1.5 × 1024, shown with 2 decimals; 512 is under 1024 and stays in bytes.
		assertEquals("1.50 KB", StringUtil.formatSize(1536, 2));
		assertEquals("512 B", StringUtil.formatSize(512, 0));
		// The first match wins, so the result is 2, not 3.
		assertEquals(2, StringUtil.findIndex(new int[] { 4, 5, 6, 6 }, 6));
	}
}
