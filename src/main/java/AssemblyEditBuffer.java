/*
 * Holds one method's assembly text as editable lines and keeps its exception-handler bounds tied
 * to those lines while the user edits. The constructor splits the text, turns relative branch
 * offsets into Label lines, computes each line's byte address and maps handler pcs to line
 * indexes. Later edits through insertText and deleteBackward shift those line indexes, recompute
 * addresses and write the pcs back into the shared ExceptionHandler objects. The cursor is a
 * window position (topLine plus viewRow) and a column, which moveCursor and setCursor keep inside
 * visibleRows. replaceLabelsWithOffsets reverses the label step, turning labels back into relative
 * offsets.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class AssemblyEditBuffer {
    /**
     * One String per displayed line, label lines included; its indexes are the line numbers used
     * by instructionAddresses and handlerLines.
     */
    public Vector lines;
    public boolean selecting = false;
    /**
     * Byte address of each line, parallel to lines, and stale after an edit until
     * computeLineAddresses runs; a label line shares the address of the instruction that follows
     * it.
     */
    int[] instructionAddresses;
    /**
     * Cursor position inside the current line, from 0 up to that line's length.
     */
    public int column;
    /**
     * Row of the cursor inside the visible window; the absolute line is topLine plus this value.
     */
    public int viewRow;
    public int horizontalOffset;
    public int topLine;
    /**
     * Where startSelection fixed the selection; the cursor is the other end.
     */
    private int anchorColumn;
    private int anchorLine;
    /**
     * Ordered selection bounds, filled only by normalizeSelection.
     */
    public int selStartColumn;
    public int selStartLine;
    public int selEndColumn;
    public int selEndLine;
    private int visibleRows;
    /**
     * Three line indexes per handler, in start, end and handler order, or -1 where a pc is on no
     * line; null when there are no handlers.
     */
    public int[] handlerLines = null;
    public String className = "";
    public int methodIndex = -1;
    private String classPrefix;
    public String methodName;
    public String methodDescriptor;
	public ExceptionHandler[] handlers;

	public int[] codeLimits;
    public boolean[] accessFlags;

    public AssemblyEditBuffer(String className, int methodIndex, String classPrefix,
            String methodName, String methodDescriptor, String instructionText,
            ExceptionHandler[] handlers, int[] codeLimits,
            boolean[] accessFlags, int visibleRows) {
        // Initialize fields
        this.className = className;
        this.methodIndex = methodIndex;
        this.classPrefix = classPrefix;
        this.methodName = methodName;
        this.methodDescriptor = methodDescriptor;
        this.handlers = handlers;
        this.codeLimits = codeLimits;
        this.accessFlags = accessFlags;
        this.visibleRows = visibleRows;

        // Initialize lines vector
        lines = new Vector();

        // The local array shadows the field, so the loop copies into this.lines explicitly.
        String[] lines = StringUtil.split(instructionText, "\n");

        for (int i = 0; i < lines.length; i++) {
            this.lines.addElement(lines[i]);
        }

        // Indents the first line by two spaces
        String modifiedFirstLine = "  " + this.lines.elementAt(0).toString();
        this.lines.setElementAt(modifiedFirstLine, 0);

        // Inserts labels at the beginning of branch targets
        insertLabels();

        // Addresses are recomputed because insertLabels added label lines, and rebuildHandlerLines
        // below needs them to find the line of each handler pc.
        computeLineAddresses();

        // Initializes the handlerLines array for the buffer
        rebuildHandlerLines();
        
		topLine = horizontalOffset = column = viewRow = 0;
    }

    public final void rebuildHandlerLines() {
        if (handlers == null) {
            handlerLines = null;
        } else {
            try {
                int[] exceptionHandlerBounds = new int[handlers.length * 3];

                for (int i = 0; i < handlers.length; ++i) {
                    exceptionHandlerBounds[0 + i * 3] = handlers[i].startPc;
                    exceptionHandlerBounds[1 + i * 3] = handlers[i].endPc;
                    exceptionHandlerBounds[2 + i * 3] = handlers[i].handlerPc;
                }

				handlerLines = new int[exceptionHandlerBounds.length];
				for (int i = 0; i < exceptionHandlerBounds.length; i++) {
					int line = StringUtil.findIndex(instructionAddresses, exceptionHandlerBounds[i]);
					handlerLines[i] = line;

					// Two lines sharing an address means the first is a label; the offset moves to
					// the instruction after it. A bound on no line stays -1.
					if (line >= 0 && line + 1 < instructionAddresses.length && instructionAddresses[line] == instructionAddresses[line + 1])
						handlerLines[i]++;
				}
				
            } catch (Exception ignored) {
            }
        }
    }

    public final void shiftOffsets(int line, int direction) {
        try {
            for (int i = 0; i < handlerLines.length; i++) {
                if (handlerLines[i] == line && column == 0) {
                    handlerLines[i] += direction;
                } else if (handlerLines[i] > line) {
                    handlerLines[i] += direction;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Converts the line-indexed offsets back to byte addresses on the handlers; must run after
     * computeLineAddresses so addresses match the current lines. A slot that names no line keeps
     * its address.
     */
    public final void writeBackHandlers() {
        try {
            for (int i = 0; i < handlers.length; ++i) {
				handlers[i].startPc = lineAddress(handlerLines[i * 3 + 0], handlers[i].startPc);
				handlers[i].endPc = lineAddress(handlerLines[i * 3 + 1], handlers[i].endPc);
				handlers[i].handlerPc = lineAddress(handlerLines[i * 3 + 2], handlers[i].handlerPc);
            }
        } catch (Exception ignored) {
        }
    }

    private int lineAddress(int line, int pc) {
        return line >= 0 && line < instructionAddresses.length ? instructionAddresses[line] : pc;
    }

    public final String getMethodPath() {
        return classPrefix + methodName + methodDescriptor;
    }

    /**
     * Direction 0 moves left, 1 up, 2 right and 3 down. Case 0 at column 0 and case 2 at a line's
     * end have no break: they set the column for the line change and fall into the up or down
     * case, so left wraps to the end of the previous line and right to the start of the next; at
     * the end of the last line the down case does nothing.
     */
    public final void moveCursor(int direction) {
        switch (direction) {
        case 0:
            if (column > 0) {
                --column;
                return;
            } else if (getCurrentLine() > 0) {
                column = lines.elementAt(getCurrentLine() - 1).toString().length();		    
            }
        case 1:
            if (getCurrentLine() > 0) {
                // Moving above the window scrolls it: viewRow goes back to 0 and topLine drops by
                // one.
                viewRow--;
				if (viewRow < 0 && topLine > 0) {
					viewRow = 0;
					--topLine;
				}                
                // Clamps the column when the new line is shorter.
                if (column > lines.elementAt(getCurrentLine()).toString().length()) {
                    column = lines.elementAt(getCurrentLine()).toString().length();
                }
            }
            break;
        case 2:
            if (column < lines.elementAt(getCurrentLine()).toString().length()) {
                ++column;
                return;
            } else {
                if (lines.size() > getCurrentLine() + 1 &&
                    getCurrentLine() < lines.size()) {
                    column = 0;
                }
            }
        case 3:
            if (getCurrentLine() < lines.size() - 1) {
                viewRow++;
				// Moving past the last visible row scrolls down one line instead.
				if (viewRow == visibleRows) {
					viewRow = visibleRows - 1;
					++topLine;
				}

                if (column > lines.elementAt(getCurrentLine()).toString().length()) {
                    column = lines.elementAt(getCurrentLine()).toString().length();
                }
            }
            break;
        }
    }

    /**
     * Splits the text on newlines and inserts it at the cursor, replacing any selection first.
     * Each extra piece goes one line below the current one after shifting handler offsets and
     * moving viewRow down, which may leave viewRow past the window; the final setCursor recomputes
     * viewRow and topLine from the absolute line.
     */
    public final void insertText(String text) {
        String[] inserted = StringUtil.split(text, "\n");

        if (selecting) {
            deleteBackward();
        }

        // At column 0 the first piece replaces the line and the old text ends up after the last
        // piece. Example: line "xyz" with "a\nb" gives lines "a" and "bxyz", cursor at column 1.
        if (column == 0) {
            if (inserted.length > 1) {
                String oldLine = lines.elementAt(getCurrentLine()).toString();
                lines.setElementAt(inserted[0], getCurrentLine());

				for (int i = 1; i < (inserted.length - 1); i++) {
					shiftOffsets(getCurrentLine(), 1);
					viewRow++;
					lines.insertElementAt(inserted[i], getCurrentLine());
				}

				shiftOffsets(getCurrentLine(), 1);
				viewRow++;
				lines.insertElementAt(inserted[inserted.length - 1] + oldLine, getCurrentLine());
            } else {
                lines.setElementAt(inserted[0] + lines.elementAt(getCurrentLine()).toString(), getCurrentLine());
            }

            setCursor(inserted[inserted.length - 1].length(), getCurrentLine());
        } else if (column == lines.elementAt(getCurrentLine()).toString().length()) {
            lines.setElementAt(lines.elementAt(getCurrentLine()).toString() + inserted[0], getCurrentLine());

            if (inserted.length > 1) {
                for (int i = 1; i < inserted.length; i++) {
					shiftOffsets(getCurrentLine(), 1);
					viewRow++;
					lines.insertElementAt(inserted[i], getCurrentLine());	
                }
            }

            setCursor(lines.elementAt(getCurrentLine()).toString().length(), getCurrentLine());
        } else {
            // In mid-line the line is split at column: the head keeps the first piece and the tail
            // follows the last piece. Example: "abcd" at column 2 with "X\nY" gives "abX" and
            // "Ycd", cursor at column 1.
            String oldLine = lines.elementAt(getCurrentLine()).toString();
	
            if (inserted.length > 1) {
                lines.setElementAt(oldLine.substring(0, column) + inserted[0], getCurrentLine());

                for (int i = 1; i < inserted.length - 1; i++) {
					shiftOffsets(getCurrentLine(), 1);
					viewRow++;
					lines.insertElementAt(inserted[i], getCurrentLine());
                }

				shiftOffsets(getCurrentLine(), 1);
				viewRow++;
				lines.insertElementAt(inserted[inserted.length - 1] + oldLine.substring(column), getCurrentLine());
                setCursor(inserted[inserted.length - 1].length(), getCurrentLine());
            } else {
                lines.setElementAt(oldLine.substring(0, column) + inserted[0] + oldLine.substring(column), getCurrentLine());
                setCursor(oldLine.substring(0, column).length() + inserted[0].length(), getCurrentLine());
            }
        }

		// Addresses change with every edit, so they are recomputed before writeBackHandlers turns
		// handlerLines back into pcs.
		computeLineAddresses();
		writeBackHandlers();
    }

    public final void deleteBackward() {
        if (selecting) {
            normalizeSelection();
            setCursor(selStartColumn, selStartLine);

            for (int i = selStartLine; i <= selEndLine; ++i) {
                if (selStartLine == selEndLine) {
                    lines.setElementAt(lines.elementAt(selStartLine).toString().substring(0, selStartColumn) + lines.elementAt(selStartLine).toString().substring(selEndColumn), selStartLine);
                } else if (i == selStartLine) {
                    if (selStartColumn != 0) {
                        lines.setElementAt(lines.elementAt(i).toString().substring(0, selStartColumn), i);
                    } else {
						shiftOffsets(i, -1);
						lines.removeElementAt(i);
						selEndLine--;
						i--;
                    }
                } else if (i == selEndLine) {
                    // The rest of the end line joins the start line's kept beginning.
                    if (selEndColumn != lines.elementAt(i).toString().length()) {
                        lines.setElementAt(lines.elementAt(selStartLine).toString() + lines.elementAt(i).toString().substring(selEndColumn), selStartLine);
                    }
					shiftOffsets(i, -1);
					lines.removeElementAt(i);
					selEndLine--;
					i--;
                } else {
					shiftOffsets(i, -1);
					lines.removeElementAt(i);
					selEndLine--;
					i--;
                }
            }

            selecting = false;
        } else if (column != 0 || getCurrentLine() != 0) {
            if (column > 0) {
                // Column is decremented before the call, so the character just before the cursor
                // is removed and the cursor stays at the gap.
                lines.setElementAt(StringUtil.removeCharAt(lines.elementAt(getCurrentLine()).toString(), --column), getCurrentLine());
            } else {

				// Joining at column 0: offsets on this line and below move up one line, and the
				// cursor moves to the previous line's end, where the joined text begins.
				shiftOffsets(getCurrentLine(), -1);

				viewRow--;
				column = lines.elementAt(getCurrentLine()).toString().length();
				lines.setElementAt(lines.elementAt(getCurrentLine()).toString() + lines.elementAt(getCurrentLine() + 1).toString(), getCurrentLine());
				lines.removeElementAt(getCurrentLine() + 1);

				if (viewRow < 0 && topLine > 0) {
					viewRow = 0;
					--topLine;
				}
            }
        }

		computeLineAddresses();
		writeBackHandlers();
    }

    /**
     * Rebuilds the text from normalized bounds: the start line from its start column, whole middle
     * lines, and the end line up to its end column, with newlines between; empty when nothing is
     * selected.
     */
    public final String getSelectedText() {
        String selectedText = "";

        if (!selecting) {
            return selectedText;
        } else {
            normalizeSelection();

            if (selStartLine != selEndLine) {
                for (int i = selStartLine; i <= selEndLine; ++i) {
                    if (i == selStartLine) {
                        selectedText = selectedText + lines.elementAt(i).toString().substring(selStartColumn) + "\n";
                    } else if (i == selEndLine) {
                        selectedText = selectedText + lines.elementAt(i).toString().substring(0, selEndColumn);
                    } else {
                        selectedText = selectedText + lines.elementAt(i).toString() + "\n";
                    }
                }
            } else {
                selectedText = lines.elementAt(selStartLine).toString().substring(selStartColumn, selEndColumn);
            }

            return selectedText;
        }
    }

    public final String cutSelection() {
        String selectedText = "";

        if (selecting) {
            // Read before deleteBackward removes the text and clears selecting.
            selectedText = getSelectedText();
            deleteBackward();
        }

        return selectedText;
    }

    public final void setCursor(int column, int line) {
        this.column = column;

        if (line < topLine) {
            viewRow = 0;
            topLine = line;
        } else if (line > topLine + visibleRows - 1) {
            viewRow = visibleRows - 1;
            topLine = line - visibleRows + 1;
        } else {
            viewRow = line - topLine;
        }
    }

    public final int getCurrentLineAt(int index) {
        return getCurrentLine();
    }

    public final int getCurrentLine() {
        return viewRow + topLine;
    }

    public final void startSelection() {
        selecting = true;
        anchorColumn = column;
        anchorLine = getCurrentLine();
    }

    public final void normalizeSelection() {
        if (anchorLine == getCurrentLine()) {
            selStartColumn = anchorColumn < column ? anchorColumn : column;
            selEndColumn = anchorColumn < column ? column : anchorColumn;
            selStartLine = getCurrentLine();
            selEndLine = getCurrentLine();
        } else {
            selStartColumn = anchorLine < getCurrentLine() ? anchorColumn : column;
            selEndColumn = anchorLine < getCurrentLine() ? column : anchorColumn;
            selStartLine = anchorLine < getCurrentLine() ? anchorLine : getCurrentLine();
            selEndLine = anchorLine < getCurrentLine() ? getCurrentLine() : anchorLine;
        }
    }

    /**
     * Re-applies setCursor so the current line stays inside the resized window.
     */
    public final void setVisibleRows(int rows) {
        visibleRows = rows;
        setCursor(column, getCurrentLine());
    }

    public final void computeLineAddresses() {
        int[] addresses = new int[lines.size()];

        int position = 0;
        int labels = 0;

        for (int i = 0; i < addresses.length; i++) {
            if (i > 0) {
                String previousLine = lines.elementAt(i - 1).toString().trim();
                int spaceIndex = -1;

                if ((spaceIndex = previousLine.indexOf(' ')) >= 0) {
					String opcode = previousLine.substring(0, spaceIndex);
                    int length = Bootstrap.canonicalOpcode(Bootstrap.toOpcode(opcode));

                    switch (length) {
                    case 170: // tableswitch
						try {
							int start = position;

							// switch operands start on a four-byte boundary
							while (position < start + 4) {
								// i + position - labels is the address just past the switch opcode
								// byte; padding grows until it is a multiple of four, at most
								// three bytes. Example: an opcode at address 5 puts operands at 6,
								// so two padding bytes bring them to 8.
								if ((i + position - labels) % 4 == 0) {
									break;
								}

								++position;
							}

							String[] parts = StringUtil.split(previousLine, " ");

							if (parts.length > 2) {
								String[] args = StringUtil.split(parts[2], ",");
								// The operand list holds case:target pairs, and its first and last
								// case values give low and high. Default, low and high take 12
								// bytes plus 4 per case, which is (high - low + 4) * 4; low 0 and
								// high 2 give 24.
								int low = Integer.parseInt(args[0].substring(0,
								 args[0].indexOf(':')));
								int high = Integer.parseInt(args[args.length - 1].
								 substring(0, args[args.length - 1].indexOf(':')));
								position += (high - low + 4) * 4;
							}
                        } catch (Exception ignored) {
                        }

                        break;
                    case 171: // lookupswitch
                        // Default and pair count take 8 bytes and each case pair 8 more, so three
                        // pairs add 32 after padding.
                        int start = position;

                        while (position < start + 4) {
                            if ((i + position - labels) % 4 == 0) {
                                break;
                            }

                            ++position;
                        }

                        String[] parts = StringUtil.split(previousLine, " ");

                        if (parts.length > 2) {
                            String[] args = StringUtil.split(parts[2], ",");
                            if (args != null) {
                                position += (args.length + 1) * 8;
                            }
                        }

                        break;
                    default:
						position += length - 1;
                    }
                } else if (previousLine.startsWith("Label")) {
                    ++labels;
                }
            }

            addresses[i] = i + position - labels;
        }

        this.instructionAddresses = addresses;
    }

    /**
     * Replaces each branch and switch operand, a relative offset, with a Label name built from the
     * absolute target, then inserts one label line before the instruction at each distinct target.
     * Example: a branch at address 10 with operand -4 gets Label6.
     */
    public final void insertLabels() {
    	// Addresses come from the text before any label is inserted, so they are plain byte
    	// addresses.
    	computeLineAddresses();
    	int opCode = -1;
	   	String[] lineParts;
	   	Hashtable table = new Hashtable();
		for (int i = 0; i < lines.size(); i++) {
			if (lines.elementAt(i).toString().trim().indexOf(' ') >= 0) {
				lineParts = StringUtil.split(lines.elementAt(i).toString().trim(), " ");
				opCode = Bootstrap.toOpcode(lineParts[0]);
						
				if (Bootstrap.isBranch(opCode)) {	// Plain branch instruction
					int target = Integer.parseInt(lineParts[1]);
					int value = instructionAddresses[i] + target;
					String s = "Label" + value;
					lines.setElementAt("  " + lineParts[0] + " " + s, i);
					// The table is keyed by label name, so a target shared by several branches
					// yields one label line.
					table.put(s, new Integer(value));
				} else if (opCode == 171 || opCode == 170) { // Lookupswitch or tableswitch instruction
					String from = lineParts[0];

					int target = Integer.parseInt(lineParts[1]);
					int value = instructionAddresses[i] + target;
					String s = "Label" + value;
					// Switch lines have the form opcode default key:target,...; each target is
					// made absolute against the switch's own address.
					String newLine = from + " " + s + " ";
					table.put(s, new Integer(value));
						
					lineParts = StringUtil.split(lineParts[2], ",");

					for (int j = 0; j < lineParts.length; j++) {
						int index = lineParts[j].indexOf(':');
						newLine += lineParts[j].substring(0, index) + ":";
						int caseAddress = Integer.parseInt(lineParts[j].substring(index + 1));
						caseAddress += instructionAddresses[i];
						String caseLabel = "Label" + caseAddress;
						newLine += caseLabel + ",";
						table.put(caseLabel, new Integer(caseAddress));
					}
						
					// Drops the trailing comma and puts back the two-space indent.
					lines.setElementAt("  " + newLine.substring(0, newLine.length() - 1), i);
				}
			}
		}

		if (table.isEmpty()) {
			return;
		}
							
		int[] orders = new int[table.size()];
		int k = 0;
							
		for (Enumeration e = table.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			Integer t = (Integer) table.get(key);
			orders[k++] = Integer.parseInt(t.toString());
		}
							
		// Targets are inserted in ascending order; each earlier insertion pushes later lines down
		// by one, which k adds back since instructionAddresses still describes the lines before
		// insertion.
		Sorter.sort(orders);
		k = 0;
							
		for (int j = 0 ; j < orders.length; j++) {
			int line = StringUtil.findIndex(instructionAddresses, orders[j]);
			lines.insertElementAt("Label" + orders[j] + ":", line + k++);
		}

    }

    /**
     * Steps back after each removed line, so the line that moved up into its place is checked too.
     */
    private void removeLabelLines() {
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i).toString().trim();
			if (line.startsWith("Label")) {
				lines.removeElementAt(i--);
			}
		}
    }

	/**
	 * Reverses insertLabels: with label lines still present, each label line gets the address of
	 * the instruction after it, branch and switch operands become the target minus the
	 * instruction's own address, and the label lines are then removed. Example: a branch at
	 * address 8 to a label at address 3 gets operand -5.
	 */
	public final void replaceLabelsWithOffsets() {
		computeLineAddresses();
    	String[] lineParts;
    	String nextPart;
    	String newLine;
		int currentInstr;
		int target;
		Hashtable table = new Hashtable();

		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i).toString().trim();
			if (line.startsWith("Label")) {
				// Keys keep the colon of the defining line, which labelAddress appends to an
				// operand before lookup.
				table.put(line, new Integer(instructionAddresses[i]));
			}
		}

		if (table.isEmpty()) {
	    	return;
		}

		// Kept so a branch to a label with no defining line leaves the lines as they were.
		String[] before = new String[lines.size()];
		lines.copyInto(before);
			
		for (int i = 0; i < lines.size(); i++) {
			if (lines.elementAt(i).toString().trim().indexOf(' ') >= 0) {
				lineParts = StringUtil.split(lines.elementAt(i).toString().trim(), " ");
				int opCode = Bootstrap.toOpcode(lineParts[0]);

				if (Bootstrap.isBranch(opCode)) {	// Plain branch instruction
					target = labelAddress(table, lineParts[1], before);
					currentInstr = instructionAddresses[i];
					newLine = lineParts[0] + " " + (target - currentInstr);
					lines.setElementAt(newLine, i);
				} else if (opCode == 171 || opCode == 170) { // Lookupswitch or tableswitch instruction
					String from = lineParts[0];
					target = labelAddress(table, lineParts[1], before);
					currentInstr = instructionAddresses[i];
					newLine = from + " " + (target - currentInstr) + " ";
					lineParts = StringUtil.split(lineParts[2], ",");

					for (int j = 0; j < lineParts.length; j++) {
						nextPart = lineParts[j];
						int index = nextPart.indexOf(':');
						newLine = newLine + nextPart.substring(0, index) + ":";
						target = labelAddress(table, nextPart.substring(index + 1), before);
						newLine += (target - currentInstr) + ",";
					}

					// Rewritten lines are built from the trimmed parts, so they carry no leading
					// indent.
					lines.setElementAt(newLine.substring(0, newLine.length() - 1), i);
				}
			}
		}

		// Label lines go only after the loop, because instructionAddresses is indexed by the lines
		// that still include them.
		removeLabelLines();
    }

	/**
	 * The address of the label's defining line; a label with none puts the lines back as before
	 * and throws IllegalArgumentException with its name.
	 */
	private int labelAddress(Hashtable table, String label, String[] before) {
		Object address = table.get(label + ":");
		if (address == null) {
			for (int i = 0; i < before.length; i++) {
				lines.setElementAt(before[i], i);
			}
			throw new IllegalArgumentException(label);
		}
		return ((Integer) address).intValue();
	}
}
