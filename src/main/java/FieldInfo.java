/*
 * Holds one field_info, either read from a stream in class-file order, with each attribute parsed
 * by Attribute.read against the given constant pool, or built directly from given values. write
 * emits the fields back in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A field_info structure: access flags, name and descriptor pool indexes, and attributes.
 */
public class FieldInfo {
    int accessFlags;
    int nameIndex;
    int descriptorIndex;
    /**
     * Reading and writing both loop over this count rather than the array's length, so attributes
     * must hold at least this many entries.
     */
    int attributeCount;
    Attribute[] attributes;

    FieldInfo(DataInputStream is, ConstantPoolEntry[] constantPool) throws IOException {
        accessFlags = is.readUnsignedShort();
        nameIndex = is.readUnsignedShort();
        descriptorIndex = is.readUnsignedShort();
        attributeCount = is.readUnsignedShort();
        attributes = new Attribute[attributeCount];
        for (int i = 0; i < attributeCount; i++)
            attributes[i] = Attribute.read(is, constantPool);
    }

    /** The attributes array may be null when attributeCount is 0. */
    FieldInfo(int accessFlags, int nameIndex, int descriptorIndex, int attributeCount, Attribute[] attributes) {
        this.accessFlags = accessFlags;
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
        this.attributeCount = attributeCount;
        this.attributes = attributes;
    }

    /**
     * Writes the four 16-bit values, then each attribute, whose length Attribute.write recomputes
     * from its current body.
     */
    public final void write(DataOutputStream os) throws IOException {
        os.writeShort(accessFlags);
        os.writeShort(nameIndex);
        os.writeShort(descriptorIndex);
        os.writeShort(attributeCount);
        for (int i = 0; i < attributeCount; i++)
            attributes[i].write(os);
    }
}
