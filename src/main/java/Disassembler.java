/**
 * Turns a method's bytecode into the page text that CodeAssembler reads back: one
 * "  mnemonic operands" line per instruction, with relative branch offsets and pool operands
 * written out through the class file.
 */
public final class Disassembler {

  /** newarray type names for the codes 4 to 11. */
  private static final String[] arrayTypes = {
    "boolean", "char", "float", "double", "byte", "short", "int", "long"
  };

  private ClassFile classFile;

  public Disassembler(ClassFile classFile) {
    this.classFile = classFile;
  }

  /**
   * Same output as disassemble.
   */
  public String resolve(int[] code) {
    return disassemble(code);
  }

  /** code holds one unsigned byte per element. */
  public String disassemble(int[] code) {
    StringBuffer text = new StringBuffer();
    int pc = 0;
    while (pc < code.length) {
      int op = code[pc];
      int kind = Bootstrap.operandKind(op);
      // Lines are separated, not ended, by newlines.
      if (pc > 0)
        text.append('\n');
      text.append("  ");

      // Forms the text cannot hold (goto_w, jsr_w, invokedynamic, wide other than iinc, unknown
      // opcodes): an unknown first word makes CodeAssembler skip the line and the page count it
      // as 0 bytes.
      if (kind == 0 || (op == 196 && code[pc + 1] != 132)) {
        // mnemonics covers 0 to 201; higher values print as a number.
        text.append("; ").append(op < 202 ? Bootstrap.mnemonics[op] : String.valueOf(op));
        if (op == 196)
          text.append(' ').append(Bootstrap.mnemonics[code[pc + 1]]).append(' ').append(u2(code, pc + 2));
        // Lengths skipped: a wide form 4; invokedynamic, goto_w and jsr_w 5; unknown opcodes 1.
        pc += op == 196 ? 4 : op == 186 || op == 200 || op == 201 ? 5 : 1;
        continue;
      }

      text.append(Bootstrap.mnemonics[op]);
      int next = pc + kind;
      switch (kind) {
        case 1:
          break;
        case 2:
          text.append(' ');
          // bipush is a signed byte, so 0xFF prints -1. newarray code 10 prints int. ldc and local
          // indexes are unsigned.
          if (op == 16)
            text.append((byte) code[pc + 1]);
          else if (op == 18)
            text.append(classFile.getConstantString(code[pc + 1]));
          else if (op == 188)
            text.append(code[pc + 1] >= 4 && code[pc + 1] <= 11 ? arrayTypes[code[pc + 1] - 4]
                    : String.valueOf(code[pc + 1]));
          else
            text.append(code[pc + 1]);
          break;
        case 3: {
          int index = u2(code, pc + 1);
          text.append(' ');
          // sipush and branch offsets are signed, so 0xFFFE prints -2. iinc bytes 0x05 0xFF print
          // 5 -1.
          if (Bootstrap.isFieldRef(op))
            text.append(classFile.getFieldRefString(index));
          else if (Bootstrap.isMethodRef(op))
            text.append(classFile.getMethodRefString(index));
          else if (Bootstrap.isBranch(op) || op == 17)
            text.append((short) index);
          else if (op == 132)
            text.append(code[pc + 1]).append(' ').append((byte) code[pc + 2]);
          else if (op == 19 || op == 20)
            text.append(classFile.getConstantString(index));
          else
            text.append(classFile.getClassName(index));
          break;
        }
        case 4:
          // Class name and dimension count.
          text.append(' ').append(classFile.getClassName(u2(code, pc + 1)))
                  .append(' ').append(code[pc + 3]);
          break;
        case 5:
          // Method and argument count; the trailing zero byte is not printed.
          text.append(' ').append(classFile.getMethodRefString(u2(code, pc + 1)))
                  .append(' ').append(code[pc + 3]);
          break;
        case 6:
          // wide iinc: unsigned index, then signed 16-bit constant.
          text.append(' ').append(u2(code, pc + 2)).append(' ').append((short) u2(code, pc + 4));
          break;
        default: {
          // 170 tableswitch or 171 lookupswitch: operands start at the next multiple of 4 from offset 0
          int p = (pc + 4) & ~3;
          text.append(' ').append(s4(code, p)).append(' ');
          if (op == 170) {
            int low = s4(code, p + 4);
            // low 1 and high 3 give three offsets, printed as 1:x,2:y,3:z.
            int count = s4(code, p + 8) - low + 1;
            p += 12;
            for (int i = 0; i < count; i++) {
              if (i > 0)
                text.append(',');
              text.append(low + i).append(':').append(s4(code, p + 4 * i));
            }
            next = p + 4 * count;
          } else {
            // Each pair prints as match:offset.
            int count = s4(code, p + 4);
            p += 8;
            for (int i = 0; i < count; i++) {
              if (i > 0)
                text.append(',');
              text.append(s4(code, p + 8 * i)).append(':').append(s4(code, p + 8 * i + 4));
            }
            next = p + 8 * count;
          }
        }
      }
      pc = next;
    }
    return text.toString();
  }

  private static int u2(int[] code, int i) {
    // Big-endian; elements are already 0..255, so no masking is needed.
    return (code[i] << 8) | code[i + 1];
  }

  private static int s4(int[] code, int i) {
    return (code[i] << 24) | (code[i + 1] << 16) | (code[i + 2] << 8) | code[i + 3];
  }
}
