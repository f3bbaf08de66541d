import java.io.DataInputStream;
import java.io.IOException;

/**
 * An entry in the constant pool of a classfile, representing
 * a symbolic reference to an interface method referred to by the classfile. 
 * <p>
 * MemberRefInfo and all derived classes consist of a pair of indexes:
 * firstly, a classIndex which refers to a ClassInfo entry in the 
 * constant pool, and secondly, 
 * a nameAndTypeIndex which refers to a NameAndTypeInfo in the 
 * constant pool, identifying the name and descriptor of the interface method.
 */
public final class InterfaceMethodRefInfo extends MethodRefInfo {
  //-----------------------------------------------------------------------
  // Constants
  //-----------------------------------------------------------------------

  /** Tag identifying an entry of an interface method referred in the classfile. */
  public final static int TAG = 11;

  //-----------------------------------------------------------------------
  // Constructors
  //-----------------------------------------------------------------------

  /** Creates an InterfaceMethodRefInfo object to represent a symbolic reference to an
     *  interface method referred to by the classfile. 
     */
  InterfaceMethodRefInfo(DataInputStream is) throws IOException {
    super(is);
  }

  /** Creates an InterfaceMethodRefInfo object to represent a symbolic reference to an
     *  interface method referred to by the classfile. 
     * @param classIndex classIndex which refers to a ClassInfo entry in the constant pool 
     *                   of a classfile.
     * @param nameAndTypeIndex Constant pool index of a valid NameAndTypeInfo entry, identifying 
     *                         the name and descriptor for the referred interface method.
     */
  InterfaceMethodRefInfo(int classIndex, int nameAndTypeIndex) {
    // Tag 11 makes this unequal to a MethodRefInfo with the same indexes, even though it
    // subclasses it.
    super(classIndex, nameAndTypeIndex);
  }

  //-----------------------------------------------------------------------
  // Methods
  //-----------------------------------------------------------------------

  /** Returns the tag type of this ConstantPoolEntry.
     *  @return int tag
     */
  public final int getTag() {
    // This overrides MethodRefInfo's tag, and write uses getTag, so the correct tag byte is
    // emitted.
    return TAG;
  }

  /** Returns a string description of the object.
     *  @return String a string description of the object.
     */
  public final String toString() {
    return "InterfaceMethodRef_Info: class=" + getClassIndex() + " , nameAndType=" + getNameAndTypeIndex();
  }
}
