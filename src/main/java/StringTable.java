/*
 * Reads a resource whole, decodes it as UTF-8 and splits it at each newline, so index i gives line
 * i.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The program's texts, read from a UTF-8 resource with one line per index.
 */
public final class StringTable {
  private String[] strings;

  public StringTable(String resourceName) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try {
      InputStream input = getClass().getResourceAsStream(resourceName);
      byte[] buffer = new byte[1024];
      int n;
      while ((n = input.read(buffer)) != -1) {
        bytes.write(buffer, 0, n);
      }
      input.close();
    } catch (Exception e) {
      // A read failure is only printed; the table keeps what was read, and with nothing read it
      // holds one empty line.
      e.printStackTrace();
    }
    strings = StringUtil.split(StringUtil.toText(bytes.toByteArray()), "\n");
  }

  public final String getString(int index) {
    return strings[index];
  }

  public final String get(int index) {
    return getString(index);
  }
}
