/*
 * Reads a Java class file from a DataInputStream into arrays of constant pool entries, fields,
 * methods and class attributes, lets callers inspect and edit them, and writes them back in the
 * same layout. read must run before any other method, because it allocates the constant pool
 * array, the Hashtable index over it and the member arrays that every other method uses. The
 * Hashtable maps each pool entry to its slot, so addConstant can hand back the slot of an entry it
 * already holds instead of appending another, and the set*Constant methods keep that map in step
 * when a value changes. Long and double entries fill two consecutive slots that hold the same
 * object, and both reading and writing step over the second one. Methods and fields are addressed
 * by their position in the methods and fields arrays.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/***********************************************************************
ClassFile.java - Wrapper class for interface to classfiles.
***********************************************************************/

public final class ClassFile {
    /**
     * Raw first int of the stream; read rejects anything else and write emits it unchanged.
     */
    private int magic;
    private int minorVersion;
    private int majorVersion;
    /**
     * Count as stored in the file, one above the highest slot in use; reading fills slots 1 to
     * constantPoolCount - 1, and addConstant uses it as the next free slot.
     */
    private int constantPoolCount;
    /**
     * Indexed by constant pool slot number and sized once by readConstantPool, so appends by
     * addConstant never resize it.
     */
    private ConstantPoolEntry[] constantPool;
    /**
     * Maps each pool entry object to its slot as an Integer; for a long or double only the first
     * of its two slots is recorded.
     */
    private Hashtable constantPoolIndex;
    private int accessFlags;
    /**
     * Constant pool slot that getThisClassName expects to hold a ClassInfo.
     */
    private int thisClassIndex;
    private int superClassIndex;
    private int interfaceCount;
    /**
     * One constant pool slot number per implemented interface, copied out again by write.
     */
    private int[] interfaceIndexes;
    private int fieldCount;
    /**
     * Only the first fieldCount elements are live; after removeField the array can be longer than
     * fieldCount.
     */
    private FieldInfo[] fields;
    private int methodCount;
    /**
     * Only the first methodCount elements are live; after removeMethod the array can be longer
     * than methodCount.
     */
    private MethodInfo[] methods;
    private int attributeCount;
    private Attribute[] attributes;

    /**
     * The reads follow the class file layout exactly, and the constant pool is read first because
     * fields, methods and attributes are each handed the filled constantPool array.
     */
    public final void read(DataInputStream inStream) throws IOException {
        // The first four bytes, magic, must have the value 0xCAFEBABE.
        magic = inStream.readInt();
        // readInt returns a signed int, so 0xCAFEBABE arrives as this negative decimal value.
        if (magic != -889275714)
            throw new IOException("Invalid classfile magic number: expected " +
                    "0xCAFEBABE, found 0x" + Integer.toHexString(magic));

        // The minor and major versions of the classfile.
        minorVersion = inStream.readUnsignedShort();
        // Both version numbers are kept only to be written back; no version is rejected.
        majorVersion = inStream.readUnsignedShort();

        // The constant pool containing all constants for this classfile.
        readConstantPool(inStream);

        // Access flags, such as public, private, final, etc.
        accessFlags = inStream.readUnsignedShort();

        // The fully-qualified name of this class.
        thisClassIndex = inStream.readUnsignedShort();

        // The superclass.
        superClassIndex = inStream.readUnsignedShort();

        // The implemented interfaces.
        readInterfaces(inStream);

        // Fields of this class.
        readFields(inStream, constantPool);

        // Methods of this class.
        readMethods(inStream, constantPool);

        // Class-level attributes.
        readAttributes(inStream, constantPool);
    }

