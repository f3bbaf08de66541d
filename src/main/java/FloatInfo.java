import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a 4 byte <tt>float</tt> (32 bit single precision floating-point) constant.
 */
public final class FloatInfo extends ConstantPoolEntry {
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    /** Tag identifying a 4 byte float type entry. */
    public final static int TAG = 4;

    //-----------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------

    /** Value of the float type (32 bit single precision floating-point). */
    private float value;

    /** Hash code for this object (calculated when the value is set). */
    private int hashValue;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    /** Creates a FloatInfo object to represent a 4 byte float type entry.
     */
    FloatInfo(DataInputStream is) throws IOException {
        // Read value.
        value = is.readFloat();

        // Generate hash code.
        hashValue = getClass().hashCode() * 31 ^ Float.floatToIntBits(value) * 37;
    }


    /** Creates a FloatInfo object to represent a 4 byte float type entry.
     *  @param value The constant value of the float.
     */
    FloatInfo(float value) {
        // Store value.
        this.value = value;

        // Generate hash code.
        hashValue = getClass().hashCode() * 31 ^ Float.floatToIntBits(this.value) * 37;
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
     *  @return float the value of this ConstantPoolEntry.
     */
    public final float getValue() {
        return value;
    }


    /** Sets the value of this FloatInfo.
     *  @param value the value of this FloatInfo.
     */
    public final void setValue(float value) {
        this.value = value;
        hashValue = getClass().hashCode() * 31 ^ Float.floatToIntBits(this.value) * 37;
    }


    /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
    public final void write(DataOutputStream os) throws IOException {
        os.writeByte(TAG);
        // A tag byte then 4 big-endian IEEE bytes, 5 bytes in all.
        os.writeFloat(value);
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
        } else if (!(o instanceof FloatInfo)) {
            return false;
        } else {
            // The bit patterns are compared, as the hash is, so NaN matches NaN and 0.0 differs from -0.0.
            return (Float.floatToIntBits(value) == Float.floatToIntBits(((FloatInfo)o).value));
        }
    }


    /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
    public final String toString() {
        return "Float_Info: " + value;
    }
}
