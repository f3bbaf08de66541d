/*
 * Extends a Block with size unsigned bytes, read after the Block part and written back in the same
 * order; writeByte returns each 0 to 255 value unchanged.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteArrayEntry
  extends Block
{
  /**
   * Field initializers run after super() returns, so this uses the size seen then.
   */
  private int[] values = new int[this.size];
  
  ByteArrayEntry(DataInputStream stream, int tag)
    throws IOException
  {
    super(stream, tag);
    for (int idx = 0; idx < this.size; idx++) {
    	this.values[idx] = stream.readUnsignedByte();
    }
  }
  
  public final void write(DataOutputStream stream)
    throws IOException
  {
    super.write(stream);
    for (int idx = 0; idx < this.size; idx++) {
    	stream.writeByte(this.values[idx]);
    }
  }
}
