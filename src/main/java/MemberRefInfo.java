import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An abstract class representing a symbolic reference to a field, method 
 * or constructor referred to by the classfile.
 * <p>
 * MemberRefInfo and all derived classes consist of a pair of indexes:
 * firstly, a classIndex which refers to a ClassInfo entry in the 
 * constant pool, and secondly, 
 * a nameAndTypeIndex which refers to a NameAndTypeInfo in the 
 * constant pool, identifying the name and descriptor of the field, method or constructor.
 */
abstract class MemberRefInfo extends ConstantPoolEntry {
    //-----------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------

    /** ClassIndex refers to a ClassInfo entry in the constant pool. */
    private final int classIndex;

    /** nameAndTypeIndex refers to a NameAndTypeInfo in the constant pool,
     *  identifying the name and descriptor of the field, method or constructor.
     */
    private final int nameAndTypeIndex;

    /** Hash code for this object (calculated when the object is created). */
    private final int hashValue;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    /** Creates a MemberRefInfo object to represent a symbolic reference
     *  to a field, method or constructor.
     */
    MemberRefInfo(DataInputStream is) throws IOException {
        // Read indexes to constant pool entries.
        classIndex = is.readUnsignedShort();
        // classIndex is read before nameAndTypeIndex, matching the write order below.
        nameAndTypeIndex = is.readUnsignedShort();

        // Generate hash code.
        hashValue = (getClass().hashCode() * 31) ^ (classIndex * 37) ^ (nameAndTypeIndex * 41);
    }


    /** Creates a MemberRefInfo object to represent a symbolic reference
     *  to a field, method or constructor.
     *  @param classIndex classIndex which refers to a ClassInfo entry in the constant pool of this classfile.
     *  @param nameAndTypeIndex Constant pool index of a valid NameAndTypeInfo entry, identifying the name
     *                          and descriptor for the referred field, method or constructor.
     */
    MemberRefInfo(int classIndex, int nameAndTypeIndex) {
        // Store indexes to constant pool entries.
        this.classIndex = classIndex;
        this.nameAndTypeIndex = nameAndTypeIndex;

        // Generate hash code.
        hashValue = (getClass().hashCode() * 31) ^ (classIndex * 37) ^ (nameAndTypeIndex * 41);
    }


    //-----------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------

    /** Returns the classIndex.
     *  @return int classIndex.
     */
    public final int getClassIndex() {
        return classIndex;
    }


    /** Returns the nameAndTypeIndex.
     *  @return int nameAndTypeIndex.
     */
    public final int getNameAndTypeIndex() {
        return nameAndTypeIndex;
    }


    /** Writes the constant pool entry to a stream.
     *  @param os the output stream, where to write the constant pool entry.
     */
    public final void write(DataOutputStream os) throws IOException {
        // The tag comes from the subclass, so one write method serves every member ref kind.
        os.writeByte(getTag());
        os.writeShort(classIndex);
        os.writeShort(nameAndTypeIndex);
    }


    /** Returns a hash code value for the object.
     *  @return int the calculated hash code for the object.
     */
    public int hashCode() {
        return hashValue;
    }


    /** Indicate whether some other object is "equal to" this one.
     *  @return boolean true or false as the result of the comparison.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MemberRefInfo)) {
            return false;
        } else if (getTag() != ((MemberRefInfo)o).getTag()) {
            return false;
        } else {
            return classIndex == ((MemberRefInfo)o).classIndex &&
                    nameAndTypeIndex == ((MemberRefInfo)o).nameAndTypeIndex;
        }
    }
}
