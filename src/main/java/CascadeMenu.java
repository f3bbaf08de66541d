import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A class that draws a multi-level cascade menu.
 */
public final class CascadeMenu {
	/**
	 * Taken from the Graphics passed to draw, so metrics always match the font the menu is drawn
	 * with.
	 */
	private Font font;
	
	/** The currently active list of items. */
	private MenuNode[] currentItems;
	
	/** The original list of items. */
	private MenuNode[] items;
	
	/** The current selection for each level. */
	private int[] selections = new int[5];
	
	/** The color schemes for selected components of the menu. */
	private int[] selectedColors = new int[] {
		0xf0f0f0, //background
		0x000000,  //text
		0x000000,  //border
		0xaaaaaa,  //highlight
	};
	
	/** The color schemes for non-selected components of the menu. */
	private int[] normalColors = new int[] {
		0xFAFAFA, //11111010-11111010-11111010 
		0x666666, //01100110-01100110-01100110
		0x666666, //01100110-01100110-01100110 
		0xDDDDDD, //11011101-11011101-11011101
	};
	
	/** The current maximum depth. */
	private int depth = 0; // the first level starts at zero
	
	/** The average width of a character in the font. */
	private int averageCharWidth;
	
	/** The height of a line for the font in use. */
	private int lineHeight;
	/**
	 * Screen bounds used to pull a level back inside when it would overflow right or bottom.
	 */
	private int maxWidth, maxHeight;
	
	/**The ID of the option choice. */
	public int selectedId;
	
	/** 
	 * Whether or not the menu (or any of its sub-menus) are currently open. 
	 */
	public boolean open = false;
	
	/**
	 * Whether or not the menu has completely drawn itself. 
	 */
	public boolean drawComplete = false;
	
