import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a 4 byte <tt>int</tt> type constant.
 */
public final class IntegerInfo extends ConstantPoolEntry {
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    /** Tag identifying a 4 byte int type */
    public final static int TAG = 3;

    //-----------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------

    /** Value of the integer. */
    private int value;

    /** Hash code for this object (calculated when the value is set). */
    private int hashValue;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    /** Creates an IntegerInfo object to represent a 4 byte int type entry.
     */
    IntegerInfo(DataInputStream is) throws IOException {
        // Read value.
        value = is.readInt();

        //Generate hash code.
        hashValue = getClass().hashCode() * 31 ^ value * 37;
    }


    /** Creates an IntegerInfo object to represent a 4 byte int type entry.
     *  @param value The constant value of the integer.
     */
    IntegerInfo(int value) {
        // Store value.
        this.value = value;

        //Generate hash code.
        hashValue = getClass().hashCode() * 31 ^ this.value * 37;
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

    /** Returns the value of this int type entry.
     *  @return the value of this int type entry.
     */
    public final int getValue() {
        return value;
    }

    /** Sets the value of this int type entry.
     *  @param value the value of this int type entry.
     */
    public final void setValue(int value) {
        this.value = value;
        hashValue = getClass().hashCode() * 31 ^ this.value * 37;
    }


    /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
    public final void write(DataOutputStream os) throws IOException {
        os.writeByte(TAG);
        // A tag byte then 4 big-endian bytes.
        os.writeInt(value);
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
        } else if (!(o instanceof IntegerInfo)) {
            return false;
        } else {
            // Entries are equal by value alone, which lets the same int constant be shared.
            return (value == ((IntegerInfo)o).value);
        }
    }


    /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
    public final String toString() {
        return "Integer_Info: " + value;
    }
}
