import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a class file, representing
 * a symbolic reference to a class or interface.
 */
public final class ClassInfo extends ConstantPoolEntry {
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    /** Tag identifying a class reference. */
    public final static int TAG = 7;

    //-----------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------

    /** Constant pool index of valid UTF8Info identifying the name of the class or interface. */
    private final int nameIndex;

    /** Hash code for this object (calculated when the object is created). */
    private final int hashValue;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    /** Creates a ClassInfo object to represent a class reference.
     */
    ClassInfo(DataInputStream is) throws IOException {
        // Read data.
        nameIndex = is.readUnsignedShort();

        // Generate hash code.
        hashValue = getClass().hashCode() * 31 ^ (nameIndex * 37);
    }


    /** Creates a ClassInfo object to represent a class reference.
     *  @param nameIndex Constant pool index of valid UTF8Info identifying the name of the class or interface.
     */
    ClassInfo(int nameIndex) {
        // Store data.
        this.nameIndex = nameIndex;

        // Generate hash code.
        hashValue = getClass().hashCode() * 31 ^ (this.nameIndex * 37);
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


    /** Returns the nameIndex.
     *  @return int nameIndex.
     */
    public final int getNameIndex() {
        return nameIndex;
    }


    /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
    public final void write(DataOutputStream os) throws IOException {
        // One tag byte then a two-byte index, three bytes in all; indexes above 65535 are
        // truncated.
        os.writeByte(TAG);
        os.writeShort(nameIndex);
    }


    /** Returns a hash code value for the object.
     *  @return int the calculated hash code for the object.
     */
    public final int hashCode() {
        // The hash is fixed at construction because nameIndex is final, so instances are safe as
        // map keys.
        return hashValue;
    }


    /** Indicate whether some other object is "equal to" this one.
     *  @return boolean true or false as the result of the comparison.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof ClassInfo)) {
            return false;
        } else {
            // Equality compares the index only, so two names are equal only if their UTF8 entries
            // were deduplicated into one index.
            return nameIndex == ((ClassInfo)o).nameIndex;
        }
    }


    /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
    public final String toString() {
        return "Class_Info: name=" + nameIndex;
    }
}
