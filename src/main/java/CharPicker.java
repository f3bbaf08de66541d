/*
 * Draws a centred 6 by 6 grid of the 36 characters in a fixed string, with a box around the
 * cursor, lets callers move that cursor with wrap-around, and reads the character under it. The
 * cursor position is static, so it persists between draws.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CharPicker {

 private static int cursorX = 0;
 private static int cursorY = 0;
 private static int columns; // 6
 private static int rows;    // 6

 public static void drawPicker(Graphics g, Font f, int w, int h, int anchor) {
  int bw;
  int ch;
  columns = 6;
  rows = 6;
  // Each cell is the width of "W" plus 8 pixels wide and the font height plus 2 pixels high.
  int gridWidth = (bw = f.stringWidth("W") + 8) * columns;
  int gridHeight = (ch = f.getHeight() + 2) * rows;
  int bx = (w - gridWidth) / 2;
  int by = (h - gridHeight) / 2;
  g.setColor(6597330);
  g.fillRect(bx + 2, by + 2, gridWidth, gridHeight);
  g.setColor(13172735);
  g.fillRect(bx, by, gridWidth, gridHeight);
  g.setColor(0);
  for (int p = 0; p < columns * rows; ++p) {
   g.drawString(new StringBuffer().append("_01234\"56789/BSIJD.ZCL-[;&$?*#:%&\\| ".charAt(p)).toString(), bx + p % columns * bw + bw / 2, by + p / rows * ch, 17);
  }
  g.drawRect(bx + cursorX * bw - 1, by + cursorY * ch - 1, bw, ch);
 }

 /**
  * Each move method reads columns and rows, which stay 0 until drawPicker first sets them.
  */
 public static void moveRight() {
  if (cursorX < columns - 1) {
   ++cursorX;
  } else {
   cursorX = 0;
  }
 }

 public static void moveLeft() {
  if (cursorX > 0) {
   --cursorX;
  } else {
   cursorX = columns - 1;
  }
 }

 public static void moveDown() {
  if (cursorY < rows - 1) {
   ++cursorY;
  } else {
   cursorY = 0;
  }
 }

 public static void moveUp() {
  if (cursorY > 0) {
   --cursorY;
  } else {
   cursorY = rows - 1;
  }
 }

 public static String getSelectedChar() {
  // The index is row-major, so a cursor at (2,1) gives 1*6+2 = 8.
  return new StringBuffer().append("_01234\"56789/BSIJD.ZCL-[;&$?*#:%&\\| ".charAt(cursorY * columns + cursorX)).toString();
 }

 public static void resetCursor() {
  cursorX = cursorY = 0;
 }
}