	/**
	 * Whether or not a choice has been made from the menu.
	 */
	public boolean selectionMade = false;
	
	
	/**
	 * Create a new menu.
	 * @param    items       The menu items.
	 */
	public CascadeMenu(MenuNode[] items, int maxWidth, int maxHeight) {
		this.items = items;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	/**
	 * Tell the menu to draw itself.
	 */
	public final void draw(final Graphics g, final int x, final int y) {
		// set up the width multiplier
		this.font = g.getFont();
		// Width of "w" stands in for one character; it sizes the number column left of each item's
		// text.
		this.averageCharWidth = font.stringWidth("w");
		this.lineHeight = this.font.getHeight();
		
		// drawLevel replaces currentItems as it descends, so each draw restarts from the top-level
		// list.
		this.currentItems = this.items;
		// the first level always starts at a fixed left offset
		this.drawLevel(g, 1, y, 0);
	}
	
	/**
	 * Draw a single menu level at the given origin.
	 * Will call itself recursively for each child level that needs to be drawn.
	 * Sets {@code drawComplete} to {@code true} when finished.
	 * Uses parameter {@code level} to discern the current and active levels.
	 */
	private void drawLevel(final Graphics g, int x, int y, final int level) {
		// reset the values on the graphics context
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		
		int maxlen = 0;
		// Levels are drawn upward from y: the box spans from y minus this height up to y, so y is
		// the bottom edge.
		final int rectHeight = (lineHeight * this.currentItems.length);
		final int selected = this.selections[level];
		
		// find out the width of each menu and background
		for (int i=0; i < this.currentItems.length; i++) {
			int len = font.stringWidth(this.currentItems[i].text);
			if (this.currentItems[i].hasChildren) {
				// Leaves 5 pixels for the child triangle drawn at the right edge.
				len += 5;
			}
			maxlen = Math.max(maxlen, len);
		}
		
		// Example: text 40 wide, "w" 6 wide gives 40 + 6 + 7 = 53.
		int rectWidth = maxlen + this.averageCharWidth + 7;
		
		// recalculate the xy coordinates if the menu will be out of bounds
		if (x + rectWidth + 5 > this.maxWidth) {
			// Keeps the level plus a 5 pixel margin inside maxWidth; x can go negative if the box
			// is wider than the screen.
			x = this.maxWidth - rectWidth - 5;
		}
		
		// Only one line height is checked, because the box grows upward from y.
		if (y + this.lineHeight + 3 > this.maxHeight) {
			y = this.maxHeight - this.lineHeight - 1; 
		}
		
		// move the canvas to the new coordinates
		g.translate(x, y);
		
		// create the border
		g.setColor(this.depth == level ? this.selectedColors[2] : this.normalColors[2]);
		// Border at rectHeight + 4 tall with its bottom at y; the background below fills its
		// inside.
		g.drawRect(0, (-rectHeight - 4) + 1, rectWidth + 4, rectHeight + 3);
		
		// draw the background
		g.setColor(this.depth == level ? this.selectedColors[0] : this.normalColors[0]);
		g.fillRect(1, (-rectHeight - 3) + 1, rectWidth + 3, rectHeight + 2);
		
		// draw the selected highlight
		g.translate(2, -2);
		g.setColor(this.depth == level ? this.selectedColors[3] : this.normalColors[3]);
		// Highlight row for the stored selection, measured from the top of the box at -rectHeight.
		g.fillRect(0, 1 + selected * this.lineHeight - rectHeight, rectWidth + 1, this.lineHeight);
		g.translate(1, 0);
		// account for the extra horizontal offset of the text
		rectWidth--;
		
		// draw the lines
		g.setColor(this.depth == level ? this.selectedColors[1] : this.normalColors[1]);
		for (int i=0; i < this.currentItems.length; i++) {
			// draw the number
			g.drawString(String.valueOf(i + 1), averageCharWidth / 2 - 1, 1 + i * this.lineHeight - rectHeight, Graphics.TOP|Graphics.HCENTER);
			g.drawString(".", averageCharWidth, 1 + i * this.lineHeight - rectHeight, Graphics.TOP|Graphics.RIGHT);
			// draw the text
			g.drawString(this.currentItems[i].text, averageCharWidth, 1 + i * this.lineHeight - rectHeight, Graphics.TOP|Graphics.LEFT);
			// draw the triangle for a child menu
			if (this.currentItems[i].hasChildren) {
				// Right-pointing triangle centred on the row, 8 pixels tall and 4 wide.
				g.fillTriangle(rectWidth, i * this.lineHeight - rectHeight + this.lineHeight / 2, 
						rectWidth - 4, i * this.lineHeight - rectHeight + (this.lineHeight / 2) - 4, 
						rectWidth - 4, i * this.lineHeight - rectHeight + (this.lineHeight / 2) + 4); 
			}
		}
		
		// reset the translated coordinates
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		
		// if we know we aren't drawing the last menu level
		if (this.depth > level) {
			// replace the active list with a child level
			this.currentItems = this.currentItems[selected].children;
			
			// move down and right based on the current selection
			x += rectWidth + 4;
			// Moves the child box so it lines up with the selected row; needs the child list
			// already in currentItems.
			y -= rectHeight - (selected * this.lineHeight) - this.currentItems.length * this.lineHeight;
			
			// draw the next level
			this.drawLevel(g, x, y, level + 1);
		}
		else {
			// Reached only at the deepest open level, so the flag means every level up to depth
			// was drawn.
			this.drawComplete = true;
		}
	}
	
	/**
	 * A public method to inject a command code to the menu.
	 * Call this from your canvas' {@code keyPressed} method.
	 */
	public final void handleKey(final int key) {
		// Digit keys 1 to 9 pick an item directly; a list longer than nine can be reached only
		// with arrows.
		if (key > 0 && key < 10) { // 1-9
			final int keyValue = key - 1;
			
			if (keyValue < this.currentItems.length) {
				final MenuNode[] tmp = this.currentItems;
				// Selection is stored before descending so later draws highlight the parent row.
				this.selections[this.depth] = keyValue;
				
				if (tmp[keyValue].hasChildren) {
					// selections holds five entries, so depth can reach index 4; one more nested
					// level would overflow it.
					this.selections[++this.depth] = 0;
				}
				else {
					// currentItems is the list left by the last draw, so the menu must have been
					// drawn at the current depth.
					this.selectedId = this.currentItems[keyValue].code;
					this.open = false;
					this.selectionMade = true;
					
					// reset the menu
					this.selections[0] = 0;
					// Only level 0 is reset; deeper entries are rewritten to 0 whenever a level is
					// entered.
					this.depth = 0;
				}
			}
		}
		else {
			switch (key) {
			case -1: // up
				// Up wraps from the first item to the last.
				if (this.selections[this.depth] <= 0) {
					this.selections[this.depth] = this.currentItems.length - 1;
				}
				else {
					this.selections[this.depth]--;
				}
				return;
			case -2: // down
				// Down wraps from the last item to the first.
				if (this.selections[this.depth] >= this.currentItems.length - 1) {
					this.selections[this.depth] = 0;
				}
				else {
					this.selections[this.depth]++;
				}
				return;
			case -3: // left
				if (this.depth > 0) {
					// Going back keeps the parent's selection, so the same row stays highlighted.
					this.depth--;
				}
				else {
					this.open = false;
					
					// reset the menu
					this.selections[0] = 0;
					this.depth = 0;
				}
				return;
			case -4: // right
				// Right opens a child level only; on a leaf item it does nothing.
				if (this.currentItems[this.selections[this.depth]].hasChildren) {
					this.selections[++this.depth] = 0;
				}
				return;
			case -6: // left soft key
			case -5: // fire
				// Fire and the left soft key both open a child level or choose a leaf, same as a
				// digit key.
				if (this.currentItems[this.selections[this.depth]].hasChildren) {
					this.selections[++this.depth] = 0;
				}
				else {
					this.selectedId = this.currentItems[this.selections[this.depth]].code;
					this.open = false;
					this.selectionMade = true;
					
					// reset the menu
					this.selections[0] = 0;
					this.depth = 0;
				}
				return;
			case -7: // right soft key
				// Closes without a choice; selectionMade and selectedId are left untouched.
				this.open = false;
				
				// reset the menu
				this.selections[0] = 0;
				this.depth = 0;
			}
		}
	}
}
