/*
 * Holds a type byte, a 16-bit unsigned count and one Element. The constructor reads the count,
 * then the element. write emits the type, the count and the element in that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IndexedElementArrayEntry
  extends TaggedItem
{
  private int count;
  private Element[] elements;
  
  IndexedElementArrayEntry(DataInputStream stream, int tag)
    throws IOException
  {
    this.type = tag;
    this.count = stream.readUnsignedShort();
    this.elements = new Element[1];
    this.elements[0] = Element.read(stream);
  }
  
  final void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeByte(this.type);
    stream.writeShort(this.count);
    this.elements[0].write(stream);
  }
}
