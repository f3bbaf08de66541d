import java.io.DataInputStream;
import java.io.IOException;

/**
 * A method_info structure, which has the same layout as field_info; ClassFile writes its header
 * itself.
 */
public final class MethodInfo extends FieldInfo {

    /**
     * Reads the same layout as a field_info.
     */
    MethodInfo(DataInputStream is, ConstantPoolEntry[] constantPool) throws IOException {
        super(is, constantPool);
    }

    /**
     * Replaces the bytecode of the first Code attribute with the first length values of code
     * (0..255 each); a method with no Code attribute is left unchanged.
     */
    final void setCode(int[] code, int length, ClassFile classFile) {
        // Only the first Code attribute changes. The loop returns there and leaves any later one
        // as it is.
        for (int i = 0; i < attributeCount; i++) {
            if (attributes[i] instanceof CodeAttribute) {
                ((CodeAttribute) attributes[i]).setCode(code, length);
                return;
            }
        }
    }
}
