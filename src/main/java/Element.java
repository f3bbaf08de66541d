import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Element
{
  protected int tag;
  
  /**
   * Tags 0 to 6 carry no payload. Tags 7 and 8 read a 16-bit value. Any other tag returns null
   * without consuming more bytes.
   */
  static Element read(DataInputStream stream)
    throws IOException
  {
	  //Reads in the tag of the element
    int tag = stream.readUnsignedByte();
    switch (tag )
    {
    //These tags are elements that have very simple data
    case 0: 
    	return new SimpleElement(tag );

    case 1: 
    	return new ElementKind1(tag );

    case 2: 
    	return new ElementKind2(tag );

    case 3: 
    	return new ElementKind3(tag );

    case 4: 
    	return new ElementKind4(tag );

    case 5: 
    	return new ElementKind5(tag );
    	
    case 6: 
    	return new ElementKind6(tag );
    //These are indexed meaning they take up some more data but contain an index value within
    case 7: 
    	return new IndexedElement(stream, tag );

    case 8: 
    	return new ExtendedIndexedElement(stream, tag );
    }
    return null;
  }
  
  public void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeByte(this.tag);
  }
}
