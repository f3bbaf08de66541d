import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/* An entry in the constant pool of a class file. A NameAndTypeInfo
 * entry represents a field or even a method descriptor reference,
 * which may still need to be resolved.
 */
public final class NameAndTypeInfo extends ConstantPoolEntry {
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    /** Tag identifying a field or even a method descriptor reference */
    public final static int TAG = 12;

    //-----------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------

    /** Constant pool index of valid UTF8Info representing
     *  the simple name of the field or even the method descriptor
     */
    private final int nameIndex;

    /** Constant pool index of valid UTF8Info representing
     *  the field or even method descriptor
     */
    private final int descriptorIndex;

    /** Hash code for this object (calculated when the object is created). */
    private final int hashValue;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    /** Creates a NameAndTypeInfo object to represent a field or even a method descriptor reference.
     */
    NameAndTypeInfo(DataInputStream is) throws IOException {
        // Read data.
        nameIndex = is.readUnsignedShort();
        // Name comes first, then descriptor, the same order write uses; swapping them changes both
        // the output and the hash.
        descriptorIndex = is.readUnsignedShort();

        // Generate hash code.
        hashValue = (getClass().hashCode() * 31) ^ (nameIndex * 37) ^ (descriptorIndex * 41);
    }


    /** Creates a NameAndTypeInfo object to represent a field or even a method descriptor reference.
     *  @param nameIndex Constant pool index of valid UTF8Info representing
     *                   the simple name of the field or even the method descriptor.
     *  @param descriptorIndex Constant pool index of valid UTF8Info representing the field or even method descriptor.
     */
    NameAndTypeInfo(int nameIndex, int descriptorIndex) {
        // Store data.
        this.nameIndex = nameIndex;
        // Both must be pool indexes of UTF8 entries; nothing here validates them.
        this.descriptorIndex = descriptorIndex;

        // Generate hash code.
        hashValue = (getClass().hashCode() * 31) ^ (this.nameIndex * 37) ^ (this.descriptorIndex * 41);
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


    /** Returns the descriptorIndex.
     *  @return int descriptorIndex.
     */
    public final int getDescriptorIndex() {
        return descriptorIndex;
    }


    /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
    public final void write(DataOutputStream os) throws IOException {
        os.writeByte(TAG);
        os.writeShort(nameIndex);
        // Five bytes in all: the tag, then the two indexes in the same order they are read.
        os.writeShort(descriptorIndex);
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
        } else if (!(o instanceof NameAndTypeInfo)) {
            return false;
        } else {
            // Equal only when both indexes match, so a name with two descriptors gives two
            // entries.
            return nameIndex == ((NameAndTypeInfo)o).nameIndex &&
                    descriptorIndex == ((NameAndTypeInfo)o).descriptorIndex;
        }
    }


    /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
    public final String toString() {
        // The string lists descriptor before name, the reverse of the byte order.
        return "NameAndType_Info: descriptor=" + descriptorIndex + " , name=" + nameIndex;
    }
}
