/*
 * Draws one assembly line with colors chosen by its opcode. A line whose trimmed text has no space
 * is drawn whole in black, as is any line whose opcode is in none of the branch, constant-load or
 * local-variable tables. For the rest, the opcode is drawn in its own color at an x position
 * measured from the untrimmed line, and the operands follow in a color set by the table it
 * matched; branch lines also get EditorCanvas.selectionImage at the row's left edge. Selected
 * lines get EditorCanvas.dimImage drawn over them last.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Class that highlights instructions according to their type.
 */
public final class OpcodeHighlighter {
    public static final String[] fieldInstructions = {
        "getstatic", "putstatic", "getfield", "putfield", "invokevirtual",
        "invokespecial", "invokestatic", "invokeinterface"
    };
    private static final String[] branchOpcodes = {
        "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq", "if_icmpne",
        "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq",
        "if_acmpne", "goto", "jsr", "ifnull", "ifnonnull", "goto_w", "jsr_w"
    };
    private static final String[] loadConstOpcodes = {
        "bipush", "sipush", "ldc", "ldc_w", "ldc2_w"
    };
    private static final String[] localVarOpcodes = {
        "iload", "lload", "fload", "dload", "aload", "istore",
        "lstore", "fstore", "dstore", "astore", "ret"
    };

    public static void drawInstruction(Graphics g, String instructionHi,
                                int xOffset, int yPos, int anchor, boolean isSelected) {
        Font n = g.getFont();

        if (!(instructionHi.trim().indexOf(' ') >= 0)) {
            g.setColor(0);
            g.drawString(instructionHi, xOffset, yPos, Graphics.TOP | Graphics.LEFT);
        } else {
            String[] lineParts = StringUtil.split(instructionHi.trim(), " ");

            if (containsString(lineParts[0], branchOpcodes) ||
                containsString(lineParts[0], loadConstOpcodes) ||
                containsString(lineParts[0], localVarOpcodes)) {
                int operandOffset;
                g.setColor(12582912);

                // indexOf finds the opcode past any leading indent, and the indent's font width
                // places it where a plain-drawn line would show it.
                operandOffset = instructionHi.indexOf(lineParts[0]);
                g.drawSubstring(instructionHi, operandOffset, lineParts[0].length(),
                                n.stringWidth(instructionHi.substring(0, operandOffset)) +
                                xOffset, yPos, Graphics.TOP | Graphics.LEFT);
                operandOffset += lineParts[0].length();

                // Operands start right after the opcode, measured the same way.
                int operandX = n.stringWidth(instructionHi.substring(0, operandOffset)) + xOffset;

				// Highlight operands according to the type of opcode ...
				String operandText = instructionHi.substring(operandOffset);
                if (containsString(lineParts[0], branchOpcodes)) {
                    g.drawImage(EditorCanvas.selectionImage, 0, yPos, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0);
                } else if (containsString(lineParts[0], loadConstOpcodes)) {
                    g.setColor(192);
				} else {
					g.setColor(0);
				}

                g.drawString(operandText, operandX, yPos, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.drawString(instructionHi, xOffset, yPos, Graphics.TOP | Graphics.LEFT);
            }
        }

        // Shade instructions appropriately ...
        if (isSelected) {
            g.drawImage(EditorCanvas.dimImage, 0, yPos, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Exact, case-sensitive match against each entry; false for an empty table.
     */
    public static boolean containsString(String searchTarget, String[] strings) {
        boolean matchFound = false;

        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(searchTarget)) {
                matchFound = true;
                break;
            }
        }

        return matchFound;
    }
}
