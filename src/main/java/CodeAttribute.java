import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Code attribute: limits, bytecode, exception table and its own sub-attributes, which are kept
 * as read.
 */
public final class CodeAttribute extends Attribute {
    int maxStack;
    int maxLocals;
    private byte[] code;
    private ExceptionHandler[] handlers;
    private Attribute[] attributes;

    /**
     * Attribute.read has already taken the name index and length; this starts at max_stack.
     */
    CodeAttribute(DataInputStream is, ConstantPoolEntry[] constantPool) throws IOException {
        maxStack = is.readUnsignedShort();
        maxLocals = is.readUnsignedShort();
        code = new byte[is.readInt()];
        is.readFully(code);
        handlers = new ExceptionHandler[is.readUnsignedShort()];
        for (int i = 0; i < handlers.length; i++)
            handlers[i] = new ExceptionHandler(is.readUnsignedShort(), is.readUnsignedShort(),
                    is.readUnsignedShort(), is.readUnsignedShort());
        // Sub-attributes go through Attribute.read, so a nested Code attribute would be parsed as
        // well.
        attributes = new Attribute[is.readUnsignedShort()];
        for (int i = 0; i < attributes.length; i++)
            attributes[i] = Attribute.read(is, constantPool);
    }

    /** Returns the bytecode as ints 0..255. */
    public final int[] getCodeArray() {
        // Each call returns a new array; changing it leaves the bytecode alone until setCode.
        int[] result = new int[code.length];
        for (int i = 0; i < code.length; i++)
            result[i] = code[i] & 0xff;
        return result;
    }

    /** Takes the first length values of newCode as the bytecode. */
    final void setCode(int[] newCode, int length) {
        code = new byte[length];
        // Only the low eight bits are kept: 256 becomes 0 and -1 becomes 255.
        for (int i = 0; i < length; i++)
            code[i] = (byte) newCode[i];
    }

    /** Returns the handler objects themselves, so changes to them change this table. */
    public final ExceptionHandler[] getExceptionHandlers() {
        return handlers;
    }

    /** Keeps the first len handlers; (null, 0) gives an empty table. */
    public final void setExceptionHandlers(ExceptionHandler[] newHandlers, int len) {
        // A len above newHandlers.length throws ArrayIndexOutOfBoundsException; the handler
        // objects are shared, not copied.
        handlers = new ExceptionHandler[len];
        if (len > 0)
            System.arraycopy(newHandlers, 0, handlers, 0, len);
    }

    final void writeBody(DataOutputStream os) throws IOException {
        os.writeShort(maxStack);
        os.writeShort(maxLocals);
        os.writeInt(code.length);
        os.write(code);
        // Counts come from the arrays as they are now, so edited code and handlers are written in
        // full.
        os.writeShort(handlers.length);
        for (int i = 0; i < handlers.length; i++) {
            os.writeShort(handlers[i].startPc);
            os.writeShort(handlers[i].endPc);
            os.writeShort(handlers[i].handlerPc);
            os.writeShort(handlers[i].catchType);
        }
        os.writeShort(attributes.length);
        for (int i = 0; i < attributes.length; i++)
            attributes[i].write(os);
    }
}
