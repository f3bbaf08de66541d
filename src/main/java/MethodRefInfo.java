import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a symbolic reference to a method or constructor referred to by the classfile. 
 * <p>
 * MemberRefInfo and all derived classes consist of a pair of indexes:
 * firstly, a classIndex which refers to a ClassInfo entry in the 
 * constant pool, and secondly, 
 * a nameAndTypeIndex which refers to a NameAndTypeInfo in the 
 * constant pool, identifying the name and descriptor of the method or constructor.
 */
public class MethodRefInfo extends MemberRefInfo {
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    /** Tag identifying an entry of a method or constructor referred in the classfile. */
    public final static int TAG = 10;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    /** Creates a MethodRefInfo object to represent a symbolic reference to a
     *  method or constructor referred to by the classfile. 
     */
    MethodRefInfo(DataInputStream is) throws IOException {
        super(is);
    }


    /** Creates a MethodRefInfo object to represent a symbolic reference to a
     *  method or constructor referred to by the classfile. 
     * @param classIndex classIndex which refers to a ClassInfo entry in the constant pool
     *                   of a classfile.
     * @param nameAndTypeIndex Constant pool index of a valid NameAndTypeInfo entry, identifying 
     *                         the name and descriptor for the referred method or constructor.
     */
    MethodRefInfo(int classIndex, int nameAndTypeIndex) {
        super(classIndex, nameAndTypeIndex);
    }

    //-----------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------

    /** Returns the tag type of this ConstantPoolEntry.
     *  @return int tag
     */
    public int getTag() {
        // Subclasses override this tag, and equals and write in MemberRefInfo depend on it.
        return TAG;
    }


    /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
    public String toString() {
        return "MethodRef_Info: class=" + getClassIndex() + " , nameAndType=" + getNameAndTypeIndex();
    }
}
