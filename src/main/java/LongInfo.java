import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a 8 byte <tt>long</tt> (64 bit integer) constant.
 */
public final class LongInfo extends ConstantPoolEntry {
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    /** Tag identifying a long (64 bit integer) entry. */
    public final static int TAG = 5;

    //-----------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------

    /** Value of the long (64 bit integer). */
    private long value;

    /** Hash code for this object (calculated when the value is set). */
    private int hashValue;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------


    /** Creates a LongInfo object to represent a 8 byte long type entry.
     */
    LongInfo(DataInputStream is) throws IOException {
        // Read value.
        value = is.readLong();

        // Generate hash code.
        hashValue = (getClass().hashCode() * 31) ^ ((int)value * 37) ^ ((int)(value >>> 32) * 41);
    }


    /** Creates a LongInfo object to represent a 8 byte long type entry.
     *  @param value The constant value of the long.
     */
    LongInfo(long value) {
        // Store value.
        this.value = value;

        // Generate hash code.
        hashValue = (getClass().hashCode() * 31) ^ ((int)this.value * 37) ^ ((int)(this.value >>> 32) * 41);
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
     *  @return long the value of this ConstantPoolEntry.
     */
    public final long getValue() {
        return value;
    }


    /** Sets the value of this ConstantPoolEntry.
     *  @param value the value of this ConstantPoolEntry.
     */
    public final void setValue(long value) {
        this.value = value;
        hashValue = (getClass().hashCode() * 31) ^ ((int)this.value * 37) ^ ((int)(this.value >>> 32) * 41);
    }


    /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
    public final void write(DataOutputStream os) throws IOException {
        os.writeByte(TAG);
        // A tag byte then 8 big-endian bytes.
        os.writeLong(value);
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
        } else if (!(o instanceof LongInfo)) {
            return false;
        } else {
            // Entries are equal by value; the tag check in the superclass is not used here.
            return (value == ((LongInfo)o).value);
        }
    }


    /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
    public final String toString() {
        return "Long_Info: " + value;
    }
}
