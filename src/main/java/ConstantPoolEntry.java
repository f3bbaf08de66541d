import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An abstract class to represent an entry in the constant pool.
 * All entries that can occur in the constant pool extend from this class.
 * <p>
 * The ConstantPoolEntry defines two methods getTag and write, which a
 * specific constant pool entry (like a class reference) has to implement.
 */
public abstract class ConstantPoolEntry {

  /**
   * Returns the tag of the constant pool entry. A tag uniquely identifies
   * a specific constant pool entry type (like a class reference or a String).
   * 
   * @return int the tag of the constant pool entry. A tag uniquely identifies
   *             a specific constant pool entry type (like a class reference or a String).
   */
  public abstract int getTag();


  /**
   * Writes this constant pool entry to an output stream. 
   *  
   * @param os the output stream, where to write the constant pool entry.
   * @throws IOException if an I/O error occurs during the write operation  
   */
  public abstract void write(DataOutputStream os) throws IOException;

}
