import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a 8 byte <tt>double</tt> (64 bit double precision floating-point)
 * constant. 
 */
public final class DoubleInfo extends ConstantPoolEntry {
  //-----------------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------------

  /** Tag identifying a 8 byte double type entry. */
  public final static int TAG = 6;

  //-----------------------------------------------------------------------
  // Variables
  //-----------------------------------------------------------------------

  /** Value of the double (64 bit double precision floating-point). */
  private double value;

  /** Hash code for this object (calculated when the value is set). */
  private int hashValue;

  //-----------------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------------

  /** Creates a DoubleInfo object to represent a 8 byte double type entry.
     */
  DoubleInfo(DataInputStream is) throws IOException {
    // Read value.
    value = is.readDouble();
    // Generate hash code.
    long l = Double.doubleToLongBits(value);
    // The hash mixes the high and low 32 bits of the IEEE bit pattern.
    hashValue = (getClass().hashCode() * 31) ^ ((int)l * 37) ^ ((int)(l >>> 32) * 41); 
  }

  /** Creates a DoubleInfo object to represent a 8 byte double type entry.
     * @param value The constant value of the double.
     */
  DoubleInfo(double value) {
    // Store value.
    this.value = value;
    // Generate hash code.
    long l = Double.doubleToLongBits(this.value);
    hashValue = (getClass().hashCode() * 31) ^ ((int)l * 37) ^ ((int)(l >>> 32) * 41); 
  }

  //-----------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------

  /** Returns the tag type of this ConstantPoolEntry.
     *  @return int tag
     */
  public final int getTag() {
    return TAG;
  }

  /** Returns the value of this ConstantPoolEntry.
     *  @return the value of this ConstantPoolEntry.
     */
  public final double getValue() {
    return value;
  }

  /** Sets the value of this DoubleInfo.
     *  @param value the value of this DoubleInfo.
     */
  public final void setValue(double value) {
    this.value = value;
    long l = Double.doubleToLongBits(this.value);
    hashValue = (getClass().hashCode() * 31) ^ ((int)l * 37) ^ ((int)(l >>> 32) * 41); 
  }

  /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
  public final void write(DataOutputStream os) throws IOException {
    os.writeByte(TAG);
    // A tag byte followed by 8 big-endian bytes. In the pool, a double occupies two slots.
    os.writeDouble(value);
  }

  /** Returns a hash code value for the object.
     *  @return int the calculated hash code for the object.
     */
  public final int hashCode() {
    return hashValue;
  }

  /** Indicate whether some other object is "equal to" this one.
     *  @return boolean true or false as the result of the comparison.
     */
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    } else if (!(o instanceof DoubleInfo)) {
      return false;
    } else {
      // The bit patterns are compared, as the hash is, so NaN matches NaN and 0.0 differs from -0.0.
      return (Double.doubleToLongBits(value) == Double.doubleToLongBits(((DoubleInfo)o).value));
    }
  }

  /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
  public final String toString() {
    return "Double_Info: " + value;
  }
}
