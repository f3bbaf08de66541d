import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas that displays a titled, scrollable text.
 */
public final class TextViewer extends Canvas {
	
	private AppContext context;

	/** The number of lines to display per page. */
	private int linesPerPage;
	
	/** The offset for vertical scrolling. */
	private int scrollOffset;
	
	/** The current font to use for drawing the text. */
	private Font font;
	
	/** The current title of the canvas. */
	private String title;
	
	/** The text to display, word-wrapped into individual Strings. */
	private Vector lines;
	
	/**
	 * A Canvas that displays a titled, scrollable text.
	 */
	public TextViewer(final AppContext context, final String title, final String body) {
		// Canvas width and height are read right after, so the superclass must be set up first.
		super();
		
		this.context = context;
		this.scrollOffset = 0;
		this.title = title;
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Wrapped once at construction; later size changes do not rewrap.
		this.lines = wrapText(body, font, getWidth() - 5); // -5 to account for scrollbar
		
		// Called by hand so linesPerPage is set before the first paint.
		this.sizeChanged(getWidth(), getHeight());
	}
	
	protected final void sizeChanged(final int w, final int h) {
		super.sizeChanged(w, h);
		// Full screen so the title and soft-key bar drawn by paint fill the whole height.
		this.setFullScreenMode(true);
		
		// two lines are used for the title and the softkey bar
		this.linesPerPage = (int) Math.floor(getHeight() / font.getHeight()) - 2;
	}

	protected final void paint(final Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		g.setFont(font);
		
		// draw the title
		g.setColor(0x00afF0);
		g.fillRect(0, 0, this.getWidth(), this.font.getHeight());
		g.setColor(0);
		g.drawString(title, 1, 0, Graphics.TOP|Graphics.LEFT);
		
		// draw the text
		g.setColor(0x0000FF);
		int i = 0;
		// Stops at the end of the text or at one page, whichever comes first.
		while (this.lines.size() > (i + this.scrollOffset) && i < this.linesPerPage) {
			g.drawString(this.lines.elementAt(i + this.scrollOffset).toString(), 1, (1 + i) * this.font.getHeight(), Graphics.TOP|Graphics.LEFT);
			i++;
		}
		
		// draw the scrollbar
		final int scrollBarHeight = (this.getHeight() - 2 * this.font.getHeight());
		if (this.lines.size() > this.linesPerPage) {
			g.setColor(0xC8C8C8);
			g.fillRect(this.getWidth() - 3, this.font.getHeight(), 3, scrollBarHeight);
			g.setColor(0);
			// Thumb size is the visible share of the lines; e.g. 100 high, 40 lines, 10 per page
			// gives 100 - 75 = 25.
			final int thumbHeight = scrollBarHeight - (scrollBarHeight * (this.lines.size() - this.linesPerPage) / this.lines.size());
			// Thumb moves across the rest of the track as scrollOffset goes from 0 to lines minus
			// linesPerPage.
			g.fillRect(this.getWidth() - 3, 1 * this.font.getHeight() + (scrollBarHeight - thumbHeight) * this.scrollOffset / (this.lines.size() - this.linesPerPage), 3, thumbHeight);
		}
		
		// draw the softkey bar
		g.setColor(0x00afF0);
		g.fillRect(0, this.getHeight() - this.font.getHeight(), this.getWidth(), this.font.getHeight());
		g.setColor(0);
		// Drawn bottom-right so it sits above the right soft key that closes this screen.
		g.drawString(Main.stringTable.get(91), this.getWidth() - 1, this.getHeight(), Graphics.BOTTOM|Graphics.RIGHT);
		
		// draw the splash image if needed
		if (Settings.showOverlay) {
			g.drawImage(Main.splashImage, 0, 0, Graphics.TOP|Graphics.LEFT);
		}
	}
	
	/**
	 * Word wrap a string based on the given font and wrapping width.
	 * 
	 * @param text          The text to be wrapped.
	 * @param font          The font being used to render the text.
	 * @param wrappingWidth The width to wrap the text to.
	 * @return              A Vector object of substrings of the text.
	 */
	private static Vector wrapText(final String text, final Font font, final int wrappingWidth) {
		// Null text gives a null list, which paint and keyPressed then read.
		if (text == null) return null;
		
		final Vector fragments = new Vector();
		final char[] characters = text.toCharArray();
		
		int fragmentWidth =0;
		StringBuffer fragment = new StringBuffer();
		
		for (int i=0; i<characters.length; i++) {
			// Width includes the current character, so a character that would pass the limit
			// starts a new line.
			fragmentWidth += font.charWidth(characters[i]);
			
			if ((fragmentWidth <= wrappingWidth) && (characters[i] != '\n')) {
				fragment.append(characters[i]);
			}
			else {
				fragments.addElement(fragment.toString());
				fragment = new StringBuffer();
				// New line starts at this character's width; a newline character is dropped but
				// still counts here.
				fragmentWidth = font.charWidth(characters[i]);
				if (characters[i] != '\n') {
					fragment.append(characters[i]);
				}
			}
		}
		
		// Keeps the final partial line; text ending in a newline adds no empty line.
		if (fragment.length() > 0) {
			fragments.addElement(fragment.toString());
		}
		
		return fragments;
	}
	
	/* GUI Method */

	protected final void keyPressed(final int keyCode) {
		// Up or 2
		if (keyCode == -1 || keyCode == KEY_NUM2) {
			if (this.scrollOffset > 0) {
				this.scrollOffset--;
			}
		}
		
		// Down or 8
		else if (keyCode == -2 || keyCode == KEY_NUM8) {
			// Offset stops where the last page exactly fills the screen.
			if (this.lines.size() > this.linesPerPage && this.scrollOffset < this.lines.size() - this.linesPerPage) {
				this.scrollOffset++;
			}
		}
		
		// Left or 4
		else if (keyCode == -3 || keyCode == KEY_NUM4) {
			// Paging moves one line less than a page, so one line stays in view as context.
			for (int i=0; i < this.linesPerPage-1; i++) {
				keyPressed(-1);
			}
		}
		
		// Right or 6
		else if (keyCode == -4 || keyCode == KEY_NUM6) {
			for (int i=0; i < this.linesPerPage-1; i++) {
				keyPressed(-2);
			}
		}
		// Back
		else if (keyCode == -7 || keyCode == KEY_POUND) {
			// return to the screen that matches the current mode
			switch (this.context.mode) {
				// Mode values choose which screen the back key returns to.
				case 11:
					this.context.display.setCurrent(this.context.app.mainMenu);
					break;
				case 12:
				case 13:
					this.context.showScreen(0);
					break;
				default:
					this.context.display.setCurrent(this.context.editorCanvas);
			}
		}

		// Repaints after any key, including keys that change nothing.
		this.repaint();
	}
	
	/**
	 * Held keys scroll again at the device repeat rate.
	 */
	protected final void keyRepeated(final int keyCode) { keyPressed(keyCode); }
}
