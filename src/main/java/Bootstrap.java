import java.util.Hashtable;

/**
 * The JVM opcode table: mnemonic names, the reverse lookup and the instruction length of each
 * opcode, shared by the assembler, the disassembler and the editor page.
 */
public final class Bootstrap {

  /** Mnemonic per opcode, 0 nop to 201 jsr_w. */
  static String[] mnemonics;
  private static Hashtable opcodes;

  static {
    // Runs init once on class load, so the tables exist before any static method is called.
    init();
  }

  /** Builds the tables; later calls do nothing. */
  public static void init() {
    if (opcodes != null)
      return;
    mnemonics = new String[]{
      "nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3",
      "iconst_4", "iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2",
      "dconst_0", "dconst_1", "bipush", "sipush", "ldc", "ldc_w", "ldc2_w",
      "iload", "lload", "fload", "dload", "aload",
      "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1", "lload_2", "lload_3",
      "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1", "dload_2", "dload_3",
      "aload_0", "aload_1", "aload_2", "aload_3",
      "iaload", "laload", "faload", "daload", "aaload", "baload", "caload", "saload",
      "istore", "lstore", "fstore", "dstore", "astore",
      "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0", "lstore_1", "lstore_2",
      "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0", "dstore_1",
      "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3",
      "iastore", "lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore",
      "pop", "pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
      "iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
      "imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
      "irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
      "ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land", "ior", "lor",
      "ixor", "lxor", "iinc",
      "i2l", "i2f", "i2d", "l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l", "d2f",
      "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl", "dcmpg",
      "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq", "if_icmpne", "if_icmplt",
      "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto", "jsr", "ret",
      "tableswitch", "lookupswitch",
      "ireturn", "lreturn", "freturn", "dreturn", "areturn", "return",
      "getstatic", "putstatic", "getfield", "putfield",
      "invokevirtual", "invokespecial", "invokestatic", "invokeinterface", "invokedynamic",
      "new", "newarray", "anewarray", "arraylength", "athrow", "checkcast", "instanceof",
      "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
      "goto_w", "jsr_w"
    };
    Hashtable table = new Hashtable();
    // The index in mnemonics is the opcode, so this maps each name back to its value, 0 to 201.
    for (int i = 0; i < mnemonics.length; i++)
      table.put(mnemonics[i], new Integer(i));
    // Assigned only once the table is full, so a non-null opcodes means init has completed.
    opcodes = table;
  }

  /** Opcode of a mnemonic, or -1 if unknown. */
  public static int opcodeOf(String mnemonic) {
    Object op = opcodes.get(mnemonic);
    return op == null ? -1 : ((Integer) op).intValue();
  }

  /**
   * Same result as opcodeOf.
   */
  public static int toOpcode(String mnemonic) {
    return opcodeOf(mnemonic);
  }

  /** Line of the mnemonic in the instruction help text, which is in opcode order. */
  public static int findIndex(String mnemonic) {
    return opcodeOf(mnemonic);
  }

  /**
   * Instruction length in bytes (1 to 6), the opcode itself for the two variable-length switches,
   * or 0 for an opcode the text format cannot hold. Wide counts as wide iinc (6).
   */
  public static int operandKind(int op) {
    // Returning the opcode itself (170, 171) keeps the switches apart from the fixed lengths 1 to
    // 6.
    if (op == 170 || op == 171)
      return op;
    // invokedynamic, goto_w, jsr_w and anything outside 0..199 get 0.
    if (op < 0 || op == 186 || op >= 200)
      return 0;
    if (op == 16 || op == 18 || (op >= 21 && op <= 25) || (op >= 54 && op <= 58) || op == 169
            || op == 188)
      return 2;
    // For example sipush is the opcode plus two bytes, length 3; for iinc the two bytes are index
    // and constant.
    if (op == 17 || op == 19 || op == 20 || op == 132 || isBranch(op) || (op >= 178 && op <= 184)
            || op == 187 || op == 189 || op == 192 || op == 193)
      return 3;
    if (op == 197)
      return 4;
    // invokeinterface: opcode, two-byte index, count and a zero byte.
    if (op == 185)
      return 5;
    // wide iinc: wide, iinc, two-byte index and two-byte constant.
    if (op == 196)
      return 6;
    return 1;
  }

  /**
   * Same value as operandKind, which is a length, not an opcode.
   */
  public static int canonicalOpcode(int op) {
    return operandKind(op);
  }

  /** Branches with a signed two-byte offset relative to the opcode. */
  public static boolean isBranch(int op) {
    return (op >= 153 && op <= 168) || op == 198 || op == 199;
  }

  public static boolean hasShortOperand(int op) {
    return isBranch(op);
  }

  public static boolean isFieldRef(int op) {
    return op >= 178 && op <= 181;
  }

  public static boolean isMethodRef(int op) {
    return op >= 182 && op <= 184;
  }
}