    /**
     * Emits everything in the order read consumed it, using the stored counts; writeShort keeps
     * the low 16 bits of each count and index. Fields are written by FieldInfo.write, while each
     * method's header is written here from MethodInfo's own values before its attributes.
     */
    public final void write(DataOutputStream outStream) throws IOException {
        outStream.writeInt(magic);
        outStream.writeShort(minorVersion);
        outStream.writeShort(majorVersion);

        outStream.writeShort(constantPoolCount);
        // Starts at slot 1 because slot 0 has no entry in the written pool.
        for (int i = 1; i < constantPoolCount; i++) {
            constantPool[i].write(outStream);
            // A long or double fills two slots, so the second is skipped; a Long at slot 5 is
            // written once and the next entry written is slot 7.
            if (constantPool[i] instanceof DoubleInfo
                    || constantPool[i] instanceof LongInfo) {
                i++;
            }
        }
        outStream.writeShort(accessFlags);
        outStream.writeShort(thisClassIndex);
        outStream.writeShort(superClassIndex);
        outStream.writeShort(interfaceCount);
        for (int i = 0; i < interfaceCount; i++) {
            outStream.writeShort(interfaceIndexes[i]);
        }
        outStream.writeShort(fieldCount);
        // Only live fields are written, so the nulled tail left by removeField is never touched.
        for (int i = 0; i < fieldCount; i++) {
            fields[i].write(outStream);
        }
        outStream.writeShort(methodCount);
        for (int i = 0; i < methodCount; i++) {
            MethodInfo method = methods[i];

            outStream.writeShort(method.accessFlags);
            outStream.writeShort(method.nameIndex);
            outStream.writeShort(method.descriptorIndex);
            outStream.writeShort(method.attributeCount);
            for (int j = 0; j < method.attributeCount; j++) {
                method.attributes[j].write(outStream);
            }
        }
        outStream.writeShort(attributeCount);
        for (int i = 0; i < attributeCount; i++) {
            attributes[i].write(outStream);
        }
    }

    /***********************************************************************
    Method Access
    |    Method access and property flags are defined in Table 4.5.

    Table 4.5 Method access & property flags.
    Flag Name Meaning
    |     0x0001 ACC_PUBLIC Declared public; may be accessed from outside its
    |        package.
    |     0x0002 ACC_PRIVATE Declared private; usable only within the defining
    |        class.
    |     0x0004 ACC_PROTECTED Declared protected; may be accessed within
    |        subclasses.
    |     0x0008 ACC_STATIC Declared static.
    |     0x0010 ACC_FINAL Declared final; may not be overridden.
    |     0x0020 ACC_SYNCHRONIZED Declared synchronized; invocation is
    |        wrapped in a monitor lock.
    |     0x0100 ACC_NATIVE Declared native; implemented in a language other
    |        than Java.
    |     0x0400 ACC_ABSTRACT Declared abstract; no implementation is
    	provided.
		***********************************************************************/

    public final String[] getMethodNames() {
        // Names come back in method array order; a nameIndex that points at anything but a
        // Utf8Constant throws ClassCastException.
        String[] mt = new String[methodCount];
        for (int i = 0; i < methodCount; i++) {
            int nameIndex = methods[i].nameIndex;
            mt[i] = ((Utf8Constant) constantPool[nameIndex]).getValue();
        }
        return mt;
    }

    public final int getMethodCount() {
        return methodCount;
    }

