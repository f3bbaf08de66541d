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
    	return new IntegerElement(tag );

    case 2: 
    	return new FloatElement(tag );

    case 3: 
    	return new DoubleElement(tag );

    case 4: 
    	return new LongElement(tag );

    case 5: 
    	return new NullElement(tag );
    	
    case 6: 
    	return new UninitializedThisElement(tag );
    //These also carry a 16-bit value: a constant pool index (7) or a code offset (8)
    case 7: 
    	return new IndexedElement(stream, tag );

    case 8: 
    	return new UninitializedElement(stream, tag );
    }
    return null;
  }
  
  public void write(DataOutputStream stream)
    throws IOException
  {
    stream.writeByte(this.tag);
  }
}
