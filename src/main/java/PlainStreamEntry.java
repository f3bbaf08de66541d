/*
 * A ShortItem with nothing added; the constructor only forwards the stream and tag.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class PlainStreamEntry
  extends ShortItem
{
  PlainStreamEntry(DataInputStream stream, int tag)
    throws IOException
  {
    super(stream, tag);
  }
}
