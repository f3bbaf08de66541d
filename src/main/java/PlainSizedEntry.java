/*
 * A Block with no data of its own; Block reads everything.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class PlainSizedEntry
  extends Block
{
  PlainSizedEntry(DataInputStream stream, int tag)
    throws IOException
  {
    super(stream, tag);
  }
}
