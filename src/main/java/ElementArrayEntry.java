/*
 * Pairs a type byte with a single Element, which Element.read parses from the stream; write emits
 * the type byte first, then the element.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ElementArrayEntry
  extends TaggedItem
{
  private Element[] elements;
  
  ElementArrayEntry(DataInputStream stream, int tag)
    throws IOException
  {
    this.type = tag;
    this.elements = new Element[1];
    this.elements[0] = Element.read(stream);
  }
  
  final void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeByte(this.type);
    this.elements[0].write(stream);
  }
}
