import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * String, array and text helpers shared by the screens, the editor and the assembler.
 */
public final class StringUtil {

  /** The number of replacements made by the last replaceAll call. */
  public static int replaceCount;

  /**
   * splits a string into separate tokens
   * @param str string to split
   * @param token token to look for
   * @return list of tokens
   */
  public static String[] split(String str, String token) {
    if (str == null)
      return null;
    // An empty string, or a null or empty token, gives the string alone in a one-element array.
    if (str.equals("") || token == null || token.length() == 0)
      return new String[]{str};

    Vector v = new Vector();

    int index = 0;
    int tokenindex = 0;

    tokenindex = str.indexOf(token, 0);
    // Adjacent tokens or tokens at the ends give empty parts, e.g. split("a\n\nb\n", "\n") is
    // {"a", "", "b", ""}.
    while (tokenindex != -1) {
      v.addElement(str.substring(index, tokenindex));
      index = tokenindex + token.length();
      tokenindex = str.indexOf(token, index);
    }
    v.addElement(str.substring(index));
    String[] result = new String[v.size()];
    v.copyInto(result);
    return result;
  }

  /**
   * replaces all occurrences of a substring in a string
   * that means replace 'ch' with 'bs'
   * @param s string
   * @param ch substring to look for
   * @param bs replacement
   * @return the resulting string, or null if any argument is null; the number of replacements
   *         is left in replaceCount
   */
  public static String replaceAll(String s, String ch, String bs) {
    if (s == null || ch == null || bs == null)
      return null;

    StringBuffer b = new StringBuffer();
    int i = 0;
    replaceCount = 0;
    // An empty ch would match at index 0 forever and never advance, so ch must not be empty.
    while ((i = s.indexOf(ch)) != -1) {
      // bs goes to the result, not back into s, so replacing "a" with "aa" still ends.
      b.append(s.substring(0, i));
      b.append(bs);
      s = s.substring(i + ch.length());
      replaceCount++;
    }
    b.append(s);
    return b.toString();
  }

  /**
   * Returns the index of the first element equal to value, or -1.
   */
  public static int indexOf(int[] array, int value) {
    for (int i = 0; i < array.length; i++)
      if (array[i] == value)
        return i;
    return -1;
  }

  public static int findIndex(int[] array, int value) {
    return indexOf(array, value);
  }

  public static String removeCharAt(String s, int index) {
    // index must be 0..length-1, e.g. ("abc", 1) gives "ac".
    return s.substring(0, index) + s.substring(index + 1);
  }

  /**
   * Decodes bytes in the given charset, or in the platform's default one if that charset is not
   * supported.
   */
  public static String decodeText(byte[] data, String encoding) {
    try {
      return new String(data, encoding);
    } catch (UnsupportedEncodingException e) {
      return new String(data);
    }
  }

  /**
   * Decodes UTF-8 text such as a resource entry; null gives "".
   */
  public static String toText(byte[] data) {
    return data == null ? "" : decodeText(data, "UTF-8");
  }

  public static byte[] toBytes(String text) {
    try {
      return text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      return text.getBytes();
    }
  }

  /**
   * Formats a byte count with the given number of decimals in B, KB, MB or GB, e.g. 1536 with 2
   * decimals gives "1.50 KB".
   */
  public static String formatSize(long bytes, int decimals) {
    String[] units = { "B", "KB", "MB", "GB" };
    long unit = 1;
    int u = 0;
    // Stops at GB, so larger counts stay in GB.
    while (u < units.length - 1 && bytes >= unit * 1024) {
      unit *= 1024;
      u++;
    }
    long scale = 1;
    for (int i = 0; i < decimals; i++)
      scale *= 10;
    // Adding half a unit rounds to the nearest value. 1536 with 2 decimals gives (153600 + 512) /
    // 1024 = 150.
    long scaled = (bytes * scale + unit / 2) / unit;
    // Adding scale pads the remainder with zeros. A remainder of 50 gives "150" with tail "50",
    // and a remainder of 5 would give "05".
    String fraction = String.valueOf(scale + scaled % scale).substring(1);
    return (scaled / scale) + (decimals > 0 ? "." + fraction : "") + " " + units[u];
  }

  /**
   * Formats a time in milliseconds as "yyyy-mm-dd hh:mm" in the phone's time zone.
   */
  public static String formatDate(long millis) {
    Calendar c = Calendar.getInstance();
    c.setTime(new Date(millis));
    // Calendar.MONTH counts from 0, hence the + 1.
    return c.get(Calendar.YEAR) + "-" + twoDigits(c.get(Calendar.MONTH) + 1) + "-" + twoDigits(c.get(Calendar.DAY_OF_MONTH))
        + " " + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
  }

  private static String twoDigits(int value) {
    return value < 10 ? "0" + value : String.valueOf(value);
  }

  /**
   * True when the class bytes read from the stream hold the text, in any of the class's names,
   * descriptors or strings; an empty text matches every class.
   */
  public static boolean matches(DataInputStream in, String text) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) != -1)
      bytes.write(buffer, 0, n);
    // The whole file is read into memory and decoded. The stream is left for the caller to close.
    return decodeText(bytes.toByteArray(), "UTF-8").indexOf(text) >= 0;
  }
}
