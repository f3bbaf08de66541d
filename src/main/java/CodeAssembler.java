/*
 * Turns assembly text into JVM bytecode held in an in-memory buffer, adding each string, number,
 * class, field and method operand to the shared constant pool object and writing the index that
 * addConstant returns. assemble walks the source one line at a time: Bootstrap maps the mnemonic
 * to an opcode and the opcode to an operand kind, and that kind picks how many operand bytes
 * follow and how much codeLength grows. The switch helpers and the member-reference helpers write
 * their own operand bytes to the same stream. getCode or getText read the finished bytes and then
 * close the buffer. createMaskedImage is a separate static image helper.
 */
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CodeAssembler {

  private ClassFile constantPool;
  private ByteArrayBuffer buffer;
  /**
   * Running count of bytecode bytes written; the switch padding depends on it, so each case must
   * add exactly the number of bytes it writes.
   */
  public int codeLength;

  public CodeAssembler(ClassFile constantPool) {
    buffer = new ByteArrayBuffer(1024);
    this.constantPool = constantPool;
    codeLength = 0;
  }

  /**
   * Leaves buffer and constantPool null; assemble and getCode need the other constructor.
   */
  public CodeAssembler() {
  }

  /**
   * Each line is one instruction: a mnemonic, then operands separated by single spaces. codeLength
   * must match the bytes written so far, because the switch padding is computed from it. Blank
   * lines and label lines are skipped; any other word that is no instruction fails the assembly.
   */
  public final void assemble(String srcCode) throws IOException {
    DataOutputStream os = new DataOutputStream(buffer);

    // Trimming the whole source first stops leading or trailing newlines from becoming extra empty
    // lines.
    srcCode = srcCode.trim();

    String lines[] = StringUtil.split(srcCode, "\n");

    for (int i = 0; i < lines.length; i++) {
      // Operands are taken by position from this split, so a doubled space shifts them and breaks
      // parsing.
      String symbArray[] = StringUtil.split(lines[i].trim(), " ");
      String code = symbArray[0].trim();
      int opcode = Bootstrap.opcodeOf(code);

      switch (Bootstrap.operandKind(opcode)) {
        // Opcode with no operands: one byte.
        case 1: {
          os.writeByte(opcode);
          codeLength++;
          break;
        }
        case 2: {
          // newarray: the element type name becomes its JVM array type code, such as int to 10.
          if (opcode == 188) {
            os.writeByte(opcode);
            //check for the array type
            if (symbArray[1].trim().equals("byte"))
              os.writeByte(8);
            else if (symbArray[1].trim().equals("char"))
              os.writeByte(5);
            else if (symbArray[1].trim().equals("short"))
              os.writeByte(9);
            else if (symbArray[1].trim().equals("int"))
              os.writeByte(10);
            else if (symbArray[1].trim().equals("float"))
              os.writeByte(6);
            else if (symbArray[1].trim().equals("long"))
              os.writeByte(11);
            else if (symbArray[1].trim().equals("double"))
              os.writeByte(7);
            else if (symbArray[1].trim().equals("boolean"))
              os.writeByte(4);
          } else if (opcode == 18) {
            os.writeByte(opcode);
            //check for the constants string or int(or float)
            if (lines[i].lastIndexOf('\"') != -1) {
              int start = lines[i].indexOf('\"');
              int end = lines[i].lastIndexOf('\"');
              String s = lines[i].substring(start + 1, end);
              s = StringUtil.replaceAll(s, "^n", "\n");
              os.writeByte(constantPool.addConstant(s));
            } else if (symbArray[1].lastIndexOf('.') != -1) {
              Float f = new Float(Float.parseFloat(symbArray[1].trim()));
              os.writeByte(constantPool.addConstant(f));
            } else {
              Integer integer = new Integer(Integer.parseInt(symbArray[1].trim()));
              os.writeByte(constantPool.addConstant(integer));
            }
          } else {
            os.writeByte(opcode);
            // Other one-byte operands, such as a local variable index, are written as given.
            os.writeByte(Integer.parseInt(symbArray[1].trim()));
          }
          codeLength += 2;
          break;
        }
        case 3: {
          //fields
          if (Bootstrap.isFieldRef(opcode)) {
            os.writeByte(opcode);
            String fieldString = symbArray[1];
            int index = fieldString.lastIndexOf('/');

            ClassRef field_class = new ClassRef(fieldString.substring(0, index));
            String field_name = fieldString.substring(index + 1).trim();
            String field_desc = symbArray[2].trim();

            ClassRef type = new ClassRef(field_desc);

            FieldRefSpec f = new FieldRefSpec(type, field_name, field_class);
            os.writeShort(constantPool.addConstant(f));
          } else if (Bootstrap.isMethodRef(opcode)) {
            //methods
            os.writeByte(opcode);
            writeMemberRef(os, symbArray);
          } else if (Bootstrap.hasShortOperand(opcode)) {
            os.writeByte(opcode);
            //goto,
            os.writeShort(Integer.parseInt(symbArray[1].trim()));
          } else if (opcode == 132) {
            os.writeByte(opcode);
            //iinc
            os.writeByte(Integer.parseInt(symbArray[1].trim()));
            os.writeByte(Integer.parseInt(symbArray[2].trim()));
          } else if (opcode == 19) {
            os.writeByte(opcode);
            if (lines[i].lastIndexOf('\"') != -1) {
              int start = lines[i].indexOf('\"');
              int end = lines[i].lastIndexOf('\"');
              String s = lines[i].substring(start + 1, end);
              s = StringUtil.replaceAll(s, "^n", "\n");
              os.writeShort(constantPool.addConstant(s));
            } else if (symbArray[1].lastIndexOf('.') != -1) {
              Float f = new Float(Float.parseFloat(symbArray[1].trim()));
              os.writeShort(constantPool.addConstant(f));
            } else {
              Integer integer = new Integer(Integer.parseInt(symbArray[1].trim()));
              os.writeShort(constantPool.addConstant(integer));
            }
          } else if (opcode == 20) {
            os.writeByte(opcode);
            if (lines[i].lastIndexOf('\"') != -1) {
              int start = lines[i].indexOf('\"');
              int end = lines[i].lastIndexOf('\"');
              String s = lines[i].substring(start + 1, end);
              s = StringUtil.replaceAll(s, "^n", "\n");
              os.writeShort(constantPool.addConstant(s));
            } else if (symbArray[1].lastIndexOf('.') != -1) {
              Double d = new Double(Double.parseDouble(symbArray[1].trim()));
              os.writeShort(constantPool.addConstant(d));
            } else {
              Long l = new Long(Long.parseLong(symbArray[1].trim()));
              os.writeShort(constantPool.addConstant(l));
            }
          } else if (opcode == 17) {
            os.writeByte(opcode);
            //sipush
            os.writeShort(Integer.parseInt(symbArray[1].trim()));
          } else {
            os.writeByte(opcode);
            //classes and arrays
            ClassRef class_operand = new ClassRef(symbArray[1].trim());
            os.writeShort(constantPool.addConstant(class_operand));
          }
          codeLength += 3;
          break;
        }
        // invokeinterface: opcode, two-byte index, count byte and a zero byte, 5 bytes.
        case 5: {
          os.writeByte(opcode);
          writeInterfaceMemberRef(os, symbArray);
          codeLength += 5;
          break;
        }
        case 6: {
          //this is for wide
          os.writeByte(opcode);
          //write the next opcode
          os.writeByte(132);
          os.writeShort(Integer.parseInt(symbArray[1]));   //index
          os.writeShort(Integer.parseInt(symbArray[2]));   //const
          codeLength += 6;
          break;
        }
        case 4: {
          //multianewarray
          os.writeByte(opcode);
          // multianewarray: two-byte class index, then the dimension count byte.
          ClassRef multiType = new ClassRef(symbArray[1]);
          os.writeShort(constantPool.addConstant(multiType));
          os.writeByte(Integer.parseInt(symbArray[2].trim()));
          codeLength += 4;
          break;
        }
        case 170: {
          //tableswitch
          os.writeByte(opcode);
          // The opcode byte is counted before the helper runs, because the padding is measured
          // from the byte after the opcode.
          codeLength++;
          writeTableSwitch(os, symbArray);
          break;
        }
        case 171: {
          //lookupswitch
          os.writeByte(opcode);
          codeLength++;
          writeLookupSwitch(os, symbArray);
          break;
        }
        default: {
          // A blank line or a label line such as "Label12:" writes nothing.
          if (code.length() > 0 && !code.endsWith(":"))
            throw new IllegalArgumentException(code);
        }
      }

    }
    // getCode and getText read the buffer after this close.
    os.close();
  }

  /**
   * writes the table switch data into the stream
   * @param os output stream
   * @param symbArray list of tokens
   */
  private void writeTableSwitch(DataOutputStream os, String[] symbArray) throws IOException {
    //pad with 0-3 bytes up to a 4-byte boundary
    int start = codeLength;
    // Pads until codeLength is a multiple of 4, at most 3 bytes; with the opcode at offset 5,
    // codeLength is 6 and two zero bytes bring it to 8.
    while (codeLength < start + 4 && codeLength % 4 != 0) {
      os.writeByte(0);
      codeLength++;
    }

    os.writeInt(Integer.parseInt(symbArray[1].trim()));   //default
    // The third token lists "key:offset" pairs split by commas; low and high come from the first
    // and last keys, so the list must hold every key from low to high in order.
    String sub_arr[] = StringUtil.split(symbArray[2].trim(), ",");
    int index = sub_arr[0].indexOf(':');
    int low = Integer.parseInt(sub_arr[0].substring(0, index));
    index = sub_arr[sub_arr.length - 1].indexOf(':');
    int high = Integer.parseInt(sub_arr[sub_arr.length - 1].substring(0, index));
    os.writeInt(low);
    os.writeInt(high);
    for (int i = 0; i < sub_arr.length; i++) {
      index = sub_arr[i].indexOf(':');
      os.writeInt(Integer.parseInt(sub_arr[i].substring(index + 1)));
    }
    // Default, low and high take 12 bytes and the high-low+1 offsets take 4 each, 4*((high-low)+4)
    // in all; low 0 and high 2 give 24.
    codeLength += (4 * ((high - low) + 4));
  }

  /**
   * writes the lookup switch data into the stream
   * @param os output stream
   * @param symbArray list of tokens
   */
  private void writeLookupSwitch(DataOutputStream os, String[] symbArray) throws IOException {
    int start = codeLength;
    while (codeLength < start + 4 && codeLength % 4 != 0) {
      os.writeByte(0);
      codeLength++;
    }

    os.writeInt(Integer.parseInt(symbArray[1]));   //default
    codeLength += 4;
    // Unlike tableswitch, each pair here writes its key and its offset, 8 bytes per pair.
    String sub_arr[] = StringUtil.split(symbArray[2].trim(), ",");

    os.writeInt(sub_arr.length);   //number of pairs
    codeLength += 4;
    for (int i = 0; i < sub_arr.length; i++) {
      String str = sub_arr[i];
      int index = str.indexOf(':');
      int key = Integer.parseInt(str.substring(0, index));
      int offset = Integer.parseInt(str.substring(index + 1));
      os.writeInt(key);       //key
      os.writeInt(offset);    //offset
      codeLength += 8;
    }
  }

  /**
   * Writes the MemberSpec to the stream
   * @param os output stream
   * @param symbArray list of tokens
   */
  private void writeMemberRef(DataOutputStream os, String[] symbArray) throws IOException {
    // MemberSpec splits the operand into owner, name, return descriptor and parameter descriptors;
    // each parameter becomes its own ClassRef.
    MemberSpec mem_spec = new MemberSpec(symbArray[1].trim());
    ClassRef index_class = new ClassRef(mem_spec.ownerName);
    String index_type = mem_spec.name;
    ClassRef index_return = new ClassRef(mem_spec.returnDescriptor);
    String tmp[] = splitOperands(mem_spec.paramDescriptors);
    ClassRef param_class[] = new ClassRef[tmp.length];
    for (int j = 0; j < tmp.length; j++)
      param_class[j] = new ClassRef(tmp[j]);

    MethodRefSpec mr = new MethodRefSpec(index_class, index_return, index_type, param_class);
    os.writeShort(constantPool.addConstant(mr));
  }

  /**
   * Writes the MemberSpec for interface to the stream
   * @param os output stream
   * @param symbArray tokens
   */
  private void writeInterfaceMemberRef(DataOutputStream os, String symbArray[]) throws IOException {
    MemberSpec mem_spec = new MemberSpec(symbArray[1].trim());
    ClassRef index_class = new ClassRef(mem_spec.ownerName, true);
    String index_type = mem_spec.name;
    ClassRef index_return = new ClassRef(mem_spec.returnDescriptor);
    String tmp[] = splitOperands(mem_spec.paramDescriptors);
    ClassRef param_class[] = new ClassRef[tmp.length];
    for (int j = 0; j < tmp.length; j++)
      param_class[j] = new ClassRef(tmp[j]);

    MethodRefSpec mr = new MethodRefSpec(index_class, index_return, index_type, param_class);
    os.writeShort(constantPool.addConstant(mr));
    // The count byte from the third token, then the zero byte that the invokeinterface format ends
    // with.
    os.writeByte(Integer.parseInt(symbArray[2].trim()));
    os.writeByte(0);
  }

  /**
   * splits the operand of a method into separate elements
   * @param operand method operands
   * @return list of method operands
   */
  private static String[] splitOperands(String operand) {
    String paramDesc = operand;
    StringBuffer desc = new StringBuffer();

    // Add a space after each complete type that is followed by
    // another type, so the descriptor can be split on spaces.
    for (int i = 0; i < paramDesc.length(); i++) {
      char c = paramDesc.charAt(i);
      if (i < paramDesc.length() - 1) {
        char next = paramDesc.charAt(i + 1);
        // A space is added after a type letter or a semicolon only when the next character starts
        // a new type, so "ILjava/lang/String;[I" becomes "I Ljava/lang/String; [I", three tokens.
        if (c == ';' || c == 'B' || c == 'I' || c == 'J' ||
                c == 'Z' || c == 'C' || c == 'D' || c == 'S' || c == 'F')
          if (next == 'L' || next == 'B' || next == 'I' || next == 'J' ||
                  next == 'Z' || next == 'C' || next == 'D' || next == 'S'
                  || next == 'F' || next == '[') {
            desc.append(c);
            desc.append(' ');
          } else {
            desc.append(c);
          }
        else
          desc.append(c);
      } else
        desc.append(c);
    }

    return StringUtil.split(desc.toString(), " ");
  }

  /**
   * returns the final bytecode
   * @return bytecode as an array of int's
   */
  public final int[] getCode() {
    byte bytes[] = buffer.getBuffer();
    // Only the first size() bytes are copied, as the backing array from getBuffer can be longer
    // than the data written.
    int code[] = new int[buffer.size()];
    for (int i = 0; i < code.length; i++)
      code[i] = bytes[i] & 0xff;

    // Any failure while closing is ignored; the copied code is still returned.
    try {
      buffer.close();
    } catch (Exception x) {
    }
    return code;
  }

  public final String getText() {
    // Like getCode, closes the buffer after reading and ignores any failure in doing so.
    String text = buffer.toString();
    try {
      buffer.close();
    } catch (Exception x) {
    }
    return text;
  }


  /**
   * creates a masked image
   * @param width width of image
   * @param height height of image
   * @param mask mask
   * @return masked image
   */
  public static Image createMaskedImage(int width, int height, int mask) {
    Image src = Image.createImage(width, height);
    int[] rgb = new int[width * height];
    // Reads the pixels in rows of width, so pixel (x, y) sits at rgb[y * width + x].
    src.getRGB(rgb, 0, width, 0, 0, width, height);
    for (int i = 0; i < rgb.length; ++i) {
      // A pixel that has every mask bit set keeps only those bits: with mask 0x00FFFFFF, the pixel
      // 0xFFFFFFFF becomes 0x00FFFFFF, whose alpha is zero. Any other pixel is left unchanged.
      if ((rgb[i] & mask) == mask) {
        rgb[i] = rgb[i] & mask;
      }
    }

    // true makes createRGBImage use the alpha byte of each pixel, so a pixel with zero alpha is
    // fully transparent.
    return Image.createRGBImage(rgb, width, height, true);
  }

}