    /**
     * Returns the code of the first CodeAttribute found in the method's attributes, or null when
     * the method has none.
     */
    public final int[] getCode(int idx) {
        MethodInfo method = methods[idx];
        for (int i = 0; i < method.attributeCount; i++) {
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attr = (CodeAttribute) method.attributes[i];
                return attr.getCodeArray();
            }
        }
        return null;
    }

    public final void setCode(int method, int[] code, int length) {
        MethodInfo meth = methods[method];
        // The method's own setCode receives this ClassFile along with the code and its length.
        meth.setCode(code, length, this);
    }

    /**
     * Returns the exception handlers of the method's first CodeAttribute, or null when it has
     * none.
     */
    public final ExceptionHandler[] getCodeHandlers(int file) {
        MethodInfo method = methods[file];
        for (int i = 0; i < method.attributeCount; i++) {
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attr = (CodeAttribute) method.attributes[i];
                return attr.getExceptionHandlers();
            }
        }
        return null;
    }

    public final void setCodeHandlers(int method, ExceptionHandler[] exceptions) {
        // Uses the whole array, so every element is handed on as a handler.
        setCodeHandlers(method, exceptions, exceptions.length);
    }

    /**
     * Only the first CodeAttribute is changed; a method without one is left as it is and no error
     * is raised.
     */
    public final void setCodeHandlers(int method, ExceptionHandler[] exceptions, int len) {
        MethodInfo meth = methods[method];
        for (int i = 0; i < meth.attributeCount; i++) {
            if (meth.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attribute = (CodeAttribute) meth.attributes[i];
                attribute.setExceptionHandlers(exceptions, len);
                return;
            }
        }
    }

    /**
     * Follows thisClassIndex to its ClassInfo and then to that entry's Utf8 name, turning slashes
     * into dots, so "java/util/Vector" comes back as "java.util.Vector". A slot of the wrong kind
     * throws an Error rather than an IOException.
     */
    public final String getThisClassName() {
        // tag 7 is CONSTANT_Class
        if (constantPool[thisClassIndex].getTag() != ClassInfo.TAG)
            throw new Error("thisClass points to non-class constant pool entry");

        int classHeader = ((ClassInfo) constantPool[thisClassIndex]).getNameIndex();
        // tag 1 is CONSTANT_Utf8
        if (constantPool[classHeader].getTag() != Utf8Constant.TAG)
            throw new Error(("thisClass constant pool entry points " +
                    "to non-utf8 constant pool entry"));
        String value = ((Utf8Constant) constantPool[classHeader]).getValue();
        return value.replace('/', '.');
    }

    /**
     * Builds a pool entry for obj, adding the entries it refers to first by recursive calls, so
     * those always get lower slots; then returns the slot of an entry already in the index map, or
     * appends the new one. Adding the String "hi" to a pool whose count is 20, with neither entry
     * present, puts Utf8 "hi" at 20 and the StringConstant at 21, and returns 21.
     */
    public final int addConstant(Object obj) {
        ConstantPoolEntry cp;
        if (obj instanceof FieldRefSpec) {
            FieldRefSpec frs = (FieldRefSpec) obj;
            // The type name only passes through toInternalName, and the result is stored as the
            // descriptor text exactly as returned.
            String type = toInternalName(frs.type);
            int fieldName = addConstant(new Utf8Constant(frs.name));
            int nameType = addConstant(new NameAndTypeInfo(fieldName,
                    addConstant(new Utf8Constant(type))));
            // The owner is a ClassRef, so this call goes through the ClassRef branch and yields a
            // ClassInfo slot.
            int iname = addConstant(((FieldRefSpec) obj).owner);
            cp = new FieldRefInfo(iname, nameType);
        } else if (obj instanceof MethodRefSpec) {
            MethodRefSpec mrs = (MethodRefSpec) obj;
            ClassRef[] argType = mrs.parameterTypes;
            // The descriptor is "(" plus each parameter's internal name plus ")" plus the return
            // type's; parameters "I" and "J" with return "V" give "(IJ)V".
            StringBuffer descriptor = new StringBuffer("(");
            // A null parameterTypes array is treated the same as no parameters, giving "()".
            if (argType != null)
                for (int i = 0; i < argType.length; i++)
                    descriptor.append(toInternalName(argType[i]));
            descriptor.append(")");
            descriptor.append(toInternalName(mrs.returnType));
            int nameIndex = addConstant(new Utf8Constant(mrs.name));
            int descriptorIndex = addConstant(new Utf8Constant(descriptor.toString()));
            int nameAndTypeIndex = addConstant(new NameAndTypeInfo(nameIndex, descriptorIndex));
            ClassRef classRef = mrs.owner;
            int classRefIndex = addConstant(classRef);
            // The owner's isInterface flag alone chooses between an interface method reference and
            // an ordinary one.
            if (classRef.isInterface)
                cp = new InterfaceMethodRefInfo(classRefIndex, nameAndTypeIndex);
            else cp = new MethodRefInfo(classRefIndex, nameAndTypeIndex);
        } else if (obj instanceof ClassRef) {
            ClassRef classRef = (ClassRef) obj;
            // Dots become slashes, so "java.util.Vector" is stored as the Utf8 "java/util/Vector".
            String classDot = classRef.className.replace('.', '/');
            int index = addConstant(new Utf8Constant(classDot));
            cp = new ClassInfo(index);
        } else if (obj instanceof String) {
            int utf8Index =
                    addConstant(new Utf8Constant((String) obj));
            cp = new StringConstant(utf8Index);
        } else if (obj instanceof Integer)
            cp = new IntegerInfo(((Integer) obj).intValue());
        else if (obj instanceof Float)
            cp = new FloatInfo(((Float) obj).floatValue());
        else if (obj instanceof Long)
            cp = new LongInfo(((Long) obj).longValue());
        else if (obj instanceof Double)
            cp = new DoubleInfo(((Double) obj).doubleValue());
        else if (obj instanceof ConstantPoolEntry)
            cp = (ConstantPoolEntry) obj;
        else throw new IllegalArgumentException("Invalid Class To Add To Constant Pool");

        // An index of -1 stands for an entry not in the map; a found slot is returned unchanged,
        // so adding the same entry twice gives the same number.
        Integer ix = (Integer) constantPoolIndex.get(cp);
        int index = (ix != null) ? ix.intValue() : -1;
        if (index > 0)
            return index;
        else {
            // A long or double takes two slots holding the same object, and its first slot is
            // returned; with a count of 10 it fills 10 and 11, the count becomes 12 and 10 is
            // returned.
            if (cp instanceof DoubleInfo || cp instanceof LongInfo) {
                constantPool[constantPoolCount] = cp;
                constantPoolIndex.put(cp, new Integer(constantPoolCount));
                constantPool[constantPoolCount + 1] = cp;
                constantPoolCount += 2;
                return constantPoolCount - 2;
            } else {
                constantPool[constantPoolCount] = cp;
                constantPoolIndex.put(cp, new Integer(constantPoolCount));
                constantPoolCount++;
                return constantPoolCount - 1;
            }
        }
    }

    /**
     * Returns 0 when the method has no CodeAttribute.
     */
    public final int getCodeMaxStack(int method) {
        MethodInfo meth = methods[method];
        for (int i = 0; i < meth.attributeCount; i++) {
            if (meth.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attr = (CodeAttribute) meth.attributes[i];
                return attr.maxStack;
            }
        }
        return 0;
    }

    /**
     * Overwrites the method's three header values; the two slot numbers are not checked against
     * the constant pool.
     */
    public final void setMethodInfo(int index, int accessFlags, int nameIndex, int descriptorIndex) {
        MethodInfo method = methods[index];
        method.accessFlags = accessFlags;
        method.nameIndex = nameIndex;
        method.descriptorIndex = descriptorIndex;
    }

    public final void setFieldInfo(int index, int accessFlags,
                             int nameIndex,
                             int descriptorIndex) {
        // Overwrites the field's three header values; the two slot numbers are not checked against
        // the constant pool.
        FieldInfo field = fields[index];
        field.accessFlags = accessFlags;
        field.nameIndex = nameIndex;
        field.descriptorIndex = descriptorIndex;
    }

    /**
     * Unlike setCodeHandlers, this updates every CodeAttribute of the method, not only the first.
     */
    public final void setCodeMaxStack(int file, int maxStack) {
        MethodInfo method = methods[file];
        for (int i = 0; i < method.attributeCount; i++) {
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attr = (CodeAttribute) method.attributes[i];
                attr.maxStack = maxStack;
            }
        }
    }

    /**
     * Updates every CodeAttribute of the method, as setCodeMaxStack does.
     */
    public final void setCodeMaxLocals(int methodIndex, int maxLocals) {
        MethodInfo method = methods[methodIndex];
        for (int i = 0; i < method.attributeCount; i++) {
            if (method.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attr = (CodeAttribute) method.attributes[i];
                attr.maxLocals = maxLocals;
            }
        }
    }

    /**
     * Returns 0 when the method has no CodeAttribute.
     */
    public final int getCodeMaxLocals(int array) {
        MethodInfo info = methods[array];
        for (int i = 0; i < info.attributeCount; i++) {
            if (info.attributes[i] instanceof CodeAttribute) {
                CodeAttribute attr = (CodeAttribute) info.attributes[i];
                return attr.maxLocals;
            }
        }
        return 0;
    }

    /**
     * Throws ClassCastException when the slot holds anything but a Utf8Constant.
     */
    protected final String getUtf8String(int nameIndex) {
        return ((Utf8Constant) constantPool[nameIndex]).getValue();
    }

    public final String getFieldDescriptor(int file) {
        FieldInfo field = fields[file];
        return getUtf8String(field.descriptorIndex);
    }

    public final String getFieldName(int thisMethod) {
        FieldInfo field = fields[thisMethod];
        return getUtf8String(field.nameIndex);
    }

    public final String getMethodName(int thisMethod) {
        MethodInfo method = methods[thisMethod];
        return getUtf8String(method.nameIndex);
    }

    // public, private, protected, static, final, volatile, transient
    public final boolean[] getFieldAccessFlags(int Array) {
        FieldInfo field = fields[Array];
        // Each element is set when its mask bit is set in the field's flags, and the flags were
        // read as an unsigned short, so every test with a positive mask works; flags 0x0019 give
        // true at positions 0, 3 and 4.
        boolean flags[] = new boolean[7];
        for (int i = 0; i < 7; i++)
            flags[i] = false;
        if ((field.accessFlags & 1) > 0)
            flags[0] = true;
        if ((field.accessFlags & 2) > 0)
            flags[1] = true;
        if ((field.accessFlags & 4) > 0)
            flags[2] = true;
        if ((field.accessFlags & 8) > 0)
            flags[3] = true;
        if ((field.accessFlags & 0x10) > 0)
            flags[4] = true;
        if ((field.accessFlags & 0x40) > 0)
            flags[5] = true;
        if ((field.accessFlags & 0x80) > 0)
            flags[6] = true;
        return flags;
    }

    /**
     * Grows the array by exactly one element only when it is full, so space freed by removeField
     * is reused first.
     */
    public final void addField(FieldInfo field) {
        if (fields.length <= fieldCount) {
            FieldInfo[] temp = new FieldInfo[fieldCount + 1];
            System.arraycopy(fields, 0, temp, 0, fieldCount);
            fields = temp;
        }
        fields[fieldCount++] = field;
    }

    /**
     * Grows the array by exactly one element only when it is full, so space freed by removeMethod
     * is reused first.
     */
    public final void addMethod(MethodInfo meth) {
        if (methods.length <= methodCount) {
            MethodInfo[] temp = new MethodInfo[methodCount + 1];
            System.arraycopy(methods, 0, temp, 0, methodCount);
            methods = temp;
        }
        methods[methodCount++] = meth;
    }

    /**
     * Shifts later methods down one place, so every method after the removed one gets an index one
     * lower; with four methods, removing 1 moves 2 and 3 to 1 and 2, nulls element 3, and leaves
     * methodCount at 3.
     */
    public final void removeMethod(int method) {
        System.arraycopy(methods, method + 1, methods, method, methodCount - method - 1);
        methods[--methodCount] = null;
    }

    /**
     * Shifts later fields down one place and nulls the freed last element, so fields after the
     * removed one get an index one lower.
     */
    public final void removeField(int method) {
        System.arraycopy(fields, method + 1, fields, method, fieldCount - method - 1);
        fields[--fieldCount] = null;
    }

    public final String[] getFieldNames() {
        FieldInfo field;
        String[] f = new String[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            field = fields[i];
            f[i] = getUtf8String(field.nameIndex);
        }
        return f;
    }

    public final String getMethodDescriptor(int thisMethod) {
        MethodInfo method = methods[thisMethod];
        return getUtf8String(method.descriptorIndex);
    }

    public final boolean[] getMethodAccessFlags(int Array) {
        MethodInfo method = methods[Array];
        // The positions follow the method flags table above in order, from public at 0 to abstract
        // at 7; flags 0x0401 give true at 0 and 7.
        boolean flags[] = new boolean[8];
        for (int i = 0; i < 8; i++)
            flags[i] = false;
        if ((method.accessFlags & 1) > 0)
            flags[0] = true;
        if ((method.accessFlags & 2) > 0)
            flags[1] = true;
        if ((method.accessFlags & 4) > 0)
            flags[2] = true;
        if ((method.accessFlags & 8) > 0)
            flags[3] = true;
        if ((method.accessFlags & 0x10) > 0)
            flags[4] = true;
        if ((method.accessFlags & 0x20) > 0)
            flags[5] = true;
        if ((method.accessFlags & 0x100) > 0)
            flags[6] = true;
        if ((method.accessFlags & 0x400) > 0)
            flags[7] = true;
        return flags;
    }

    /**
     * Returns the name as stored in the pool, with slashes, unlike getThisClassName, which turns
     * them into dots.
     */
    public final String getClassName(int classRefIndex) {
        ClassInfo classInfo =
                (ClassInfo) constantPool[classRefIndex];
        return getUtf8String(classInfo.getNameIndex());
    }

    public final void setIntConstant(int index, int num) {
        // A slot of any other type is left unchanged without an error; the other set methods below
        // do the same. The entry is taken out of the index map while its value, and so its hash,
        // changes.
        if (constantPool[index] instanceof IntegerInfo) {
            constantPoolIndex.remove(constantPool[index]);
            ((IntegerInfo) constantPool[index]).setValue(num);
            constantPoolIndex.put(constantPool[index], new Integer(index));
        }
    }

    public final void setLongConstant(int index, long num) {
        // Both slots of a long hold the same object, so the new value shows through either slot.
        if (constantPool[index] instanceof LongInfo) {
            constantPoolIndex.remove(constantPool[index]);
            ((LongInfo) constantPool[index]).setValue(num);
            constantPoolIndex.put(constantPool[index], new Integer(index));
        }
    }

    public final void setFloatConstant(int index, float num) {
        if (constantPool[index] instanceof FloatInfo) {
            constantPoolIndex.remove(constantPool[index]);
            ((FloatInfo) constantPool[index]).setValue(num);
            constantPoolIndex.put(constantPool[index], new Integer(index));
        }
    }

    public final void setDoubleConstant(int index, double num) {
        // Both slots of a double hold the same object, so the new value shows through either slot.
        if (constantPool[index] instanceof DoubleInfo) {
            constantPoolIndex.remove(constantPool[index]);
            ((DoubleInfo) constantPool[index]).setValue(num);
            constantPoolIndex.put(constantPool[index], new Integer(index));
        }
    }

    public final void setStringConstant(int index, String key) {
        // Every pool entry that refers to this Utf8 slot, such as a ClassInfo or StringConstant,
        // now sees the new text.
        if (constantPool[index] instanceof Utf8Constant) {
            constantPoolIndex.remove(constantPool[index]);
            ((Utf8Constant) constantPool[index]).setValue(key);
            constantPoolIndex.put(constantPool[index], new Integer(index));
        }
    }

    /**
     * Position 0 holds the text "null" so each vector position matches its slot number; a long or
     * double shows up twice because its second slot holds the same object.
     */
    public final Vector getConstantPoolDump() {
        Vector str = new Vector(constantPoolCount);
        str.addElement("null");
        for (int i = 1; i < constantPoolCount; i++)
            str.addElement(constantPool[i].toString());
        return str;
    }

    /**
     * Follows the method reference to its ClassInfo and Utf8 class name, and to its
     * NameAndTypeInfo for name and descriptor, joining them as class/name followed directly by the
     * descriptor, for example "java/io/PrintStream/println(I)V".
     */
    public final String getMethodRefString(int index) {
        int nameAndTypeIndex = ((MethodRefInfo) constantPool[index]).
                getNameAndTypeIndex();
        int nameClassIndex = ((MethodRefInfo) constantPool[index]).getClassIndex();

        int classIndex = ((ClassInfo) constantPool[nameClassIndex]).getNameIndex();

        Utf8Constant SCname = (Utf8Constant) constantPool[classIndex];

        int descriptorIndex = ((NameAndTypeInfo)constantPool[nameAndTypeIndex]).getDescriptorIndex();

        int nameIndex = ((NameAndTypeInfo) constantPool[nameAndTypeIndex]).getNameIndex();

        Utf8Constant n = (Utf8Constant) constantPool[nameIndex];
        Utf8Constant s = (Utf8Constant) constantPool[descriptorIndex];
        return SCname.getValue() + "/" + n.getValue() + s.getValue();
    }

    /**
     * Built the same way as getMethodRefString but with a space before the descriptor, for example
     * "java/lang/System/out Ljava/io/PrintStream;".
     */
    public final String getFieldRefString(int index) {
        int nameAndTypeIndex = ((FieldRefInfo) constantPool[index]).
                getNameAndTypeIndex();
        int nameClassIndex = ((FieldRefInfo) constantPool[index]).getClassIndex();

        int classIndex = ((ClassInfo) constantPool[nameClassIndex]).getNameIndex();

        Utf8Constant SCname = (Utf8Constant) constantPool[classIndex];

        int descriptorIndex = ((NameAndTypeInfo)constantPool[nameAndTypeIndex]).getDescriptorIndex();

        int nameIndex = ((NameAndTypeInfo) constantPool[nameAndTypeIndex]).getNameIndex();

        Utf8Constant n = (Utf8Constant) constantPool[nameIndex];
        Utf8Constant s = (Utf8Constant) constantPool[descriptorIndex];
        return SCname.getValue() + "/" + n.getValue() + " " + s.getValue();
    }

    /**
     * A String constant is quoted and each newline becomes "^n", so the result stays on one line;
     * numeric constants go through String.valueOf, and any other kind of slot, such as a
     * ClassInfo, gives the empty string.
     */
    public final String getConstantString(int index) {
        if (constantPool[index] instanceof StringConstant) {
            StringConstant s = (StringConstant) constantPool[index];
            Utf8Constant utf8 = (Utf8Constant) constantPool[s.getStringIndex()];
            String printString = utf8.getValue();
            printString = StringUtil.replaceAll(printString, "\n", "^n");
            return ("\"" + printString + "\"");
        } else if (constantPool[index] instanceof IntegerInfo) {
            return String.valueOf(((IntegerInfo) constantPool[index]).getValue());
        } else if (constantPool[index] instanceof FloatInfo) {
            return String.valueOf(((FloatInfo) constantPool[index]).getValue());
        } else if (constantPool[index] instanceof LongInfo) {
            return String.valueOf(((LongInfo) constantPool[index]).getValue());
        } else if (constantPool[index] instanceof DoubleInfo) {
            return String.valueOf(((DoubleInfo) constantPool[index]).getValue());
        }
        return "";
    }

    /**
     * Turns dots into slashes, with no wrapping added, so "java.lang.String" becomes
     * "java/lang/String" and "[Ljava.lang.String;" becomes "[Ljava/lang/String;". The
     * single-letter primitive codes B, C, D, F, I, J, S, Z and V are returned as they are.
     */
    private static String toInternalName(ClassRef cls) {
        String type;
        if (cls.className.indexOf('[') >= 0)
            type = cls.className.replace('.', '/');
        else if ((type = cls.className).equals("B"))
            type = "B";
        else if (type.equals("C"))
            type = "C";
        else if (type.equals("D"))
            type = "D";
        else if (type.equals("F"))
            type = "F";
        else if (type.equals("I"))
            type = "I";
        else if (type.equals("J"))
            type = "J";
        else if (type.equals("S"))
            type = "S";
        else if (type.equals("Z"))
            type = "Z";
        else if (type.equals("V"))
            type = "V";
        else
            type = type.replace('.', '/');
        return type;
    }

    private void readConstantPool(DataInputStream inStream)
            throws IOException {
        constantPoolCount = inStream.readUnsignedShort();
        // 65536 covers every slot number an unsigned 16-bit index can hold.
        constantPool = new ConstantPoolEntry[65536];
        constantPoolIndex = new Hashtable();
        for (int i = 1; i < constantPoolCount; i++) {
            // The tag byte chooses the entry type, and that type's constructor reads the rest of
            // the entry from the stream.
            int tag = inStream.readUnsignedByte();
            ConstantPoolEntry cp;
            switch (tag) {
                case Utf8Constant.TAG: // CONSTANT_Utf8
                    cp = new Utf8Constant(inStream);
                    break;
                case IntegerInfo.TAG: // CONSTANT_Integer
                    cp = new IntegerInfo(inStream);
                    break;
                case FloatInfo.TAG: // CONSTANT_Float
                    cp = new FloatInfo(inStream);
                    break;
                case LongInfo.TAG: // CONSTANT_Long
                    cp = new LongInfo(inStream);
                    break;
                case DoubleInfo.TAG: // CONSTANT_Double
                    cp = new DoubleInfo(inStream);
                    break;
                case ClassInfo.TAG: // CONSTANT_Class
                    cp = new ClassInfo(inStream);
                    break;
                case StringConstant.TAG: // CONSTANT_String
                    cp = new StringConstant(inStream);
                    break;
                case FieldRefInfo.TAG: // CONSTANT_Fieldref
                    cp = new FieldRefInfo(inStream);
                    break;
                case MethodRefInfo.TAG: // CONSTANT_Methodref
                    cp = new MethodRefInfo(inStream);
                    break;
                case InterfaceMethodRefInfo.TAG: // CONSTANT_InterfaceMethodref
                    cp = new InterfaceMethodRefInfo(inStream);
                    break;
                case NameAndTypeInfo.TAG: // CONSTANT_NameAndType
                    cp = new NameAndTypeInfo(inStream);
                    break;
                default:
                    // An unknown tag's payload cannot be read past, so the class cannot be read.
                    throw new IOException("Unknown constant pool tag " + tag);
            }
            constantPool[i] = cp;
            // If the map already holds an entry equal under its equals method, put replaces its
            // slot with this later one.
            constantPoolIndex.put(cp, new Integer(i));
            // special case: doubles and longs count as two cp entries
            if (constantPool[i] instanceof DoubleInfo ||
                    constantPool[i] instanceof LongInfo)
                constantPool[++i] = constantPool[i - 1];
        }
    }

    private void readInterfaces(DataInputStream inStream)
            throws IOException {
        interfaceCount = inStream.readUnsignedShort();
        // Sized exactly to the count read from the stream.
        interfaceIndexes = new int[interfaceCount];
        for (int i = 0; i < interfaceCount; i++)
            interfaceIndexes[i] = inStream.readUnsignedShort();
    }

    private void readFields(DataInputStream inStream,
                            ConstantPoolEntry[] constantPool) throws IOException {
        fieldCount = inStream.readUnsignedShort();
        // Sized exactly to the count, so the first addField after reading grows the array.
        fields = new FieldInfo[fieldCount];
        for (int i = 0; i < fieldCount; i++)
            fields[i] = new FieldInfo(inStream, constantPool);
    }

    private void readMethods(DataInputStream inStream,
                             ConstantPoolEntry[] constantPool) throws IOException {
        methodCount = inStream.readUnsignedShort();
        // Sized exactly to the count, so the first addMethod after reading grows the array.
        methods = new MethodInfo[methodCount];
        for (int i = 0; i < methodCount; i++)
            methods[i] = new MethodInfo(inStream, constantPool);
    }

    private void readAttributes(DataInputStream inStream,
                                ConstantPoolEntry[] constantPool) throws IOException {
        attributeCount = inStream.readUnsignedShort();
        // Each attribute comes from Attribute.read, which is also handed the constant pool.
        attributes = new Attribute[attributeCount];
        for (int i = 0; i < attributeCount; i++)
            attributes[i] = Attribute.read(inStream, constantPool);
    }
}
