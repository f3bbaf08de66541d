/*
 * Stores one type byte and writes only that byte back.
 */
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteEntry
  extends TaggedItem
{
  ByteEntry(int tag)
  {
    this.type = tag;
  }
   
  final void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeByte(this.type);
  }
}
