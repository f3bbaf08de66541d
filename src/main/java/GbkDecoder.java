/*
 * Turns a byte range into chars: bytes below 0x80 are copied straight across, and each pair with a
 * high first byte is looked up in a table of two bytes per char, read once from a resource.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GbkDecoder {

	private static byte[] table;

	public static int decode(byte src[], int ssize, int slen, char dst[], int dsize) {
		if (table == null) {
			try {
				InputStream input = "".getClass().getResourceAsStream("/chen/GBK");
				// Read to the end, since available() and one read may give less than the whole table.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = input.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				table = out.toByteArray();
				input.close();
			} catch (IOException e) {

			}
		}
		int i = ssize;
		for (int j = ssize + slen; i < j;) {
			int k = src[i++] & 0xff;
			if ((k & 0x80) == 0) {
				dst[dsize++] = (char) k;
			} else {
				// A lone lead byte at the end of the range is left unread, so the return value
				// does not count it.
				if (j <= i) {
					i--;
					break;
				}
				int l = (k << 9 | (src[i++] & 0xff) << 1) - 0x10000;
				dst[dsize++] = (char) ((table[l] & 0xff) << 8 | table[l + 1] & 0xff);
			}
		}

		dst[dst.length - 1] = (char) dsize;
		return i - ssize;
	}
}
