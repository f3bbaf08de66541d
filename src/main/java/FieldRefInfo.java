import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a symbolic reference to a field referred to by the classfile. 
 * <p>
 * MemberRefInfo and all derived classes consist of a pair of indexes:
 * firstly, a classIndex which refers to a ClassInfo entry in the 
 * constant pool, and secondly, 
 * a nameAndTypeIndex which refers to a NameAndTypeInfo in the 
 * constant pool, identifying the name and descriptor of the field.
 */
public final class FieldRefInfo extends MemberRefInfo {
  //-----------------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------------

  /** Tag identifying an entry of a field referred in the classfile. */
  public final static int TAG = 9;

  //-----------------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------------

  /** Creates a FieldRefInfo object to represent a symbolic reference to a 
     *  field referred to by the classfile. 
     */
  FieldRefInfo(DataInputStream is) throws IOException {
    super(is);
  }

  /** Creates a FieldRefInfo object to represent a symbolic reference to a 
     *  field referred to by the classfile. 
     * @param classIndex classIndex which refers to a ClassInfo entry in the constant 
     *                   pool of a classfile.
     * @param nameAndTypeIndex Constant pool index of a valid NameAndTypeInfo entry, 
     *                         identifying the name and descriptor for the referred field.
     */
  FieldRefInfo(int classIndex, int nameAndTypeIndex) {
    // Both indexes must point to existing ClassInfo and NameAndTypeInfo entries; no check is made
    // here.
    super(classIndex, nameAndTypeIndex);
  }

  //-----------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------

  /** Returns the tag type of this ConstantPoolEntry.
     *  @return int tag
     */
  public final int getTag() {
    // Tag 9 separates field refs from method refs with equal indexes in MemberRefInfo.equals.
    return TAG;
  }

  /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
  public final String toString() {
    // Writing and hashing come from MemberRefInfo; only the tag differs.
    return "FieldRef_Info: class=" + getClassIndex() + " , nameAndType=" + getNameAndTypeIndex();
  }
}
