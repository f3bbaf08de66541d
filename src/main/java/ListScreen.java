/*
 * Draws a full-screen, scrollable list of text items with optional icons on a Canvas, with its own
 * title bar, a soft-key command bar, a pop-up numbered command menu and a position counter. Items
 * live in parallel arrays that share indexes and are grown together by grow(); append and insert
 * fill them and request a repaint. keyPressed moves either the list cursor (topIndex plus
 * cursorRow) or the menu cursor (menuTop plus menuCursor), sends commands to the registered
 * CommandListener, then repaints. paint rebuilds the whole screen from that state each time. When
 * the highlighted item is too wide, paint starts a ScrollThread that keeps repainting the cursor
 * row while scrolling stays true, and each of those repaints advances scrollOffset by one
 * character.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ListScreen extends Canvas {

    // List types, same values as in Choice
    private static final int EXCLUSIVE = 1;
    private static final int MULTIPLE = 2;
    private static final int IMPLICIT = 3;

    /**
     * True while a ScrollThread is repainting the highlighted row; paint sets it when scrolling
     * starts and clears it when the row fits or the menu is open, which ends the thread's loop.
     */
    private boolean scrolling;

    // Arrays containing contents of the list. Can be grown dynamically
    private String[] items;
    /**
     * These arrays are parallel to items, so index i of icons, fonts and checked all describe
     * items[i]; only the first count entries are in use.
     */
    private Image[] icons;
    private Font[] fonts;
    /**
     * Read and written only when mode is MULTIPLE.
     */
    private boolean[] checked;

    private Image backImage;

    // Title for this list
    private String title;

    // Commands shown on the soft keys and in the menu
    private Vector menuCommands;
    /**
     * When true, keyPressed routes keys to the pop-up command menu instead of the list, and paint
     * draws that menu over the list.
     */
    private boolean menuOpen;
    /**
     * Sent on FIRE in IMPLICIT mode, and on a second FIRE over the already selected row in
     * EXCLUSIVE mode; it starts as List.SELECT_COMMAND and becomes null when that command is
     * removed.
     */
    private Command defaultCommand;
    /**
     * menuTop is the index of the first command in the visible menu window and menuCursor the
     * highlighted row inside it, so the chosen command is menuTop + menuCursor.
     */
    private int menuCursor;
    private int menuTop;
    /**
     * Recomputed by paint each time the open menu is drawn, so menu key handling works with the
     * value from the last paint.
     */
    private int visibleCommands;

    /**
     * Shared small font used for the title, the soft-key labels, the counter and the row height;
     * it is also the font given to every item.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Filled by addCommand(int, Command); when a slot is null, keys 2, 4, 5, 6 and 8 fall back to
     * list navigation instead.
     */
    private Command[] commands; // 0-9 keys, *, #

    // List mode: IMPLICIT, EXCLUSIVE or MULTIPLE
    private int mode;

    // Cursor row, first visible item and number of visible rows
    private int cursorRow, topIndex, visibleRows;

    // EXCLUSIVE mode specific selection variable
    private int selected;

    // Number of items in the list
    private int count;

    /**
     * counterMode 1 shows a 1-based position, 2 shows a 0-based index, and any other value hides
     * the counter; scrollOffset is the number of leading characters hidden from the highlighted
     * item while it scrolls.
     */
    private int counterMode, scrollOffset;

    // Listener object, source of command events
    private CommandListener listener;

    // SELECT_COMMAND constant
    public static final Command selectCommand = List.SELECT_COMMAND;

    /**
     * Starts empty with room for 20 items; append calls grow() once count reaches 19, because one
     * slot is always kept free.
     */
    public ListScreen(String title, int mode) {
        this.scrolling = false;
        this.counterMode = 1; // bottom, default
        // Ten digit keys plus star and pound.
        this.commands = new Command[12];

        init(title, IMPLICIT);
        backImage = null;
        items = new String[20];
        fonts = new Font[20];
        icons = new Image[20];
    }

    // Constructor
    public ListScreen(String title, int mode, String[] items, Image[] icons) {
        this.scrolling = false;
        this.counterMode = 1; // bottom, default
        this.commands = new Command[12];

        // init runs first because it resets count and the cursor to zero; count is taken from the
        // given array only afterwards.
        init(title, IMPLICIT);
        if (items == null) {
            throw new NullPointerException();
        }
        // The caller's array reference is kept, so it is already full and the first append calls
        // grow().
        this.items = items;
        count = items.length;
        if (icons == null) {
            this.icons = new Image[count];
        } else {

            // When an icon array is given, its length must match the item count exactly; null
            // means no icons.
            if (icons.length != count) {
                throw new IllegalArgumentException();
            }
            this.icons = icons;
        }
        fonts = new Font[count];
        // Every item starts with the shared small font.
        for (int i = items.length - 1; i >= 0; --i) {
            fonts[i] = font;
        }

    }

    // Shared initialisation
    private void init(String title, int listType) {
        // Accepts only the three Choice type values; anything else throws IllegalArgumentException
        // before any state is set.
        if (listType != IMPLICIT && listType != EXCLUSIVE && listType != MULTIPLE) {
            throw new IllegalArgumentException();
        }
        this.mode = listType;
        // A null title is stored as an empty string; setTitle then leaves it unchanged and only
        // repaints the title strip.
        this.title = title == null ? "" : title;
        setTitle(title);

        // Full-screen mode lets paint draw its own title and command bars over the whole canvas
        // height.
        setFullScreenMode(true);
        this.defaultCommand = selectCommand;
        this.menuCommands = new Vector();
        // Rows that fit between the title bar and the command bar, each one font height plus 2
        // pixels; for example, a height of 160 and a font height of 12 give (160 - 24) / 14 = 9
        // rows.
        visibleRows = (int) Math.floor((this.getHeight() - (2 * font.getHeight())) / (font.getHeight() + 2));

        count = 0;
        visibleCommands = 0;
        menuTop = 0;
        menuCursor = 0;
        topIndex = 0;
        cursorRow = 0;
    }

    // Append a new item to the list
    public final int append(String item, Image icon) {
        // A null item adds nothing and returns -1.
        if (item == null) {
            return -1;
        }
        // Growing at length - 1 keeps a spare slot, which insert needs when it shifts entries up
        // by one.
        if (count >= items.length - 1) {
            grow();
        }
        items[count] = item;
        icons[count] = icon;
        fonts[count] = font;
        if (mode == MULTIPLE) {
            checked[count] = false;
        }
        repaint();
        // Returns the new item's index; count is incremented only after it is read.
        return count++;
    }

    // Clears the list
    public final void clear() {
        // Only the count and cursor are reset; old entries stay in the arrays but are never read
        // beyond count.
        count = 0;
        cursorRow = 0;
        topIndex = 0;
        repaint();
    }

    // Returns the selected index of the list
    public final int getSelectedIndex() {
        // IMPLICIT mode returns the highlighted index when the list is not empty, EXCLUSIVE
        // returns the radio selection, and all other cases return -1; keyPressed compares this
        // value before and after a key to decide whether to reset scrollOffset.
        if ((mode == IMPLICIT) && (count > 0)) {
            return getCursorIndex();
        } else if (mode == EXCLUSIVE) {
            return selected;
        }
        return -1;
    }

    // Simple get methods
    public final String getItem(int index) {
        // Out-of-range indexes return null instead of throwing.
        return ((index < 0) || (index >= count)) ? null : items[index];
    }

    /**
     * An index at or past count appends, and a negative index is treated as 0; for example, with 3
     * items, inserting at 1 moves entries 2 and 1 up to 3 and 2, writes slot 1, and makes count 4.
     * The cursor position is not adjusted.
     */
    public final void insert(int index, String item, Image icon) {
        if (index < count) {
            if (index < 0) {
                index = 0;
            }
            if (count >= items.length - 1) {
                grow();
            }

            // Shift all elements having higher index down one position
            for (int i = count; i > index; --i) {
                items[i] = items[i - 1];
                fonts[i] = fonts[i - 1];
                icons[i] = icons[i - 1];
                if (mode == MULTIPLE) {
                    checked[i] = checked[i - 1];
                }
            }
            count++;
            items[index] = item;
            fonts[index] = font;
            icons[index] = icon;
            if (mode == MULTIPLE) {
                checked[index] = false;
            }
        } else {
            append(item, icon);
        }
        repaint();
    }

    // Removes a command from the command set
    public void removeCommand(Command cmd) {
        // Also clears the default command when it is the one removed; no repaint is requested
        // here.
        if (cmd == defaultCommand) {
            defaultCommand = null;
        }
        menuCommands.removeElement(cmd);
    }

    // Sets the default command (executed on implicit selection)
    public final void setDefaultCommand(Command cmd) {
        // MULTIPLE mode keeps its current default command.
        if (mode != MULTIPLE) {
            defaultCommand = cmd;
        }
    }

    // Sets the selected status of the index element to be true
    public final void selectItem(int index, boolean selected) {
        // Indexes at or past count change nothing but still cause a repaint.
        if (index < count) {
            if (mode == MULTIPLE) {
                checked[index] = true;
            } else if (mode == EXCLUSIVE) {
                this.selected = index;
            } else {

                // In IMPLICIT mode the cursor moves onto the index, scrolling only as far as
                // needed; for example, with 8 visible rows and topIndex 0, index 12 gives
                // cursorRow 7 and topIndex 5.
                if (index < topIndex) {
                    cursorRow = 0;
                    topIndex = index;
                } else if (index > topIndex + visibleRows - 1) {
                    cursorRow = visibleRows - 1;
                    topIndex = index - visibleRows + 1;
                } else {
                    cursorRow = index - topIndex;
                }
            }
        }
        repaint();
    }

    // Sets the title of the list
    public void setTitle(String value) {
        // A null value keeps the current title; either way only the title strip, one font height
        // tall, is repainted.
        if (value != null) {
            super.setTitle(value);
            title = value;
        }
        repaint(0, 0, this.getWidth(), font.getHeight());
    }

    // Simple get and set methods

    public final int size() {
        return count;
    }

    // Grows the internal data structures dynamically
    private void grow() {
        // Grow the three (or four) internal arrays
        String[] temp;
        // New capacity is twice the old one plus 10, so 20 becomes 50; only the first count
        // entries are copied.
        temp = new String[(items.length << 1) + 10];
        System.arraycopy(items, 0, temp, 0, count);
        items = temp;

        Font[] tempFonts = new Font[temp.length];
        System.arraycopy(fonts, 0, tempFonts, 0, count);
        fonts = tempFonts;

        Image[] tempImages = new Image[temp.length];
        System.arraycopy(icons, 0, tempImages, 0, count);
        icons = tempImages;

        // The checked array is resized only in MULTIPLE mode.
        if (mode == MULTIPLE) {
            boolean[] tempChecked;
            tempChecked = new boolean[temp.length];
            System.arraycopy(checked, 0, tempChecked, 0, count);
            checked = tempChecked;
        }
    }

    // Overriden public methods from Displayable.

    // Adds a command to the command set
    public void addCommand(Command cmd) {
        // Null and duplicate commands are ignored; adding one resets the menu cursor to its first
        // row.
        if ((cmd == null) || menuCommands.contains(cmd)) {
            return;
        }
        menuCommands.addElement(cmd);
        menuCursor = 0;
        repaint();
    }

    // Assigns a command to a numeric key (0-9, *, #)
    public final Command addCommand(int index, Command value) {
        // Index 0 to 9 maps to the digit keys, 10 to star and 11 to pound; any other index throws
        // ArrayIndexOutOfBoundsException. The command is returned unchanged.
        commands[index] = value;
        return value;
    }

    // Overriden Displayable method
    public void setCommandListener(CommandListener l) {
        // Replaces any earlier listener; with null, soft-key, menu and FIRE commands are not sent.
        this.listener = l;
    }

    // Returns the index of the "cursored" (highlighted) item
    private int getCursorIndex() {
        // Absolute item index: the first visible item plus the highlighted row.
        return topIndex + cursorRow;
    }

    /**
     * Redraws everything in layers, in this order: background, title bar, command bar, highlight,
     * rows, scroll bar, soft keys or open menu, counter and overlay; each later layer covers the
     * earlier ones.
     */
    protected void paint(Graphics g) {
        final int w = this.getWidth();
        final int h = this.getHeight();

        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);

        // Draw the content of the list
        g.setFont(font);
        final int titleHeight = font.getHeight();

        final int rowHeight = font.getHeight() + 2;

        // Draw title bar

        g.setColor(0xAFF0);
        g.fillRect(0, 0, w, titleHeight);

        g.setColor(0x000000);
        String t = title;
        // When the title is too wide, leading characters are dropped until "..." plus the rest
        // fits with a 2-pixel margin, so the end of the title stays visible.
        if (font.stringWidth(t) + 2 > this.getWidth()) {
            while (font.stringWidth("..." + t) + 2 > this.getWidth()) {
                t = t.substring(1, t.length());
            }
            t = "..." + t;
        }
        g.drawString(t, 2, 0, Graphics.TOP | Graphics.LEFT);

        // Draw command bar
        g.setColor(0xAFF0);
        g.fillRect(0, h - titleHeight, this.getWidth(), titleHeight);

        // Draw the highlight

        if (count > 0) {
            g.setColor(0xBBBBBB);
            // The highlight is filled before the text so the text is drawn on top of it; its
            // position uses cursorRow and the fixed row height.
            g.fillRect(0, titleHeight + cursorRow * rowHeight, w, rowHeight);
        }

        // Draw list items
        g.setColor(0x000000);

        int y = titleHeight;
        int maxY = h - titleHeight - rowHeight;
        // Rows are drawn while they fit whole above the command bar, so a partial row is never drawn.
        for (int i = topIndex; (i < count) && (y <= maxY); i++) {
            // The item's font height sets the size of the check or radio box and the text indent
            // in EXCLUSIVE and MULTIPLE modes, and y advances by it plus 2.
            int borderRadius = fonts[i].getHeight();
            g.setFont(fonts[i]);

            // Draw checkbox/radiobox
            if (mode == EXCLUSIVE) { // Radiobox
                g.drawArc(4, y + 4, borderRadius - 6, borderRadius - 6, 0, 360);
                if (selected == i) {
                    g.fillArc(7, y + 7, borderRadius - 11, borderRadius - 11, 0, 360);
                }
            } else if (mode == MULTIPLE) { // Checkbox
                g.drawRect(2, y + 2, borderRadius - 4, borderRadius - 4);
                if (checked[i]) {
                    g.drawLine(2, y + 6, borderRadius / 2, y + borderRadius - 3);
                    g.drawLine(borderRadius - 2, y + 2, borderRadius / 2, y + borderRadius - 3);
                }
            }

            // Draw icon
            if (icons[i] != null) {
                // In EXCLUSIVE and MULTIPLE modes the icon is indented past the box, and it is
                // centred vertically on the row.
                g.drawImage(icons[i], 2 + ((mode == IMPLICIT) ? 0 : borderRadius),
                        y + rowHeight / 2, Graphics.VCENTER | Graphics.LEFT);
            }

            // Draw text; a too long highlighted item scrolls horizontally
            if (i == this.getCursorIndex()) {
                // The text needs the indent of the box (if any) plus 5 pixels, or 20 with an icon,
                // and must fit inside w - 3, leaving room for the scroll bar; for example, with w
                // 176 and an item 160 wide with an icon in IMPLICIT mode, 180 > 173, so the item
                // scrolls.
                if ((fonts[i].stringWidth(items[i]) + ((mode == IMPLICIT) ? 0 : borderRadius)
                        + ((icons[i] == null) ? 5 : 20)) > (w - 3)) {
                        
                    // While the menu is open, the row is drawn at its current offset without
                    // advancing, and scrolling is cleared, which stops the thread.
                    if (!menuOpen) {
                        if (!scrolling) {
                            // Only the first paint that needs scrolling starts a ScrollThread;
                            // later paints see the flag already set and advance the text instead.
                            this.scrolling = true;
                            g.drawString(items[i].substring(scrollOffset), ((mode == IMPLICIT) ? 0 : borderRadius)
                                    + ((icons[i] == null) ? 5 : 20), y, Graphics.TOP | Graphics.LEFT);

                            new ScrollThread(this).start();
                        } else {

                            // Each paint while scrolling pre-increments scrollOffset by one
                            // character while the remaining text plus indent is wider than w -
                            // 120; once it is narrower, the full text is drawn and the offset
                            // returns to 0, so the scroll starts over.
                            if (scrollOffset < items[i].length()) {
                                if (fonts[i].stringWidth(items[i].substring(scrollOffset))
                                        + ((mode == IMPLICIT) ? 0 : borderRadius) + ((icons[i] == null) ? 5 : 20) > w - 120) {
                                    g.drawString(items[i].substring(++scrollOffset), ((mode == IMPLICIT) ? 0 : borderRadius)
                                            + ((icons[i] == null) ? 5 : 20), y, Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawString(items[i], ((mode == IMPLICIT) ? 0 : borderRadius) + ((icons[i] == null) ? 5 : 20), y,
                                            Graphics.TOP | Graphics.LEFT);
                                    scrollOffset = 0;
                                }

                            }

                        }
                    } else {
                        this.scrolling = false;
                        g.drawString(items[i].substring(scrollOffset), ((mode == IMPLICIT) ? 0 : borderRadius) + ((icons[i] == null) ? 5 : 20),
                                y, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // The highlighted item fits, so scrolling is cleared and any running thread
                    // ends its loop.
                    this.scrolling = false;
                    g.drawString(items[i], ((mode == IMPLICIT) ? 0 : borderRadius) + ((icons[i] == null) ? 5 : 20), y,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                g.drawString(items[i], ((mode == IMPLICIT) ? 0 : borderRadius) + ((icons[i] == null) ? 5 : 20), y,
                        Graphics.TOP | Graphics.LEFT);
            }
            // With the shared font this step equals rowHeight, so rows line up with the highlight
            // and with the area ScrollThread repaints.
            y += 2 + borderRadius;
        }
        // y is reused as the scroll bar track height: the screen minus the title and command bars.
        y = h - titleHeight * 2;
        //Draw vertical scroll bar
        if (count > visibleRows) {
            g.setColor(0xC8C8C8);
            g.fillRect(w - 3, titleHeight, 3, y);
            g.setColor(0x000000);
            // The thumb is sized to the visible fraction of the list. For example, with a track of
            // 120, 20 items and 8 rows, thumbHeight = 120 - 120 * 12 / 20 = 48.
            int thumbHeight = y - y * (count - visibleRows) / count;
            // The thumb offset is proportional to topIndex over its largest value; continuing the
            // example above with topIndex 6, (120 - 48) * 6 / 12 = 36 pixels below the title bar.
            g.fillRect(w - 3, titleHeight + (y - thumbHeight) * topIndex / (count - visibleRows), 3, thumbHeight);
        }

        //Draw the soft-key commands
        int size = menuCommands.size();
        if (size > 0) {
            if (!menuOpen) {
                // Menu is closed, draw left and right command labels
                // left command
                if (size > 2) {
                    //draw menu
                    g.drawString(Main.stringTable.getString(0xCD), 1,
                            h, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(((Command) menuCommands.elementAt(size - 1)).getLabel(), w - 1,
                            h, Graphics.BOTTOM | Graphics.RIGHT);

                } else if (size == 2) {
                    g.drawString(((Command) menuCommands.elementAt(0)).getLabel(), 1,
                            h, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString(((Command) menuCommands.elementAt(1)).getLabel(), w - 1,
                            h, Graphics.BOTTOM | Graphics.RIGHT);
                } else if (size == 1) {
                    g.drawString(((Command) menuCommands.elementAt(0)).getLabel(), w - 1,
                            h, Graphics.BOTTOM | Graphics.RIGHT);
                }


            } else {
                // The menu lists every command except the last, which stays on the right soft key,
                // capped at 9 for digit selection and at visibleRows - 2; for example, 6 commands
                // and 9 rows give min(5, min(9, 7)) = 5.
                visibleCommands = Math.min(size - 1, Math.min(9, visibleRows - 2));
                int menuHeight = 3 + visibleCommands * titleHeight;
                int menuPreNumWidth = font.stringWidth("8.");
                int menuWidth = 0;
                // The menu width is the widest visible label plus the number column (measured as
                // "8.") plus 12 pixels of padding.
                for (int i = 0; i + menuTop < menuCommands.size() - 1 && i < visibleCommands; ++i) {
                    menuWidth = Math.max(font.stringWidth(
                            ((Command) menuCommands.elementAt(i + menuTop)).getLabel()), menuWidth);
                }
                menuWidth += menuPreNumWidth + 12;
                // Shifts the origin so the menu's bottom edge sits one pixel above the command
                // bar; the menu drawing below uses coordinates relative to this origin.
                g.translate(1, h - titleHeight - menuHeight - 1);

                // Draw black border
                g.setColor(0x000000);
                g.drawRect(0, 0, menuWidth, menuHeight);

                // Draw menu bg color
                g.setColor(0xF0F0F0);
                g.fillRect(1, 1, menuWidth - 1, menuHeight - 1);

                g.setColor(0xAAAAAA);
                g.fillRect(2, 2 + titleHeight * menuCursor, menuWidth - 3, titleHeight);

                // Draw regular menuitems
                g.setColor(0x000000);
                for (int i = 0; i + menuTop < menuCommands.size() - 1 && i < visibleCommands; ++i) {
                    // Numbers start at 1 for the top visible row, matching the digit handling in
                    // keyPressed, which picks menuTop plus digit minus 1.
                    g.drawString(String.valueOf(i + 1) + ".", (menuPreNumWidth + 8) / 2,
                            1 + i * titleHeight, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(((Command) menuCommands.elementAt(i + menuTop)).getLabel(), menuPreNumWidth + 4,
                            1 + i * titleHeight, Graphics.TOP | Graphics.LEFT);
                }

                //Draw scroll bar
                int vMenuHeight = visibleCommands * titleHeight;
                if (menuCommands.size() - 1 > visibleCommands) {
                    g.setColor(0xE0E0E0);
                    g.fillRect(menuWidth - 3, 2, 2, vMenuHeight);
                    g.setColor(0x000000);
                    // Uses the same thumb formula as the list scroll bar, with size - 1 menu
                    // commands as the total and menuTop as the position.
                    int thumbHeight = vMenuHeight - vMenuHeight * (menuCommands.size() - 1 - visibleCommands) / (menuCommands.size() - 1);
                    g.fillRect(menuWidth - 3, 2 + (vMenuHeight - thumbHeight) * menuTop / (menuCommands.size() - 1 - visibleCommands), 2, thumbHeight);
                }
                // Resets the origin to the screen corner before the soft-key labels are drawn in
                // screen coordinates.
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                // Draw soft-key labels of the open menu
                g.setColor(0x000000);

                // While the menu is open, the left label (from the string table) selects the
                // highlighted command and the right label closes the menu, matching keyPressed.
                g.drawString(Main.stringTable.getString(0xD4), 1,
                        h, Graphics.BOTTOM | Graphics.LEFT);

                g.drawString(Main.stringTable.getString(0xCE), w - 1,
                        h, Graphics.BOTTOM | Graphics.RIGHT);

            }
        }

        // Draw counter
        if (counterMode == 1) {
            // Mode 1 shows a 1-based position such as "3/10", or "0/0" for an empty list; mode 2
            // shows the 0-based index and the last index, such as "2/9".
            g.drawString((getCursorIndex() + ((count > 0) ? 1 : 0)) + "/" + count, w / 2, h, Graphics.HCENTER | Graphics.BOTTOM);
        } else if (counterMode == 2) {
            g.drawString((getCursorIndex()) + "/" + ((count > 0) ? count - 1 : count), w / 2, h, Graphics.HCENTER | Graphics.BOTTOM);
        }
            
        // When Settings.showOverlay is set the splash image is drawn over the whole list.
        if(Settings.showOverlay){
        	 g.drawImage(Main.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Does cursor movemement when keys are pressed
    private void moveCursorUp() {
        // Scrolls the window up one item when the cursor would leave the top row; at item 0
        // nothing changes.
        if (getCursorIndex() > 0) {
            cursorRow--;
            if ((cursorRow < 0) && (topIndex > 0)) {
                cursorRow = 0;
                topIndex--;
            }
        }
    }

    private void moveCursorDown() {
        // Stops at the last item; when the cursor would pass the last visible row, the window
        // scrolls down one item instead.
        if (getCursorIndex() < count - 1) {
            cursorRow++;
            if (cursorRow == visibleRows) {
                cursorRow = visibleRows - 1;
                topIndex++;
            }
        }
    }

    // KeyPressed
    public void keyPressed(int keyCode) {
        // The selection is captured before the key is handled so that scrollOffset can be reset if
        // the key changes it.
        int menuItem, oldSelectedIndex = getSelectedIndex();
        if (menuOpen) {
            switch (keyCode) {
                case -7: // Right soft key, close menu
                    menuOpen = false;
                    break;
                case -6: // Left soft key
                    if (listener != null) {
                        menuOpen = false;
                        // The menu closes before the command is sent; with no listener, the menu
                        // stays open.
                        listener.commandAction((Command) menuCommands.elementAt(menuTop + menuCursor), this);
                    }
                    break;
                case -5: // Fire, same as left soft key
                    this.keyPressed(-6);
                    break;
                case -1: // Up
                    // Up on the first command wraps to the last menu entry; for example, with 6
                    // commands and 5 visible, menuTop becomes 0 and menuCursor 4.
                    if (menuCursor + menuTop > 0) {
                        menuCursor--;
                        if ((menuCursor < 0) && (menuTop > 0)) {
                            menuCursor = 0;
                            menuTop--;
                        }
                    } else {
                        menuCursor = visibleCommands - 1;
                        menuTop = menuCommands.size() - 1 - visibleCommands;
                    }
                    break;
                case -2: // Down
                    // size - 2 is the last command shown in the menu, because the last command
                    // belongs to the right soft key; Down past it wraps to the top.
                    if (menuCursor + menuTop < menuCommands.size() - 2) {
                        menuCursor++;
                        if (menuCursor == visibleCommands) {
                            menuCursor = visibleCommands - 1;
                            menuTop++;
                        }
                    } else {
                        menuCursor = 0;
                        menuTop = 0;
                    }

                    break;
                case -3: // Page up
                    // Moves the window up by up to one page; once the top is reached, the
                    // remaining steps put the cursor on the first row.
                    for (int i = 0; i < visibleCommands; i++) {
                        if (menuTop > 0) {
                            menuTop--;
                        } else if (menuTop == 0 && menuCursor > 0) {
                            menuCursor = 0;
                        }
                    }
                    break;
                case -4: // Page down
                    for (int i = 0; i < visibleCommands; i++) {
                        // Moves the window down by up to one page; once the window reaches the
                        // end, the cursor goes to the last visible row.
                        if (menuCommands.size() - 1 > visibleCommands && menuTop < menuCommands.size() - 1 - visibleCommands) {
                            menuTop++;
                        } else if (menuTop == menuCommands.size() - 1 - visibleCommands &&
                                menuCursor < visibleCommands - 1) {
                            menuCursor = visibleCommands - 1;
                        }
                    }
                    break;
                default: // Numeric key selects a menu item
                    // Digits 1 to 9 pick that row of the visible window and send its command; 0
                    // and any other value are ignored.
                    if (((menuItem = KeyMap.toDigit(keyCode)) > 0) && (menuItem < 10)) {
                        menuItem--;
                        if ((menuItem < visibleCommands) && (listener != null)) {
                            menuCursor = menuItem;
                            menuOpen = false;
                            listener.commandAction((Command) menuCommands.elementAt(menuTop + menuCursor), this);
                        }
                    }
                    break;
            }
        } else {
            switch (keyCode) {

                case -5: // FIRE
                    // IMPLICIT sends the default command when items exist; MULTIPLE toggles the
                    // highlighted item; EXCLUSIVE selects the highlighted row on the first press
                    // and sends the default command on a second press over the same row.
                    if (mode == IMPLICIT && listener != null && defaultCommand != null && count > 0) {
                        listener.commandAction(defaultCommand, this);
                    } else if (mode == MULTIPLE) {
                        checked[this.getCursorIndex()] = !checked[this.getCursorIndex()];
                    } else if (mode == EXCLUSIVE) {
                        if (selected == this.getCursorIndex() && listener != null && defaultCommand != null) {
                            listener.commandAction(defaultCommand, this);
                        } else {
                            selected = this.getCursorIndex();
                        }
                    }
                    break;
                case -7: // Right soft key, last command
                    if (listener != null) {
                        if (menuCommands.size() > 0) {
                            listener.commandAction((Command) menuCommands.elementAt(menuCommands.size() - 1), this);
                        }
                    }
                    break;
                case -6: // Left soft key, open menu or first command
                    // Opens the menu only when there are more than two commands, sends the first
                    // command when there are exactly two, and does nothing with one.
                    if (menuCommands.size() > 2) {
                        menuOpen = true;
                    } else if (menuCommands.size() == 2 && listener != null) {
                        listener.commandAction((Command) menuCommands.elementAt(0), this);
                    }
                    break;
                case -1: // Up
                    if (this.getCursorIndex() <= 0 && count > 0) {
                        // Up on the first item wraps to the last, placing it on the bottom visible
                        // row, or on the last row when the list is shorter; for example, 20 items
                        // and 8 rows give cursorRow 7 and topIndex 12.
                        this.cursorRow = (visibleRows > count) ? count - 1 : visibleRows - 1;
                        this.topIndex = count - 1 - cursorRow;
                    } else {
                        moveCursorUp();
                    }
                    break;
                case -3: // Six times up
                {
                    if (this.getCursorIndex() <= 0 && count > 0) {

                        this.cursorRow = (visibleRows > count) ? count - 1 : visibleRows - 1;
                        this.topIndex = count - 1 - cursorRow;
                    } else {

                        // Six single steps that stop at the first item without wrapping.
                        for (int i = 0; i < 6; ++i) {
                            moveCursorUp();
                        }
                    }
                }
                break;
                case -2: // Down
                    // Down on the last item wraps to the first; an empty list also lands here and
                    // simply resets the cursor.
                    if (this.getCursorIndex() >= count - 1) {
                        this.cursorRow = 0;
                        this.topIndex = 0;
                    } else {
                        moveCursorDown();
                    }
                    break;
                case -4: // Six times down
                {
                    if (this.getCursorIndex() >= count - 1) {
                        this.cursorRow = 0;
                        this.topIndex = 0;
                    } else {
                        for (int i = 0; i < 6; ++i) {
                            moveCursorDown();
                        }
                    }
                }
                break;
                // A registered digit command is sent to the listener; without one, keys 2, 4, 5, 6
                // and 8 re-enter keyPressed as up, page up, fire, page down and down.
                case Canvas.KEY_NUM0:

                    if (commands[0] != null) {
                        listener.commandAction(commands[0], this);
                    }
                    break;
                case Canvas.KEY_NUM1:

                    if (commands[1] != null) {
                        listener.commandAction(commands[1], this);
                    }
                    break;
                case Canvas.KEY_NUM2:

                    if (commands[2] != null) {
                        listener.commandAction(commands[2], this);
                    } else {
                        keyPressed(-1);
                    }
                    break;
                case Canvas.KEY_NUM3:

                    if (commands[3] != null) {
                        listener.commandAction(commands[3], this);
                    }
                    break;
                case Canvas.KEY_NUM4:

                    if (commands[4] != null) {
                        listener.commandAction(commands[4], this);
                    } else {
                        keyPressed(-3);
                    }
                    break;
                case Canvas.KEY_NUM5:

                    if (commands[5] != null) {
                        listener.commandAction(commands[5], this);
                    } else {
                        keyPressed(-5);
                    }
                    break;
                case Canvas.KEY_NUM6:

                    if (commands[6] != null) {
                        listener.commandAction(commands[6], this);
                    } else {
                        keyPressed(-4);
                    }
                    break;
                case Canvas.KEY_NUM7:
                    if (commands[7] != null) {
                        listener.commandAction(commands[7], this);
                    }
                    break;
                case Canvas.KEY_NUM8:
                    if (commands[8] != null) {
                        listener.commandAction(commands[8], this);
                    } else {
                        keyPressed(-2);
                    }
                    break;
                case Canvas.KEY_NUM9:
                    if (commands[9] != null) {
                        listener.commandAction(commands[9], this);
                    }
                    break;
                case Canvas.KEY_STAR:

                    if (commands[10] != null) {
                        listener.commandAction(commands[10], this);
                    }
                    break;
                case Canvas.KEY_POUND:

                    if (commands[11] != null) {
                        listener.commandAction(commands[11], this);
                    }
                    break;


            }
        }
        // A newly selected item starts its horizontal scroll from its first character.
        if (oldSelectedIndex != getSelectedIndex()) {
            this.scrollOffset = 0;
        }
        repaint();
    }

    /**
     * Holding a key repeats the same action as a press.
     */
    public void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Static accessors that let ScrollThread read the list's private state.
     */
    static boolean isScrolling(ListScreen list) {
        return list.scrolling;
    }

    static Font getFont() {
        return font;
    }

    static int getCursorRow(ListScreen list) {
        return list.cursorRow;
    }
}
