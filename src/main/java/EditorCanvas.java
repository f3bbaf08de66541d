/*
 * A full-screen MIDP canvas that edits pages of assembly text lines, one page shown at a time. It
 * holds a default page at index -1 and a Vector of added pages, and selectPage keeps currentIndex
 * and currentPage in step. keyPressed sends each key to the character picker overlay, the cascade
 * menu, or the editing and navigation code, depending on overlayMode and menu.open, and then
 * repaints. paint draws, in order, the title bar, the cursor row, the selection, the text, the
 * line-number gutter, the scrollbar, the status bar, the cursor and the overlays. Multi-tap entry
 * keeps lastKey and keyPos in step with keyLabels and restarts a KeyTimer on each tap.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EditorCanvas extends Canvas
{

	// Input state
	private int	lastKey		= -1;				// Last pressed key index (-1 = none)
	/**
	 * Index into the label string of lastKey, wrapping to 0 past its end; any non-digit key resets
	 * it to -1 together with lastKey.
	 */
	private int	keyPos		= -1;				// Character position in cycling key
	/**
	 * Cycled 0, 1, 2, 3 by the pound key. Mode 3 makes digits run commands, modes 0 and 1 use
	 * multi-tap labels, and mode 2 inserts the key code as a character; keyLabels rows are chosen
	 * as inputMode * 9 + key index.
	 */
	private int	inputMode	= 3;

	// Visible lines in the editor area
	public static int		visibleLines	= 0;
	/**
	 * 36 entries, filled by loadKeyLabels: nine keys (digits 1 to 9) for each of the four input
	 * modes.
	 */
	private String[]		keyLabels;

	// Character input state
	private int				toggleCount		= 0;					// Toggle counter for key -50
	private Font			font;
	/**
	 * While above 0, keys go to CharPicker and paint draws the picker with overlayMode - 1; here
	 * only the star key sets it, to 1.
	 */
	private int				overlayMode		= 0;					// 0 = off, 1.. = active

	private Thread			worker;
	private AppContext		app;
	/**
	 * Stopped and restarted after every multi-tap character, so its period starts again from the
	 * latest tap.
	 */
	private KeyTimer		keyTimer;
	/**
	 * Reset to 0 by paint each time a pending message is drawn.
	 */
	int						flashOffset		= 0;

	// Editor buffer management
	public AssemblyEditBuffer		currentPage;
	/**
	 * -1 selects defaultPage; 0 and up index pages, and selectPage must be called for currentPage
	 * to follow it.
	 */
	public int						currentIndex		= -1;
	private AssemblyEditBuffer		defaultPage;
	/**
	 * Set while a jump target is searched for and cleared when one is found; still set afterwards
	 * means the target was missing.
	 */
	boolean							pendingCommand	= false;
	/**
	 * False between the first and second press of key 1 in navigation mode, while a selection is
	 * being extended.
	 */
	boolean							interactive		= true;
	private	CascadeMenu				menu;
	/**
	 * showMessage sets this and paint clears it after drawing, so a message lasts for a single
	 * paint.
	 */
	private boolean					messagePending	= false;
	private String					message			= "";
	private Vector					pages;
	/**
	 * Both images are one font row high and the full canvas width, built once in the constructor.
	 */
	public static Image			selectionImage;
	public static Image			dimImage;

	public EditorCanvas(final AppContext p_app)
	{
		app = p_app;
		keyTimer = new KeyTimer(this);
		pages = new Vector();

		// The font must exist before sizeChanged runs, because visibleLines is derived from its
		// height.
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		loadKeyLabels(KeyMap.labels);

		// Must run before the default page is built, since visibleLines is passed to its
		// constructor; full-screen mode comes first so the height read is the whole screen's.
		setFullScreenMode(true);
		sizeChanged(getWidth(), getHeight());

		// The default page text comes from Settings.defaultPageText, or from resource entry 13
		// when that setting is empty.
		defaultPage =
				new AssemblyEditBuffer("", -1, "", "default", "",
						Settings.defaultPageText.length() == 0 ? StringUtil.toText(p_app.app.readEntry(
								AppContext.getResourceName(Main.resourcePath),
								13))
								: Settings.defaultPageText,
						null, null, null, visibleLines);
		// Sets visible rows on every page including the default one, and sets currentPage, which
		// paint dereferences without a null check.
		initPages();

		// Alpha goes in the top byte and the colour in the low 24 bits; the result is drawn over
		// everything when Settings.showOverlay is set.
		Main.splashImage = CodeAssembler.createMaskedImage(getWidth(), getHeight(),
				(Settings.overlayAlpha << 24) | Settings.overlayColor);
		selectionImage = CodeAssembler.createMaskedImage(getWidth(), font.getHeight(), 0x144B9BD2);
		dimImage = CodeAssembler.createMaskedImage(getWidth(), font.getHeight(), 0x50FFFF00);

		// Each leaf item carries a command id, grouped by tens per submenu (11 to 13, 21 to 26 and
		// so on); menu selection passes it to app.dispatchAction.
		MenuNode[] sItems = {
				new MenuNode(Main.stringTable
						.get(0),
						11),
				new MenuNode(Main.stringTable
						.get(50), 12),
				new MenuNode(Main.stringTable.get(
						51), 13) };

		MenuNode[] gpsItems = {
				new MenuNode(Main.stringTable
						.get(189), 21),
				new MenuNode(Main.stringTable
						.get(190),
						22),
				new MenuNode(Main.stringTable.get(191),
						23),
				new MenuNode(Main.stringTable
						.get(192),
						24),
				new MenuNode(Main.stringTable
						.get(193),
						25),
				new MenuNode(Main.stringTable
						.get(194),
						26) };

		MenuNode[] fileItems = {
				new MenuNode(Main.stringTable.get(11), 31),
				new MenuNode(Main.stringTable.get(12), 32),
				new MenuNode(Main.stringTable.get(13), 33),
				new MenuNode(Main.stringTable.get(14), 34),
				new MenuNode(Main.stringTable.get(15), 35),
				new MenuNode(Main.stringTable.get(16), 36),
				new MenuNode(Main.stringTable
						.get(17),
						37) };

		MenuNode[] dbItems = {
				new MenuNode(Main.stringTable.get(18), 41),
				new MenuNode(Main.stringTable.get(19), 42),
				new MenuNode(Main.stringTable.get(20), 43),
				new MenuNode(Main.stringTable
						.get(21), 44),
				new MenuNode(Main.stringTable.get(30), 45),
				new MenuNode(Main.stringTable.get(3), 46) };

		MenuNode[] audioItems = {
				new MenuNode(Main.stringTable
						.get(64), 51),
				new MenuNode(Main.stringTable
						.get(65), 52),
				new MenuNode(Main.stringTable
						.get(63), 53) };

		MenuNode[] sapItems = {
				new MenuNode(Main.stringTable
						.get(195), 61),
				new MenuNode(Main.stringTable
						.get(160), 62),
				new MenuNode(Main.stringTable
						.get(196), 63),
				new MenuNode(Main.stringTable
						.get(197), 64) };

		MenuNode[] programsItems = {
				new MenuNode(Main.stringTable.get(5), 71),
				new MenuNode(Main.stringTable
						.get(198), 72),
				new MenuNode(Main.stringTable
						.get(199), 73),
				new MenuNode(Main.stringTable
						.get(200), 74),
				new MenuNode(Main.stringTable
						.get(201), 75) };

		// Seven submenus plus a leaf with command id 8 form the top level.
		MenuNode[] rootItems = {
				new MenuNode(Main.stringTable
						.get(4), sItems),
				new MenuNode(Main.stringTable
						.get(202), gpsItems),
				new MenuNode(Main.stringTable
						.get(1), fileItems),
				new MenuNode(Main.stringTable
						.get(2), dbItems),
				new MenuNode(Main.stringTable.get(60),
						audioItems),
				new MenuNode(Main.stringTable
						.get(203), sapItems),
				new MenuNode(Main.stringTable
						.get(204),
						programsItems),
				new MenuNode(Main.stringTable
						.get(91), 8) };
		// The menu gets the full canvas size so it can position itself against the screen edges.
		menu = new CascadeMenu(rootItems, getWidth(), getHeight());
	}

	/**
	 * The title row and the status row are reserved, and the integer division drops any partial
	 * row: height 320 with a 16 pixel font gives (320 - 32) / 16 = 18 rows.
	 */
	protected final void sizeChanged(int p_width, int p_height)
	{
		super.sizeChanged(p_width, p_height);
		setFullScreenMode(true);
		visibleLines = (int) Math.floor((this.getHeight() - 2 * font
				.getHeight()) / font.getHeight());
	}

	protected final void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		g.setFont(font);
		// The title bar is one font row high, with an icon at x 2 and the page path ellipsized
		// from x 20.
		g.setColor(0xaff0);
		g.fillRect(0, 0, getWidth(), font.getHeight());
		g.drawImage(app.app.icons[5], 2, font.getHeight() / 2,
				Graphics.LEFT | Graphics.VCENTER);

		g.setColor(0x0);
		g.drawString(ellipsize(getPageName(currentIndex), 20), 20, 0,
				Graphics.TOP | Graphics.LEFT);

		// Clamping comes before any read of the current line, so elementAt stays in range after
		// the page shrinks.
		clampCursor(currentIndex);
		// Rows are offset by one because row 0 is the title bar.
		g.setColor(0xcce4f1);
		g.fillRect(0, (currentPage.viewRow + 1) * font.getHeight(), getWidth(),
				font.getHeight());

		// The gutter is 8 pixels plus the width of the largest number shown: the last line's
		// address, or the last line index; 120 lines give "119".
		int lineNumWidth = 8;
		if (AppContext.showAddresses)
		{
			lineNumWidth = lineNumWidth
					+ font.stringWidth(
							(new Integer(
									currentPage.instructionAddresses[currentPage.lines
											.size() - 1])).toString());
		}
		else
		{
			lineNumWidth = lineNumWidth
					+ font.stringWidth((new Integer(currentPage.lines.size() - 1))
							.toString());
		}

		// Keeps the cursor x inside the visible text area. Text width 300, canvas 240 and gutter
		// 30 give 300 > 0 + 240 - 30 - 12, so the offset becomes 300 - 240 + 30 + 12 = 102,
		// putting the cursor at 228, 12 pixels from the right edge.
		if (font
				.substringWidth(currentPage.lines
						.elementAt(currentPage.getCurrentLine()).toString(), 0,
						currentPage.column) > (currentPage.horizontalOffset
				+ getWidth()) - lineNumWidth - 12)
		{
			currentPage.horizontalOffset =
					font.substringWidth(currentPage.lines
							.elementAt(currentPage.getCurrentLine()).toString(),
							0, currentPage.column)
							- getWidth() + lineNumWidth + 12;
		}
		else if (font
				.substringWidth(currentPage.lines
						.elementAt(currentPage.getCurrentLine()).toString(), 0,
						currentPage.column) < currentPage.horizontalOffset)
		{
			currentPage.horizontalOffset =
					font.substringWidth(currentPage.lines
							.elementAt(currentPage.getCurrentLine()).toString(),
							0, currentPage.column);
		}

		// selStart and selEnd are read only after normalizeSelection has run on the page.
		if (currentPage.selecting)
		{
			int selY;
			currentPage.normalizeSelection();
			g.setColor(0xb0c5e3);
			if (currentPage.selStartLine == currentPage.selEndLine)
			{
				// On a single line, the highlight spans from the start column to the end column,
				// measured in pixels from the line start.
				g.fillRect(
						font
								.substringWidth(currentPage.lines.elementAt(
										currentPage.selStartLine).toString(), 0,
										currentPage.selStartColumn)
								+ lineNumWidth - currentPage.horizontalOffset,
						(currentPage.selStartLine - currentPage.topLine + 1)
								* font.getHeight(), font
								.substringWidth(currentPage.lines.elementAt(
										currentPage.selStartLine).toString(),
										currentPage.selStartColumn,
										currentPage.selEndColumn
												- currentPage.selStartColumn),
						font.getHeight());
			}
			else
			{
				// Drawing starts at the first selected row that is on screen and stops at the
				// selection end or the last visible row, whichever comes first.
				selY =
						currentPage.selStartLine >= currentPage.topLine ? currentPage.selStartLine
								: currentPage.topLine;
				while (selY <= currentPage.selEndLine
						&& selY < currentPage.topLine + visibleLines)
				{
					// The first line is filled from the start column to its end, the last line
					// from its start to the end column, and middle lines in full.
					if (selY == currentPage.selStartLine)
					{
						g.fillRect(
								lineNumWidth
										+ font
												.substringWidth(
														currentPage.lines
																.elementAt(
																		currentPage.selStartLine)
																.toString(), 0,
														currentPage.selStartColumn)
										- currentPage.horizontalOffset,
								(currentPage.selStartLine - currentPage.topLine + 1)
										* font.getHeight(),
								font
										.stringWidth(currentPage.lines
												.elementAt(
														currentPage.selStartLine)
												.toString()
												.substring(
														currentPage.selStartColumn)),
								font.getHeight());
					}
					else if (selY == currentPage.selEndLine)
					{
						g.fillRect(lineNumWidth - currentPage.horizontalOffset,
								(currentPage.selEndLine - currentPage.topLine + 1)
										* font.getHeight(),
								font.substringWidth(currentPage.lines
										.elementAt(currentPage.selEndLine)
										.toString(), 0, currentPage.selEndColumn),
								font.getHeight());
					}
					else
					{
						g.fillRect(lineNumWidth - currentPage.horizontalOffset,
								(selY - currentPage.topLine + 1)
										* font.getHeight(),
								font.stringWidth(currentPage.lines.elementAt(selY)
										.toString()), font.getHeight());
					}
					selY++;
				}
			}
		}

		// Text starts one row down and 1 pixel right of the gutter, shifted left by the horizontal
		// offset; the last argument flags lines listed in handlerLines.
		g.setColor(0x0);
		int line = 0;
		while (currentPage.lines.size() > line + currentPage.topLine
				&& line < visibleLines)
		{

			OpcodeHighlighter.drawInstruction(g,
					currentPage.lines.elementAt(line + currentPage.topLine)
							.toString(), lineNumWidth
							- currentPage.horizontalOffset + 1,
					(line + 1) * font.getHeight(), Graphics.TOP | Graphics.LEFT,
					containsValue(line + currentPage.topLine));
			line++;
		}

		// The gutter is painted after the text, so any text scrolled left is covered by it.
		g.setColor(0xe0e0e0);
		g.fillRect(0, font.getHeight(), lineNumWidth, getHeight()
				- font.getHeight());

		g.setColor(0x0);
		line = 0;
		while (currentPage.lines.size() > line + currentPage.topLine
				&& line < visibleLines)
		{
			// Each number is right-aligned 4 pixels inside the gutter and shows either the address
			// or the line index, as set by AppContext.showAddresses.
			g.drawString((new StringBuffer(String
					.valueOf(AppContext.showAddresses ? currentPage.instructionAddresses[line
							+ currentPage.topLine]
							: line + currentPage.topLine))).toString(),
					lineNumWidth - 4, (line + 1) * font.getHeight(),
					Graphics.TOP | Graphics.RIGHT);
			line++;
		}

		// The scrollbar appears only when lines exceed visibleLines, which also keeps the divisor
		// below nonzero. With 100 lines, 18 rows and 288 pixels, bar = 288 - 288 * 82 / 100 = 52;
		// topLine 82 puts its top at 236 pixels below the title row.
		int availableHeight = getHeight() - 2 * font.getHeight();
		if (currentPage.lines.size() > visibleLines)
		{
			g.setColor(0xc8c8c8);
			g.fillRect(getWidth() - 3, font.getHeight(), 3, availableHeight);
			g.setColor(0x0);
			int barHeight =
					availableHeight
							- availableHeight
							* (currentPage.lines.size() - visibleLines)
							/ currentPage.lines.size();
			g.fillRect(
					getWidth() - 3,
					font.getHeight()
							+ (availableHeight - barHeight)
							* currentPage.topLine
							/ ((currentPage.lines.size() - visibleLines)),
					3, barHeight);
		}

		g.setColor(0xaff0);
		g.fillRect(0, getHeight() - font.getHeight(), getWidth(),
				font.getHeight());

		g.setColor(0x0);
		// With no multi-tap key pending, or in navigation mode, the bar shows the two softkey
		// labels and "H:line; L:column"; otherwise it shows the current key's characters.
		if (lastKey < 0 || inputMode == 3)
		{
			g.drawString(
					currentPage.selecting ? Main.stringTable
							.get(25) : Main.stringTable
							.get(205), 1, getHeight(),
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(
					(new StringBuffer("H:")).append(
							(new Integer(currentPage.getCurrentLine()))
									.toString()).append("; L:").append(
							new Integer(currentPage.column).toString())
							.toString(), getWidth() / 2, getHeight(),
					Graphics.BOTTOM | Graphics.HCENTER);
			g.drawString(
					menu.open ? Main.stringTable.get(206) : Main.stringTable
							.get(207), getWidth(), getHeight(),
					Graphics.BOTTOM | Graphics.RIGHT);
		}
		else
		{
			// Characters are spaced by their width plus 6 pixels, and the one at keyPos gets a box
			// extending 3 pixels on each side.
			int keyX = 3;
			for (int i = 0; i < keyLabels[inputMode * 9 + lastKey].length(); i++)
			{
				g
						.drawString(
								keyLabels[inputMode * 9 + lastKey].substring(i,
										i + 1), keyX, getHeight(),
								Graphics.BOTTOM | Graphics.LEFT);
				if (keyPos == i)
				{
					g
							.drawRect(
									keyX - 3,
									getHeight() - font.getHeight(),
									font
											.stringWidth(keyLabels[inputMode * 9
													+ lastKey].substring(i, i + 1))
											+ 6, font.getHeight() - 1);
				}
				keyX +=
						font.stringWidth(keyLabels[inputMode * 9 + lastKey]
								.substring(i, i + 1)) + 6;
			}
		}

		// The cursor is a one-row vertical line at the x of the text before the column, in the
		// same coordinates as the selection.
		g.setColor(0xff0000);
		g.drawLine(
				font.substringWidth(currentPage.lines.elementAt(
						currentPage.getCurrentLine()).toString(), 0,
						currentPage.column)
						+ lineNumWidth - currentPage.horizontalOffset,
				(currentPage.viewRow + 1) * font.getHeight(),
				font.substringWidth(currentPage.lines.elementAt(
						currentPage.getCurrentLine()).toString(), 0,
						currentPage.column)
						+ lineNumWidth - currentPage.horizontalOffset,
				(currentPage.viewRow + 1) * font.getHeight() + font.getHeight() - 1);

		// The message is drawn over the title bar, and the pending flags are cleared so the next
		// paint shows the page name again; app.searchSucceeded is also set.
		if (messagePending)
		{
			g.setColor(0xdfffff);
			g
					.fillRect(0, 0, font.stringWidth(message) + 4, font
							.getHeight());
			g.setColor(0xff);
			g.drawString(ellipsize(message, 4), 2, 0, Graphics.TOP
					| Graphics.LEFT);
			messagePending = false;
			pendingCommand = false;
			flashOffset = 0;
			app.searchSucceeded = true;
		}

		// Overlays come last so they cover the editor: picker, then menu, then the full-screen
		// image.
		if (overlayMode > 0)
		{
			CharPicker.drawPicker(g, font, getWidth(), getHeight(),
					overlayMode - 1);
		}
		if (menu.open)
		{
			menu.draw(g, 1, getHeight() - font.getHeight());
		}
		if (Settings.showOverlay)
		{
			g.drawImage(Main.splashImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Linear scan of handlerLines for needle; any exception in the scan, such as a null array,
	 * returns false.
	 */
	private boolean containsValue(int needle)
	{
		boolean result = false;
		try
		{
			int i = 0;
			while (i < currentPage.handlerLines.length)
			{
				if (needle == currentPage.handlerLines[i])
				{
					result = true;
					break;
				}
				i++;
			}
		}
		catch (Exception e)
		{}
		return result;
	}

	/**
	 * Only the title row is repainted, since that is where paint draws the message.
	 */
	public final void showMessage(String p_msg)
	{
		message = p_msg;
		messagePending = true;
		repaint(0, 0, getWidth(), font.getHeight());
	}

	/**
	 * If the text plus padding is too wide, grows a prefix while prefix + "..." still fits; when
	 * not even one character fits, it returns "..." alone.
	 */
	private String ellipsize(String p_str, int p_padding)
	{
		if (font.stringWidth(p_str) + p_padding > getWidth())
		{
			int idx = 0;
			while (idx < p_str.length()
					&& font.stringWidth(p_str.substring(0, idx + 1) + "...")
							+ p_padding <= getWidth())
			{
				idx++;
			}
			return p_str.substring(0, idx) + "...";
		}
		return p_str;
	}

	/**
	 * Starts at -1 so the default page gets the row count too, then selects currentIndex.
	 */
	private void initPages()
	{
		int idx = -1;
		while (idx < pages.size())
		{
			getPage(idx).setVisibleRows(visibleLines);
			idx++;
		}
		selectPage(currentIndex);
	}

	/**
	 * Index -1 maps to the default page; any other index goes to Vector.elementAt, which throws
	 * ArrayIndexOutOfBoundsException when out of range.
	 */
	public final AssemblyEditBuffer getPage(int p_idx)
	{
		if (p_idx == -1)
			return defaultPage;
		return (AssemblyEditBuffer) pages.elementAt(p_idx);
	}

	public final String getPageName(int p_idx)
	{
		return getPage(p_idx).getMethodPath();
	}

	public final int getPageCount()
	{
		return pages.size();
	}

	/**
	 * Leading blank lines are removed first, each with offsets shifted by -1 and addresses and
	 * handlers recomputed. Labels are then turned into offsets for the joined text, and restored
	 * afterwards so the page looks as before.
	 */
	public final String getPageContent(int p_idx)
	{
		while (getPage(p_idx).lines.size() > 0
				&& getPage(p_idx).lines.elementAt(0).toString().trim().length() == 0)
		{
			getPage(p_idx).shiftOffsets(0, -1);
			getPage(p_idx).lines.removeElementAt(0);
			getPage(p_idx).computeLineAddresses();
			getPage(p_idx).writeBackHandlers();
		}

		getPage(p_idx).replaceLabelsWithOffsets();
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < getPage(p_idx).lines.size())
		{
			sb.append(getPage(p_idx).lines.elementAt(i).toString());
			sb.append("\n");
			i++;
		}
		getPage(p_idx).insertLabels();
		getPage(p_idx).computeLineAddresses();
		return sb.toString().trim();
	}

	/**
	 * A reset moves the view to the top-left and also drops parts[0], the first line of the
	 * content.
	 */
	public final void setPageContent(int p_idx, String p_content,
			boolean p_reset)
	{
		getPage(p_idx).lines.removeAllElements();
		System.gc();

		if (p_reset)
		{
			getPage(p_idx).topLine = 0;
			getPage(p_idx).column = 0;
			getPage(p_idx).viewRow = 0;
			getPage(p_idx).horizontalOffset = 0;
		}

		String[] parts = StringUtil.split(p_content, "\n");
		int i = p_reset ? 1 : 0;
		while (i < parts.length)
		{
			getPage(p_idx).lines.addElement(parts[i]);
			i++;
		}
		// An imported page dump holds its labels already; they go back to offsets first.
		if (p_reset)
			getPage(p_idx).replaceLabelsWithOffsets();
		getPage(p_idx).insertLabels();
		getPage(p_idx).computeLineAddresses();
		clampCursor(p_idx);
		repaint();
	}

	/**
	 * A current line past the end sends the view to the top; the column is then capped at the
	 * length of the current line.
	 */
	private void clampCursor(int p_idx)
	{
		if (getPage(p_idx).getCurrentLine() >= getPage(p_idx).lines.size())
		{
			getPage(p_idx).topLine = 0;
			getPage(p_idx).column = 0;
			getPage(p_idx).viewRow = 0;
			getPage(p_idx).horizontalOffset = 0;
		}
		if (getPage(p_idx).column > getPage(p_idx).lines.elementAt(
				getPage(p_idx).getCurrentLine()).toString().length())
		{
			getPage(p_idx).column =
					getPage(p_idx).lines.elementAt(
							getPage(p_idx).getCurrentLine()).toString().length();
		}
	}

	/**
	 * Only the index moves to the new page; currentPage follows once selectPage is called.
	 */
	public final void addPage(AssemblyEditBuffer p_page)
	{
		pages.addElement(p_page);
		currentIndex = pages.size() - 1;
	}

	public final void selectPage(int p_idx)
	{
		currentIndex = p_idx;
		currentPage = getPage(currentIndex);
		System.gc();
		repaint();
	}

	/**
	 * With 3 pages and current 2, removing 2 leaves size 2, so the index drops to 1; removing 0
	 * with current 1 gives 0.
	 */
	public final void removePage(int p_idx)
	{
		// The default page (-1) is never removed; removing a page before the current one, or the
		// last page, moves the index back by one, possibly to -1.
		if (p_idx != -1 && pages.size() > 0)
		{
			pages.removeElementAt(p_idx);
			if (p_idx < currentIndex || currentIndex >= pages.size())
				currentIndex--;
		}
		selectPage(currentIndex);
		System.gc();
	}

	/**
	 * Deletes page 0 while the current page is not first, shifting the index down, then deletes
	 * page 1 until only the current page remains at index 0. With the default page current, all
	 * added pages are cleared.
	 */
	public final void removeOtherPages()
	{
		if (currentIndex == -1)
		{
			clearPages();
		}
		else
		{
			while (pages.size() > 1)
			{
				if (currentIndex != 0)
				{
					pages.removeElementAt(0);
					currentIndex--;
				}
				else
				{
					pages.removeElementAt(1);
				}
			}
		}
		selectPage(currentIndex);
		System.gc();
	}

	public final void clearPages()
	{
		pages.removeAllElements();
		System.gc();
	}

	/**
	 * The first page matching both class name and method index becomes currentIndex, without
	 * calling selectPage.
	 */
	public final boolean findPage(String p_name, int p_method)
	{
		int i = 0;
		while (i < pages.size())
		{
			if (getPage(i).className.equals(p_name)
					&& getPage(i).methodIndex == p_method)
			{
				currentIndex = i;
				return true;
			}
			i++;
		}
		return false;
	}

	/**
	 * The picker takes keys first, then an open menu, then editing; repaint follows every key.
	 */
	protected final void keyPressed(int p_key)
	{
		if (overlayMode > 0)
		{
			switch (p_key)
			{
			// Corner digits combine a vertical and a horizontal picker move.
			case KEY_NUM1: // top-left
				CharPicker.moveUp();
				CharPicker.moveLeft();
				break;
			case KEY_NUM3: // top-right
				CharPicker.moveUp();
				CharPicker.moveRight();
				break;
			case KEY_NUM8: // down
			case -2:
				CharPicker.moveDown();
				break;
			case KEY_NUM2: // up
			case -1:
				CharPicker.moveUp();
				break;
			case KEY_NUM7: // bottom-left
				CharPicker.moveDown();
				CharPicker.moveLeft();
				break;
			case KEY_NUM9: // bottom-right
				CharPicker.moveDown();
				CharPicker.moveRight();
				break;
			case KEY_NUM5: // select
			case -5:
				// Selecting inserts the picked character and closes the picker; key 0 also resets
				// the picker cursor, while star only closes it.
				currentPage.insertText(CharPicker.getSelectedChar());
				overlayMode = 0;
				break;
			case KEY_NUM0: // exit picker
				CharPicker.resetCursor();
				overlayMode = 0;
				break;
			case KEY_STAR: // exit picker
				overlayMode = 0;
				break;
			case KEY_NUM4: // left
			case -3:
				CharPicker.moveLeft();
				break;
			case KEY_NUM6: // right
			case -4:
				CharPicker.moveRight();
				break;
			default:
				break;
			}
		}
		else if (menu.open)
		{
			if (menu.drawComplete)
			{
				// Keys are only forwarded once the menu has been drawn; a confirmed item runs its
				// command id.
				menu.handleKey(KeyMap.toDigit(p_key));
				menu.drawComplete = false;
				if (menu.selectionMade)
				{
					// The command runs once, and the flag is cleared so the next key does not
					// repeat it.
					app.dispatchAction(menu.selectedId);
					menu.selectionMade = false;
				}
			}
		}
		else
		{
			if (p_key == -1)
			{ // up
				currentPage.moveCursor(1);
			}
			else if (p_key == -3)
			{ // left
				if (currentPage.getCurrentLine() == 0 && currentPage.column == 0)
				{
					currentPage
							.setCursor(
									currentPage.lines
											.elementAt(
													currentPage.lines.size() - 1)
											.toString().length(),
									currentPage.lines.size() - 1);
				}
				else
				{
					currentPage.moveCursor(0);
				}
			}
			else if (p_key == -4)
			{ // right
				if (currentPage.getCurrentLine() == currentPage.lines.size() - 1
						&& currentPage.column == currentPage.lines.elementAt(
								currentPage.lines.size() - 1).toString().length())
				{
					currentPage.setCursor(0, 0);
				}
				else
				{
					currentPage.moveCursor(2);
				}
			}
			else if (p_key == -2)
			{ // down
				currentPage.moveCursor(3);
			}
			else if (p_key == -6 || p_key == 4)
			{ // open menu
				menu.open = true;
			}
			else if (p_key == -5)
			{ // OK
				// At the end of a line the newline is followed by two spaces of indent; elsewhere
				// only a line break is inserted.
				if (currentPage.column == currentPage.lines.elementAt(
						currentPage.getCurrentLine()).toString().length())
				{
					currentPage.insertText("\n  ");
				}
				else
				{
					currentPage.insertText("\n");
				}
			}
			else if (p_key == KEY_POUND)
			{ // #
				// The mode advances 3 to 0 and otherwise by one, and its name is flashed in the
				// title bar.
				inputMode = inputMode < 3 ? inputMode + 1 : 0;
				app.matchSelected = false;
				showMessage(inputMode == 0 ? Main.stringTable
						.get(208)
						: inputMode == 1 ? Main.stringTable
								.get(209)
								: inputMode == 2 ? Main.stringTable
										.get(210)
										: Main.stringTable.get(211));
			}
			else if (p_key == KEY_STAR)
			{ // *
				overlayMode = 1;
			}
			else if (p_key == -10)
			{
				app.showScreen(3);
				app.matchSelected = false;
			}
			else if ((p_key == -8) || p_key == 8 || p_key == 1 || p_key == -7)
			{ // delete
				interactive = true;
				currentPage.deleteBackward();
			}
			else if ((p_key >= KEY_NUM0 && p_key <= KEY_NUM9 || p_key == -50 && inputMode == 3))
			{ // digit keys, and the paste key of navigation mode
				if (inputMode == 3)
				{
					if (p_key == KEY_NUM6)
					{ // scroll
						// Keys 6 and 4 repeat the down and up cursor moves 11 times each.
						for (int i = 0; i < 11; i++)
						{
							currentPage.moveCursor(3);
						}
					}
					else if (p_key == KEY_NUM4)
					{
						for (int i = 0; i < 11; i++)
						{
							currentPage.moveCursor(1);
						}
					}
					else if (p_key == KEY_NUM7)
					{
						app.showScreen(2);
					}
					else if (p_key == KEY_NUM8)
					{
						app.showScreen(1);
					}
					else if (p_key == KEY_NUM5)
					{
						app.showScreen(4);
					}
					else if (p_key == KEY_NUM9 && pages.size() > 0)
					{ // next page
						if (currentIndex < pages.size() - 1)
						{
							currentIndex++;
						}
						else
						{
							currentIndex = 0;
						}
						selectPage(currentIndex);
					}
					else if (p_key == KEY_NUM1)
					{ // selection
						if (!interactive)
						{
							interactive = true;
							app.app.clipboard = currentPage.getSelectedText();
							currentPage.selecting = false;
						}
						else
						{
							interactive = false;
							currentPage.startSelection();
						}
					}
					else if (p_key == KEY_NUM2)
					{ // cut
						interactive = true;
						app.app.clipboard = currentPage.cutSelection();
					}
					else if (p_key == KEY_NUM3)
					{ // paste
						if (!currentPage.selecting)
						{
							currentPage.insertText(app.app.clipboard);
						}
					}
					else if (p_key == -50)
					{ // paste
						// toggleCount rises on every press and pasting happens only when it was
						// even, so only presses 1, 3, 5 and so on paste.
						if ((toggleCount++ % 2 == 0) && !currentPage.selecting)
						{
							currentPage.insertText(app.app.clipboard);
						}
					}
					else if (p_key == KEY_NUM0)
					{ // quick navigation
						// With a match selected, the search resumes one line before the cursor
						// when searchDirection is 1, else one line after. Otherwise, if the line's
						// first word is a branch opcode, the cursor moves to the first line
						// containing its operand followed by ":".
						if (app.matchSelected)
						{
							app.searchFrom(currentPage.getCurrentLine() 
									+ (app.searchDirection == 1 ? -1 : 1), app.app.settings.searchText.toLowerCase());
						}
						else
						{
							String cmd = currentPage.lines.elementAt(
									currentPage.getCurrentLine()).toString().trim();
							int delimiterPos = cmd.indexOf(' ');
							/* Branch instruction: go to the line declaring its label */
							if (delimiterPos >= 0
									&& Bootstrap.isBranch(Bootstrap.toOpcode(cmd
											.substring(0, delimiterPos))))
							{
								pendingCommand = true;
								String labelName = cmd.substring(delimiterPos + 1)
												+ ":";
								for (int i = 0; i < currentPage.lines.size(); i++)
								{
									if (currentPage.lines.elementAt(i).toString()
											.indexOf(labelName) >= 0)
									{
										pendingCommand = false;
										currentPage.setCursor(0, i);
										break;
									}
								}
							}
							// Still set means no line held the label, so the not-found message is
							// shown.
							if (pendingCommand)
							{
								showMessage(Main.stringTable.get(159));
							}
						}
					}
				}
				else
				{
					if ((inputMode == 0 
							| inputMode == 1))
					{
						if (p_key == KEY_NUM0)
						{
							currentPage.insertText(" ");
						}
						else
						{
							// The same key pressed again replaces the last character with the next
							// one in its label string, wrapping; "abc" gives a, b, c, a. KEY_NUM1
							// to KEY_NUM9 map to 0 to 8, so mode 1 with key 2 reads keyLabels[10].
							if (lastKey == p_key - KEY_NUM1)
							{
								app.matchSelected = false;
								keyPos
										= keyPos < keyLabels[
												inputMode * 9 + lastKey].length() 
												- 1 ? keyPos + 1 : 0;
								currentPage.deleteBackward();
								currentPage.insertText(
										keyLabels[inputMode * 9 + lastKey]
												.substring(keyPos, keyPos + 1));
							}
							else
							{
								lastKey = p_key - KEY_NUM1;
								keyPos = 0;
								currentPage
										.insertText(keyLabels[inputMode * 9
												+ lastKey].substring(keyPos,
												keyPos + 1));
							}
						}
						keyTimer.stop();
						keyTimer.start();
					}
					else
					{
						// Mode 2 inserts the key code itself; MIDP digit key codes equal their
						// ASCII characters, so KEY_NUM5 inserts '5'.
						currentPage.insertText((new StringBuffer()).append(
								(char) p_key).toString());
					}
				}
			}
			else if (p_key >= 32 && p_key <= 48 || p_key >= 57 && p_key <= 126)
			{
				currentPage.insertText((new StringBuffer()).append((char) p_key)
						.toString());
			}
			else if (p_key == 10)
			{ // Enter
				currentPage.insertText("\n");
			}
			// Any non-digit key ends the multi-tap sequence, so the next digit starts at its first
			// character.
			if (p_key < KEY_NUM0 || p_key > KEY_NUM9)
			{
				lastKey = -1;
				keyPos = -1;
			}

		}
		repaint();
	}

	/**
	 * A held key acts as repeated presses, so in multi-tap modes it keeps cycling characters.
	 */
	protected final void keyRepeated(int p_key)
	{
		keyPressed(p_key);
	}

	/**
	 * The first 18 entries come from KeyMap.labels and the next 18 from the argument; the
	 * constructor passes KeyMap.labels itself, so both halves are equal.
	 */
	private void loadKeyLabels(String[] p_numLabels)
	{
		keyLabels = new String[36];
		int i = 0;
		while (i < 18)
		{
			keyLabels[i] = KeyMap.labels[i];
			keyLabels[i + 18] = p_numLabels[i];
			i++;
		}
	}

	/**
	 * Looks for the line whose address equals the current address plus p_direction; address 10 and
	 * direction 3 look for 13. When none exists, the cursor stays and pendingCommand stays true;
	 * screen 0 is shown either way.
	 */
	public final void moveCursor(int p_direction)
	{
		int target =
				currentPage.instructionAddresses[currentPage.getCurrentLine()]
						+ p_direction;
		int targetLine = currentPage.getCurrentLine();
		pendingCommand = true;
		if (StringUtil.indexOf(currentPage.instructionAddresses, target) != -1)
		{
			targetLine =
					StringUtil.indexOf(currentPage.instructionAddresses, target);
			pendingCommand = false;
		}
		if (targetLine >= 0 && targetLine < currentPage.lines.size())
		{
			currentPage.setCursor(0, targetLine);
		}
		app.showScreen(0);
	}

	// Static accessors for the worker thread and key state
	static void setWorker(EditorCanvas p_canvas, Thread p_worker)
	{
		p_canvas.worker = p_worker;
	}

	static Thread getWorker(EditorCanvas p_canvas)
	{
		return p_canvas.worker;
	}

	/**
	 * p_key is ignored; only lastKey is cleared.
	 */
	static void resetKeyIndex(EditorCanvas p_canvas, int p_key)
	{
		p_canvas.lastKey = -1;
	}

	/**
	 * p_key is ignored; only keyPos is cleared.
	 */
	static void resetKeyPos(EditorCanvas p_canvas, int p_key)
	{
		p_canvas.keyPos = -1;
	}
}
