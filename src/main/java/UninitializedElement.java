/*
 * Element for tag 8: a 16-bit unsigned value follows the tag, and write puts back the tag byte,
 * then that value as a short.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class UninitializedElement
  extends Element
{
  private int value;
  
  UninitializedElement(DataInputStream stream, int tag)
    throws IOException
  {
    this.tag = tag;
    this.value = stream.readUnsignedShort();
  }
  
  public final void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeByte(this.tag);
    stream.writeShort(this.value);
  }
}
