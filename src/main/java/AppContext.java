/*
 * Turns the editor's menu actions and form commands into edits, jumps and screens for a bytecode
 * listing shown on the MIDP UI. dispatchAction maps an action number to cursor moves, clipboard
 * work, page management, background tasks or a call to showScreen. showScreen builds a Form,
 * TextBox, list or viewer and records its number in mode. commandAction later reads mode to decide
 * what OK, Back, insert and select mean, so mode must match the screen on display. Find, replace
 * and jump work on the current page's lines Vector. openMethod writes a page's code, handlers and
 * limits back into the loaded class document and saves it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Registers itself as the CommandListener of every screen it builds, so this one commandAction
 * handles all of them and tells them apart by mode.
 */
public final class AppContext implements CommandListener {

	/**
	 * Number of the screen last shown by showScreen, or 12 when a viewer is opened directly by
	 * dispatchAction or openMethod. commandAction switches on it.
	 */
	public int mode;

	private int replaceDirection = 0;
	/**
	 * Same index meaning as replaceDirection, for the find form. searchFrom also reads it, where 1
	 * steps up and any other value steps down.
	 */
	public int searchDirection = 0;

	public Display display;
	public EditorCanvas editorCanvas;
	/**
	 * Page list of screen 10; commandAction reads its selected index when either select command
	 * arrives.
	 */
	private ListScreen choiceList;

	/**
	 * Shared by several forms, so its meaning depends on mode: search text, line number, mnemonic,
	 * offset or overlay alpha.
	 */
	private TextField inputField;
	/**
	 * Also shared: replacement text, instruction address or overlay color, depending on mode.
	 */
	private TextField replaceField;
	private TextBox editBox;
	private ChoiceGroup directionChoice;
	private ChoiceGroup scopeChoice;
	private ChoiceGroup optionChoice;

	/**
	 * commandAction compares commands by identity, so these exact objects must be the ones added
	 * to each screen.
	 */
	private Command backCommand;
	private Command okCommand;
	private Command insertCommand;
	private Command selectCommand;

	public Main app;
	/**
	 * Starts true so the first editor display shows no not-found message. A find or replace sets
	 * it false and sets it true only on a match.
	 */
	public boolean searchSucceeded = true;
	/**
	 * Set together with searchSucceeded by find and searchFrom. Replace leaves it unchanged.
	 */
	public boolean matchSelected = false;
	/**
	 * In this class it is written only by the constructor and by OK on screen 14.
	 */
	public static boolean showAddresses = false;

	/**
	 * Reads main.display, main.settings and Main.stringTable, so all three must be ready before a
	 * context is built.
	 */
	public AppContext(Main main) {
		this.app = main;
		this.display = main.display;
		// showAddresses is static, so all contexts share it. It is set before the canvas is created.
		showAddresses = main.settings.showAddresses;
		this.editorCanvas = new EditorCanvas(this);
		// A lower priority number ranks higher.
		this.backCommand = new Command(Main.stringTable.getString(29), Command.BACK, 99);
		this.okCommand = new Command(Main.stringTable.getString(27), Command.OK, 0);
		new Command(Main.stringTable.getString(8), Command.OK, 0);
		// Added to the page list on screen 10. In commandAction it removes the highlighted page,
		// while the list's own ListScreen.selectCommand switches to that page.
		this.selectCommand = new Command(Main.stringTable.getString(158), Command.ITEM, 1);
	}

	/**
	 * Sets mode first, then builds and shows the screen for that number. Numbers with no case only
	 * update mode and leave the display as it is.
	 */
	public final void showScreen(int screen) {
		this.mode = screen;
		Form form;
		String text;
		switch (screen) {
			case 3:
				// The box holds at most 5000 characters. Constraint 0 is TextField.ANY.
				this.editBox = new TextBox(Main.stringTable.getString(42),
						this.editorCanvas.currentPage.lines
								.elementAt(this.editorCanvas.currentPage.getCurrentLineAt(1)).toString(),
						5000, 0);
				// A fresh insert command is made each time the box opens. In mode 3 it pastes
				// app.clipboard at the caret.
				this.insertCommand = new Command(Main.stringTable.getString(14), Command.SCREEN, 0);
				this.editBox.addCommand(this.okCommand);
				this.editBox.addCommand(this.insertCommand);
				this.editBox.addCommand(this.backCommand);
				this.editBox.setCommandListener(this);
				this.display.setCurrent(this.editBox);
				break;
			case 4:
				form = new Form(Main.stringTable.getString(30));
				// Constraint 2 is NUMERIC. The label ends with the last valid line index, so a
				// page of 42 lines shows 41.
				this.inputField = new TextField(Main.stringTable.getString(43) + new Integer(this.editorCanvas.currentPage.lines.size() - 1).toString() + ")", "", 10, 2);
				form.append(this.inputField);
				// The label ends with the last entry of instructionAddresses, which is the address
				// of the final line.
				this.replaceField = new TextField(Main.stringTable.getString(161) + this.editorCanvas.currentPage.instructionAddresses[this.editorCanvas.currentPage.instructionAddresses.length - 1] + ")", "", 10, 2);
				form.append(this.replaceField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				form.setCommandListener(this);
				this.display.setCurrent(form);
				break;
			case 5:
				text = "";
				try {
					// The resource name is decoded by getResourceName. readUTF reads one
					// length-prefixed modified UTF-8 string. On any I/O failure the text stays
					// empty.
					InputStream resourceStream = this.getClass().getResourceAsStream(getResourceName(Main.dataPath));
					DataInputStream dataStream = new DataInputStream(resourceStream);
					text = dataStream.readUTF();
					resourceStream.close();
					dataStream.close();
				} catch (IOException e) {
				}

				// Each resource line holds one instruction's entry, with fields split on '|'.
				String[] lines = StringUtil.split(text, "\n");
				// settings.mnemonic holds the mnemonic set by action 63 or by the screen 7 form. It
				// picks the line of the resource text to show.
				int index = Bootstrap.findIndex(this.app.settings.mnemonic);
				Form infoForm = new Form("JVM Instruction");
				String[] labels = StringUtil.split(Main.stringTable.getString(7), "|");
				String[] values = StringUtil.split(lines[index], "|");

				// Pairs the first three labels from string 7 with the first three fields of the
				// chosen line, so both lists need at least three parts.
				for (int i = 0; i < 3; ++i) {
					infoForm.append(labels[i] + ": " + values[i] + "\n");
				}

				infoForm.addCommand(this.backCommand);
				infoForm.setCommandListener(this);
				this.display.setCurrent(infoForm);
				break;
			case 7:
				form = new Form(Main.stringTable.getString(90));
				// Holds up to 30 characters and is prefilled with the last mnemonic. OK stores it
				// in settings and opens screen 5.
				this.inputField = new TextField(Main.stringTable.getString(28), this.app.settings.mnemonic, 30, 0);
				form.append(this.inputField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				form.setCommandListener(this);
				this.display.setCurrent(form);
				break;
			case 11:
				// Shows entry 10 of the resource file named by the decoded Main.resourcePath,
				// converted to text.
				this.display.setCurrent(new TextViewer(this, Main.stringTable.getString(163), StringUtil.toText(this.app.readEntry(getResourceName(Main.resourcePath), 10))));
				break;
			default:
				break;
			case 9:
				// Addresses are recomputed before instructionAddresses is read, so the current and
				// last addresses shown match the lines as they stand now.
				this.editorCanvas.currentPage.computeLineAddresses();
				form = new Form(Main.stringTable.getString(22));
				// NUMERIC field prefilled with the last accepted offset. OK passes the parsed
				// value to moveCursor.
				this.inputField = new TextField(Main.stringTable.getString(87), this.app.settings.offset, 10, 2);
				form.append(this.inputField);
				form.append(Main.stringTable.getString(88) + (new Integer(this.editorCanvas.currentPage.instructionAddresses[this.editorCanvas.currentPage.getCurrentLine()])).toString() + "\n");
				form.append(Main.stringTable.getString(89) + this.editorCanvas.currentPage.instructionAddresses[this.editorCanvas.currentPage.instructionAddresses.length - 1] + "\n");
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				form.setCommandListener(this);
				this.display.setCurrent(form);
				break;
			case 10:
				// IMPLICIT list with one entry per open page, each using icon 5.
				this.choiceList = new ListScreen(Main.stringTable.getString(162), Choice.IMPLICIT);

				for (int i = 0; i < this.editorCanvas.getPageCount(); ++i) {
					this.choiceList.append(this.editorCanvas.getPageName(i), this.app.icons[5]);
				}

				// The current page is preselected only when one is selected, since currentIndex is
				// -1 otherwise.
				if (this.editorCanvas.currentIndex >= 0) {
					this.choiceList.selectItem(this.editorCanvas.currentIndex, true);
				}

				this.choiceList.addCommand(this.selectCommand);
				this.choiceList.addCommand(this.backCommand);
				this.choiceList.setCommandListener(this);
				this.display.setCurrent(this.choiceList);
				break;
			case 12:
				StringBuffer info = new StringBuffer();
				info.append(Main.stringTable.getString(164) + "\n  " + this.editorCanvas.currentPage.getMethodPath() + "\n");
				info.append(Main.stringTable.getString(165) + "\n  " + this.editorCanvas.currentPage.methodIndex + "\n");
				info.append(Main.stringTable.getString(166) + "\n  " + this.app.baseDir + "\n");
				info.append(Main.stringTable.getString(167) + "\n  " + this.editorCanvas.currentPage.className + "\n");
				info.append(Main.stringTable.getString(168) + "\n  " + this.app.currentFile + "\n");
				// Collecting garbage first makes the free-memory figure below leave out objects
				// that can already be reclaimed.
				System.gc();
				info.append(Main.stringTable.getString(169) + StringUtil.formatSize(Runtime.getRuntime().freeMemory(), 2) + "\n");
				info.append(Main.stringTable.getString(170) + StringUtil.formatSize(Runtime.getRuntime().totalMemory(), 2) + "\n");
				TextViewer viewer = new TextViewer(this, Main.stringTable.getString(171), info.toString());
				this.display.setCurrent(viewer);
				break;
			case 13:
				// The viewer title shows the line index in brackets after string 160.
				TextViewer lineViewer = new TextViewer(this, Main.stringTable.getString(160) + "[" + this.editorCanvas.currentPage.getCurrentLineAt(1) + "]", this.editorCanvas.currentPage.lines.elementAt(this.editorCanvas.currentPage.getCurrentLineAt(1)).toString());
				this.display.setCurrent(lineViewer);
				break;
			case 14:
				form = new Form(Main.stringTable.getString(172));
				// Type 2 is MULTIPLE, so each option toggles on its own. Index 0 is showAddresses and
				// index 1 is Settings.showOverlay.
				this.optionChoice = new ChoiceGroup("", 2);
				this.optionChoice.append(Main.stringTable.getString(52), null);
				this.optionChoice.append(Main.stringTable.getString(173), null);
				this.optionChoice.setSelectedIndex(0, showAddresses);
				this.optionChoice.setSelectedIndex(1, Settings.showOverlay);
				form.append(this.optionChoice);
				// NUMERIC field holding up to three digits, prefilled with the current alpha.
				this.inputField = new TextField(Main.stringTable.getString(174), String.valueOf(Settings.overlayAlpha), 3, 2);
				form.append(this.inputField);
				// overlayColor is shown as six zero-padded hex digits so it round-trips through
				// parseInt(…, 16) when OK is pressed. For example, 255 becomes "0000ff".
				text = Integer.toHexString(Settings.overlayColor);

				while (text.length() < 6) {
					text = "0" + text;
				}

				// Constraint 0 accepts any text, so a value that is not hex is only caught when OK
				// parses it.
				this.replaceField = new TextField(Main.stringTable.getString(175), text, 6, 0);
				form.append(this.replaceField);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				form.setCommandListener(this);
				this.display.setCurrent(form);
				break;
			case 0:
				// Calls selectPage(-1) when no pages exist or none is selected, before the canvas
				// becomes current.
				if (this.editorCanvas.getPageCount() == 0 || this.editorCanvas.currentIndex == -1) {
					this.editorCanvas.selectPage(-1);
				}

				// Posts up to three status messages in order: a pending command, a failed search
				// with its text, and the replace count.
				if (this.editorCanvas.pendingCommand) {
					this.editorCanvas.showMessage(Main.stringTable.getString(159));
				}

				if (!this.searchSucceeded) {
					this.editorCanvas.showMessage(Main.stringTable.getString(116) + this.app.settings.searchText);
				}

				// flashOffset holds the number of replacements made by the last replace. Only a
				// positive count is reported.
				if (this.editorCanvas.flashOffset > 0) {
					this.editorCanvas.showMessage(Main.stringTable.getString(114) + this.editorCanvas.flashOffset + Main.stringTable.getString(115));
				}

				this.display.setCurrent(this.editorCanvas);
				break;
			case 1:
				form = new Form(Main.stringTable.getString(15));
				// The search text field holds up to 100 characters. Choice type 1 is EXCLUSIVE,
				// and its three options use the index meaning described at searchDirection.
				this.inputField = new TextField(Main.stringTable.getString(36), this.app.settings.searchText, 100, 0);
				form.append(this.inputField);
				this.directionChoice = new ChoiceGroup(Main.stringTable.getString(37), 1);
				this.directionChoice.append(Main.stringTable.getString(38), null);
				this.directionChoice.append(Main.stringTable.getString(39), null);
				this.directionChoice.append(Main.stringTable.getString(40), null);
				this.directionChoice.setSelectedIndex(this.searchDirection, true);
				form.append(this.directionChoice);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				form.setCommandListener(this);
				this.display.setCurrent(form);
				break;
			case 2:
				form = new Form(Main.stringTable.getString(16));
				this.inputField = new TextField(Main.stringTable.getString(36), this.app.settings.searchText, 100, 0);
				form.append(this.inputField);
				// Prefilled from settings.license, which OK on the replace form sets to the last
				// replacement text.
				this.replaceField = new TextField(Main.stringTable.getString(41), this.app.settings.license, 100, 0);
				form.append(this.replaceField);
				this.scopeChoice = new ChoiceGroup(Main.stringTable.getString(37), 1);
				this.scopeChoice.append(Main.stringTable.getString(38), null);
				this.scopeChoice.append(Main.stringTable.getString(39), null);
				this.scopeChoice.append(Main.stringTable.getString(40), null);
				this.scopeChoice.setSelectedIndex(this.replaceDirection, true);
				form.append(this.scopeChoice);
				form.addCommand(this.okCommand);
				form.addCommand(this.backCommand);
				form.setCommandListener(this);
				this.display.setCurrent(form);
		}

	}

	/**
	 * Maps an action number to its work. Most cases end by calling showScreen, which also updates
	 * mode. Unknown numbers do nothing.
	 */
	public final void dispatchAction(int action) {
		switch (action) {
			case 11: {
				if (this.editorCanvas.currentIndex != -1) {
					// Runs a CompileTask for the current page on its own thread. Nothing starts
					// when no page is selected.
					this.runInBackground(this.editorCanvas.currentIndex);
				}
				break;
			}

			case 63: {
				// Takes the first space-separated token of the trimmed current line as the
				// mnemonic. For example, "  iload 1" gives "iload".
				String[] parts = StringUtil.split(this.editorCanvas.currentPage.lines.elementAt(this.editorCanvas.currentPage.getCurrentLine()).toString().trim(), " ");
				this.app.settings.mnemonic = parts[0];
				this.showScreen(5);
				return;
			}

			case 21: {
				// Starts one CompileTask thread per page without waiting for any of them, so
				// several may run at the same time.
				for (int i = 0; i < this.editorCanvas.getPageCount(); ++i) {
					this.runInBackground(i);
				}
				break;
			}

			case 41: {
				// setCursor takes the column, then the line. Actions 41 and 42 jump to the start
				// and end of the page; 43 and 44 jump to the start and end of the current line.
				this.editorCanvas.currentPage.setCursor(0, 0);
				this.showScreen(0);
				return;
			}

			case 42: {
				// The end of the page is the column just past the last character of the last line.
				this.editorCanvas.currentPage.setCursor(this.editorCanvas.currentPage.lines.elementAt(this.editorCanvas.currentPage.lines.size() - 1).toString().length(), this.editorCanvas.currentPage.lines.size() - 1);
				this.showScreen(0);
				return;
			}

			case 43: {
				this.editorCanvas.currentPage.setCursor(0, this.editorCanvas.currentPage.getCurrentLine());
				this.showScreen(0);
				return;
			}

			case 44: {
				this.editorCanvas.currentPage.setCursor(this.editorCanvas.currentPage.lines.elementAt(this.editorCanvas.currentPage.getCurrentLine()).toString().length(), this.editorCanvas.currentPage.getCurrentLine());
				this.showScreen(0);
				return;
			}

			case 13: {
				// Marks the app as loaded before the file browser is shown.
				this.app.loaded = true;
				FileBrowser fb = new FileBrowser(this.app);
				this.display.setCurrent(fb);
				break;
			}

			case 37: {
				this.showScreen(3);
				return;
			}

			case 45: {
				this.showScreen(4);
				return;
			}

			case 46: {
				this.showScreen(9);
				return;
			}

			case 71: {
				this.showScreen(7);
				return;
			}

			case 72: {
				// Shows the editor and its message straight away while the screenshot runs on its
				// own thread.
				Thread thread = new Thread(new ScreenshotTask(this));
				thread.start();
				this.editorCanvas.showMessage(Main.stringTable.getString(188));
				this.showScreen(0);
				return;
			}

			case 61: {
				this.openReferenceTarget();
				return;
			}

			case 62: {
				this.showScreen(13);
				return;
			}

			case 12: {
				String path;
				if (this.editorCanvas.currentIndex != -1) {
					// Keeps the class name up to its last '.' (char 46), then adds '&', the method
					// index and ".i". For example, "a/b/C.class" with index 3 gives "a/b/C&3.i".
					path = this.editorCanvas.currentPage.className.substring(0, this.editorCanvas.currentPage.className.lastIndexOf(46)) + "&" + this.editorCanvas.currentPage.methodIndex + ".i";

					try {
						FileConnection fc = (FileConnection) Connector.open("file:///" + path);
						if (!fc.exists()) {
							fc.create();
						} else {
							// drop the old contents so a shorter dump leaves no stale tail
							fc.truncate(0);
						}

						OutputStream fos = fc.openOutputStream();
						// Writes the text built by buildMethodDump, converted to bytes by
						// StringUtil.toBytes.
						fos.write(StringUtil.toBytes(this.buildMethodDump()));
						fos.close();
						fc.close();
						if (fos != null) {
							this.editorCanvas.showMessage(Main.stringTable.getString(187));
						}
					} catch (Exception e) {
					}

					this.display.setCurrent(this.editorCanvas);
				}
				break;
			}

			case 8: {
				// With no page selected, goes to the start screen when no file is open, and
				// otherwise to the refreshed page list.
				if (this.editorCanvas.currentIndex == -1) {
					if (this.app.currentFile.equals("")) {
						this.display.setCurrent(this.app.startScreen);
					} else {
						this.app.refreshList();
						this.app.display.setCurrent(this.app.pageList);
					}
					return;
				} else {
					// Reopens the page's own class only if another file is loaded, then highlights
					// the page's method in the list.
					if (!this.editorCanvas.currentPage.className.equals(this.app.currentFile)) {
						this.app.openFile(this.editorCanvas.currentPage.className);
						this.app.refreshList();
					}

					this.app.currentIndex = this.editorCanvas.currentPage.methodIndex;
					this.app.pageList.selectItem(this.app.currentIndex, true);
					this.app.display.setCurrent(this.app.pageList);
					break;
				}
			}

			case 51: {
				this.showExceptionTable();
				return;
			}

			case 64: {
				this.showScreen(14);
				return;
			}

			case 52: {
				// Any failure while building the form is shown as a message on the canvas.
				try {
					this.display.setCurrent(new CodeLimitsForm(this, this.editorCanvas.currentPage.codeLimits));
				} catch (Exception e) {
					this.editorCanvas.showMessage(e.toString());
				}

				return;
			}

			case 53: {
				try {
					this.display.setCurrent(new InfoScreen(this.app, this.editorCanvas.currentPage.accessFlags, this.editorCanvas.currentPage.methodName, this.editorCanvas.currentPage.methodDescriptor));
				} catch (Exception e) {
					this.editorCanvas.showMessage(e.toString());
				}

				return;
			}

			case 74: {
				// Sets mode by hand because this viewer is built here directly rather than through
				// showScreen.
				this.mode = 12;
				TextViewer viewer = new TextViewer(this, Main.stringTable.getString(176), StringUtil.toText(this.app.readEntry(getResourceName(Main.resourcePath), 11)));
				this.display.setCurrent(viewer);
				return;
			}
            case 75: {
				try {
					// Passes the text of resource entry 12 to platformRequest. A
					// ConnectionNotFoundException is ignored.
					app.platformRequest(StringUtil.toText(app.readEntry(getResourceName(Main.resourcePath), 12)));
				} catch (ConnectionNotFoundException e) {
				}

				return;
			}
			case 35:
				this.showScreen(1);
				return;
			case 23: {
				// Each page operation below ends with showScreen(0), which calls selectPage(-1) if
				// no page is left selected.
				this.editorCanvas.removeOtherPages();
				this.showScreen(0);
				return;
			}

			case 25: {
				this.showScreen(10);
				return;
			}

			case 24: {
				this.editorCanvas.clearPages();
				this.showScreen(0);
				return;
			}

			case 22: {
				this.editorCanvas.removePage(this.editorCanvas.currentIndex);
				this.showScreen(0);
				return;
			}

			case 26: {
				this.editorCanvas.selectPage(-1);
				this.showScreen(0);
				return;
			}

			case 31: {
				// Turns interactive off while a selection is made. Copy and cut turn it back on.
				this.editorCanvas.interactive = false;
				this.editorCanvas.currentPage.startSelection();
				this.showScreen(0);
				return;
			}

			// app.clipboard holds the text of copy and cut, for paste and the edit box's insert
			// command.
			case 32: {
				this.editorCanvas.interactive = true;
				// Copy stores the selected text and ends selecting here. Cut leaves selection
				// state to cutSelection.
				this.app.clipboard = this.editorCanvas.currentPage.getSelectedText();
				this.editorCanvas.currentPage.selecting = false;
				this.showScreen(0);
				return;
			}

			case 33: {
				this.editorCanvas.interactive = true;
				this.app.clipboard = this.editorCanvas.currentPage.cutSelection();
				this.showScreen(0);
				return;
			}

			case 36: {
				this.showScreen(2);
				return;
			}

			case 34: {
				// Inserts the clipboard text at the cursor of the current page.
				this.editorCanvas.currentPage.insertText(this.app.clipboard);
				this.showScreen(0);
				return;
			}

			case 73: {
				this.showScreen(12);
				return;
			}

		}

	}

	/**
	 * Dispatches first on which command arrived and then on mode. ListScreen.selectCommand is
	 * static, so a pick in the page list reaches this method and acts only in mode 10.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == ListScreen.selectCommand) {
			switch (this.mode) {
				case 10: {
					if (this.choiceList.getSelectedIndex() >= 0) {
						this.editorCanvas.selectPage(this.choiceList.getSelectedIndex());
						this.showScreen(0);
					}
					break;
				}
			}
		} else {
			int number;
			if (command == this.backCommand) {
				switch (this.mode) {
					case 1:
					case 2: {
						// Back from find or replace drops the form's field references before
						// returning to the editor.
						this.inputField = null;
						this.replaceField = null;
						this.editBox = null;
						this.showScreen(0);
						return;
					}

					case 3: {
						this.editBox = null;
						this.showScreen(0);
						return;
					}
					case 4:
					case 9:
					case 14: {
						this.showScreen(0);
						return;
					}

					// The editor is shown before inputField is cleared.
					case 5: {
						this.showScreen(0);
						this.inputField = null;
						break;
					}

					case 7:
					case 10: {
						this.showScreen(0);
						return;
					}
				}
			} else if (command == this.insertCommand) {
				if (this.mode == 3) {
					// Pastes the clipboard at the caret of the edit box, and only in mode 3.
					number = this.editBox.getCaretPosition();
					this.editBox.insert(this.app.clipboard, number);
					return;
				}
			} else if (command == this.okCommand) {
				switch (this.mode) {
					case 1: {
						// A progress form is shown during the scan. When the scan ends,
						// showScreen(0) replaces it.
						Form form = new Form(Main.stringTable.getString(15));
						form.append(Main.stringTable.getString(44));
						this.display.setCurrent(form);
						this.searchSucceeded = false;
						this.matchSelected = false;
						int start;
						if (this.directionChoice.getSelectedIndex() == 2) {
							start = 0;
						} else {
							start = this.editorCanvas.currentPage.getCurrentLine();
						}

						for (int line = start; line < this.editorCanvas.currentPage.lines.size() && line >= 0 && this.inputField.getString().length() != 0; line = this.directionChoice.getSelectedIndex() == 1 ? line - 1 : line + 1) {
							// Compares both sides in lower case, so the match ignores case. The
							// start line is checked too, so repeating a find while on a match
							// stays on that line. Empty search text ends the loop before any line
							// is checked.
							if (this.editorCanvas.currentPage.lines.elementAt(line).toString().toLowerCase().indexOf(this.inputField.getString().toLowerCase()) >= 0) {
								this.searchSucceeded = true;
								this.matchSelected = true;
								this.editorCanvas.currentPage.setCursor(0, line);
								break;
							}
						}

						this.searchDirection = this.directionChoice.getSelectedIndex();
						this.app.settings.searchText = this.inputField.getString();
						this.showScreen(0);
						return;
					}

					case 2: {
						Form form = new Form(Main.stringTable.getString(16));
						form.append(Main.stringTable.getString(45));
						this.display.setCurrent(form);
						// number adds up StringUtil.replaceCount after each replaceAll call, which
						// gives the total number of replacements across the scanned lines.
						number = 0;
						this.searchSucceeded = false;
						int start;
						if (this.scopeChoice.getSelectedIndex() == 2) {
							start = 0;
						} else {
							start = this.editorCanvas.currentPage.getCurrentLine();
						}

						int line = start;

						// Unlike find, this loop does not stop at a match. It scans to the end or
						// start of the page, and the cursor ends on the last line changed. The
						// match is case-sensitive.
						while (line < this.editorCanvas.currentPage.lines.size() && line >= 0 && this.inputField.getString().length() != 0) {
							if (this.editorCanvas.currentPage.lines.elementAt(line).toString().indexOf(this.inputField.getString()) >= 0) {
								this.editorCanvas.currentPage.lines
										.setElementAt(StringUtil.replaceAll(this.editorCanvas.currentPage.lines.elementAt(line).toString(), this.inputField.getString(), this.replaceField.getString()), line);
								this.editorCanvas.currentPage.setCursor(0, line);
								this.searchSucceeded = true;
								number += StringUtil.replaceCount;
							}

							if (this.scopeChoice.getSelectedIndex() == 1) {
								--line;
							} else {
								++line;
							}
						}

						// Stores the total for the message posted by showScreen(0).
						this.editorCanvas.flashOffset = number;
						this.replaceDirection = this.scopeChoice.getSelectedIndex();
						this.app.settings.searchText = this.inputField.getString();
						this.app.settings.license = this.replaceField.getString();
						this.showScreen(0);
						return;
					}

					case 3: {
						// Clears the current line and moves to its column 0, so insertText puts
						// the box's text in place of the old line.
						this.editorCanvas.currentPage.lines.setElementAt("", this.editorCanvas.currentPage.getCurrentLine());
						this.editorCanvas.currentPage.setCursor(0, this.editorCanvas.currentPage.getCurrentLine());
						this.editorCanvas.currentPage.insertText(this.editBox.getString());
						this.showScreen(0);
						return;
					}
                    case 4: {
						int parsed;
						// When both fields hold text, neither is applied and the editor is shown
						// again.
						if (this.inputField.getString().length() > 0 && this.replaceField.getString().length() > 0) {
							this.showScreen(0);
							return;
						} else {
							try {
								parsed = Integer.parseInt(this.inputField.getString());
								// A line number is applied only if it lies in 0..size-1. Text that
								// is not a number is ignored.
								if (parsed >= 0 && parsed < this.editorCanvas.currentPage.lines.size()) {
									this.editorCanvas.currentPage.setCursor(0, parsed);
								}
							} catch (Exception e) {
							}

							try {
								parsed = Integer.parseInt(this.replaceField.getString());
								int target = this.editorCanvas.currentPage.getCurrentLine();
								if (StringUtil.indexOf(this.editorCanvas.currentPage.instructionAddresses, parsed) != -1) {
									target = StringUtil.indexOf(this.editorCanvas.currentPage.instructionAddresses, parsed);
								}

								if (target >= 0 && target < this.editorCanvas.currentPage.lines.size()) {
									this.editorCanvas.currentPage.setCursor(0, target);
								}
							} catch (Exception e) {
							}

							this.showScreen(0);
							return;
						}
					}

					default: {
						break;
					}

					case 7: {
						this.app.settings.mnemonic = this.inputField.getString();
						this.showScreen(5);
						return;
					}

					case 9: {
						try {
							// The offset is stored in settings only after both the parse and
							// moveCursor succeed.
							number = Integer.parseInt(this.inputField.getString());
							this.editorCanvas.moveCursor(number);
							this.app.settings.offset = this.inputField.getString();
						} catch (Exception e) {
						}

						this.showScreen(0);
						return;
					}

					case 14: {
						// overlayAlpha is kept to 0..255 so that, shifted left by 24, it fills
						// exactly the top byte of the value passed to createMaskedImage, and the
						// six hex digits of overlayColor fill the low 24 bits. For example, 128 and
						// "00ff00" give 0x8000FF00.
						showAddresses = this.optionChoice.isSelected(0);
						Settings.showOverlay = this.optionChoice.isSelected(1);

						try {
							number = Integer.parseInt(this.inputField.getString());
							// An alpha outside 0..255 is ignored, and the previous value is kept.
							if (number >= 0 && number <= 255) {
								Settings.overlayAlpha = number;
							}

							// If the hex field does not parse, the checkboxes and overlayAlpha have
							// already been applied, but the image is not rebuilt.
							Settings.overlayColor = Integer.parseInt(this.replaceField.getString(), 16);
							Main.splashImage = CodeAssembler.createMaskedImage(this.editorCanvas.getWidth(), this.editorCanvas.getHeight(), Settings.overlayAlpha << 24 | Settings.overlayColor);
						} catch (Exception e) {
						}

						this.showScreen(0);
						return;
					}
				}
			} else if (command == this.selectCommand) {
				// Removes the highlighted page, then reopens screen 10 so the list is rebuilt
				// without it.
				if (this.choiceList.getSelectedIndex() >= 0) {
					this.editorCanvas.removePage(this.choiceList.getSelectedIndex());
				}

				this.showScreen(10);
			}
		}

	}

	/**
	 * Starts a CompileTask for one page index on a new thread and returns at once.
	 */
	private void runInBackground(int page) {
		Thread thread = new Thread(new CompileTask(this, page, this));
		thread.start();
	}

	/**
	 * Writes a page back into its class only after checking that the page still names method
	 * methodIndex of that class. On a mismatch it shows a report viewer and changes nothing.
	 * Because it is synchronized, calls on the same context run one at a time.
	 */
	public final synchronized void openMethod(int page) {
		if (!this.editorCanvas.getPage(page).className.equals(this.app.currentFile)) {
			this.app.openFile(this.editorCanvas.getPage(page).className);
		}

		int methodIndex = this.editorCanvas.getPage(page).methodIndex;

		String expectedPath;
		try {
			// Builds the expected path as class name with '/' for '.', then '/', the method name
			// and its descriptor. If this throws, an error viewer is shown with mode 12 and the
			// method returns.
			expectedPath = this.app.document.getThisClassName().replace('.', '/') + "/" + this.app.document.getMethodName(methodIndex) + this.app.document.getMethodDescriptor(methodIndex);
		} catch (Exception e) {
			this.mode = 12;
			TextViewer viewer = new TextViewer(this, Main.stringTable.getString(133), Main.stringTable.getString(154) + "\n" + e.toString() + "\n" + Main.stringTable.getString(155) + "\n" + Main.stringTable.getString(156) + methodIndex + Main.stringTable.getString(157));
			this.display.setCurrent(viewer);
			return;
		}

		if (!this.editorCanvas.getPage(page).getMethodPath().equals(expectedPath)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(Main.stringTable.getString(179) + "\n" + "  " + this.editorCanvas.getPage(page).getMethodPath() + "\n");
			buffer.append(Main.stringTable.getString(180) + "\n" + "  " + methodIndex + "\n");
			buffer.append(Main.stringTable.getString(181) + methodIndex + Main.stringTable.getString(182) + "\n" + "  " + this.app.document.getThisClassName().replace('.', '/') + "/" + this.app.document.getMethodName(methodIndex) + this.app.document.getMethodDescriptor(methodIndex) + "\n");
			buffer.append(Main.stringTable.getString(183) + methodIndex + Main.stringTable.getString(184) + "\n");
			buffer.append(Main.stringTable.getString(185));
			TextViewer viewer = new TextViewer(this, Main.stringTable.getString(133), buffer.toString());
			this.display.setCurrent(viewer);
		} else {
			this.editorCanvas.showMessage(Main.stringTable.getString(177) + this.editorCanvas.getPage(page).getMethodPath());
			// The page is loaded before its exception table and limits are written. codeLimits[0]
			// is max stack and codeLimits[1] is max locals. A page with no handlers gets an empty
			// table.
			this.app.compilePage(page);
			// A null handler list is written as the overload with a null array and a count of 0.
			if (this.editorCanvas.getPage(page).handlers == null) {
				this.app.document.setCodeHandlers(methodIndex, (ExceptionHandler[]) null, 0);
			} else {
				this.app.document.setCodeHandlers(methodIndex, this.editorCanvas.getPage(page).handlers);
			}

			this.app.document.setCodeMaxStack(methodIndex, this.editorCanvas.getPage(page).codeLimits[0]);
			this.app.document.setCodeMaxLocals(methodIndex, this.editorCanvas.getPage(page).codeLimits[1]);
			this.app.saveFile(this.editorCanvas.getPage(page).className);
			int[] code;
			// If the method has code after the save, it is disassembled and the page text is
			// replaced with the trimmed listing, prefixed by two spaces. The closing message is
			// posted whether or not there was code.
			if ((code = this.app.document.getCode(methodIndex)) != null) {
				Disassembler resolver = new Disassembler(this.app.document);
				String listing = resolver.disassemble(code).trim();
				this.editorCanvas.setPageContent(page, "  " + listing, false);
				this.showScreen(0);
			}

			this.editorCanvas.showMessage(Main.stringTable.getString(178));
		}

	}

	/**
	 * Follows the instruction on the current line to the method or field it references, but only
	 * when its first token is listed in fieldInstructions. Any other line is left alone.
	 */
	private void openReferenceTarget() {
		String[] parts = StringUtil.split(this.editorCanvas.currentPage.lines.elementAt(this.editorCanvas.currentPage.getCurrentLine()).toString().trim(), " ");
		if (OpcodeHighlighter.containsString(parts[0], OpcodeHighlighter.fieldInstructions)) {
			if (parts.length > 1 && parts[1].indexOf(40) >= 0) {
				// A method line is "op owner/name(desc)", told by its '(' (char 40); invokeinterface
				// adds a count. For example, "a/b/C/run()V" opens baseDir + "a/b/C.class" and looks
				// for the page item "run()V".
				String member = parts[1].substring(0, parts[1].indexOf(40));
				// Splits the owner path at its last '/' (char 47) and prefixes baseDir to the
				// class part.
				String classFile = this.app.baseDir + member.substring(0, member.lastIndexOf(47)) + ".class";
				if (!classFile.equals(this.app.currentFile)) {
					this.app.openFile(classFile);
					this.app.refreshList();
				}

				String memberName = parts[1].substring(member.lastIndexOf(47) + 1);

				for (int i = 0; i < this.app.pageList.size(); ++i) {
					if (this.app.pageList.getItem(i).equals(memberName)) {
						this.app.showPage(i);
						break;
					}
				}
			} else if (parts.length == 3) {
				// A three-token line is "op owner/name type". For example, "a/b/C/x I" opens
				// a/b/C.class and looks for the field list item "x I". Here refreshFieldList is used
				// instead of refreshList.
				String className = this.app.baseDir + parts[1].substring(0, parts[1].lastIndexOf(47)) + ".class";
				if (!className.equals(this.app.currentFile)) {
					this.app.openFile(className);
				}

				this.app.refreshFieldList();

				for (int i = 0; i < this.app.fieldList.size(); ++i) {
					// A field list item is the field name, a space, and the type token from the
					// line.
					if (this.app.fieldList.getItem(i).equals(parts[1].substring(parts[1].lastIndexOf(47) + 1) + " " + parts[2])) {
						this.app.selectedIndex = i;
						this.app.fieldList.selectItem(i, true);
						this.display.setCurrent(this.app.fieldList);
						break;
					}
				}
			}
		}

	}

	/**
	 * Finds text starting at start, stepping as searchDirection says. Only the lines are
	 * lowercased, so callers pass text already in lower case. Empty text, or a start outside the
	 * page, leaves searchSucceeded false.
	 */
	public final void searchFrom(int start, String text) {
		this.searchSucceeded = false;
		this.matchSelected = false;

		for (int line = start; line >= 0 && line < this.editorCanvas.currentPage.lines.size(); line = this.searchDirection == 1 ? line - 1 : line + 1) {
			String lineText = this.editorCanvas.currentPage.lines.elementAt(line).toString().toLowerCase();
			if (text.length() == 0) {
				break;
			}

			if (lineText.indexOf(text) >= 0) {
				this.searchSucceeded = true;
				this.matchSelected = true;
				this.editorCanvas.currentPage.setCursor(0, line);
				break;
			}
		}

		this.showScreen(0);
	}

	/**
	 * Decodes a Base64 string to bytes, then reads those bytes as UTF-8 to get a resource name.
	 */
	public static String getResourceName(String encoded) {
		return StringUtil.decodeText(Base64Decoder.decode(encoded), "UTF-8");
	}

	/**
	 * Reads the whole file into the current page. The size check keeps the int cast below
	 * Integer.MAX_VALUE. Any failure is swallowed, and the canvas is still repainted and shown.
	 */
	public final void loadFile(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path);
			InputStream stream = fc.openInputStream();
			long size;
			if ((size = fc.fileSize()) < Integer.MAX_VALUE) {
				byte[] data = new byte[(int) size];
				new DataInputStream(stream).readFully(data);
				String text = StringUtil.decodeText(data, "UTF-8");
				this.editorCanvas.setPageContent(this.editorCanvas.currentIndex, text, true);
			}

			stream.close();
			fc.close();
		} catch (Exception e) {
		}

		this.editorCanvas.repaint();
		this.display.setCurrent(this.editorCanvas);
	}

	/**
	 * Lists the current page's exception handlers by catch type. A page with no method index shows
	 * nothing.
	 */
	public final void showExceptionTable() {
		int methodIndex = this.editorCanvas.currentPage.methodIndex;
		if (methodIndex != -1) {
			// The catch types are resolved in the page's own class.
			if (!this.editorCanvas.currentPage.className.equals(this.app.currentFile)) {
				this.app.openFile(this.editorCanvas.currentPage.className);
			}
			ListScreen list = new ExceptionTableScreen(this);
			if (this.editorCanvas.currentPage.handlers != null) {
				for (int i = 0; i < this.editorCanvas.currentPage.handlers.length; i++) {
					// A catch type of 0 means the handler catches every exception, so it is shown
					// as "all". Higher values are resolved through the loaded class document.
					list.append(this.editorCanvas.currentPage.handlers[i].catchType > 0 ? this.app.document.getClassName(this.editorCanvas.currentPage.handlers[i].catchType) : "all", null);
				}
			}
			this.display.setCurrent(list);
		}

	}

	/**
	 * Builds a header followed by every page line, each ending in a newline. The header has no
	 * separator between path and index; for example, "a/B/m()V" with index 2 gives
	 * "MethodPath:a/B/m()VMethodIndex:2". The final trim drops the trailing newline.
	 */
	private String buildMethodDump() {
		StringBuffer sb = new StringBuffer();
		sb.append("MethodPath:" + this.editorCanvas.currentPage.getMethodPath() + "MethodIndex:" + this.editorCanvas.currentPage.methodIndex + "\n");

		for (int i = 0; i < this.editorCanvas.currentPage.lines.size(); ++i) {
			sb.append(this.editorCanvas.currentPage.lines.elementAt(i).toString());
			sb.append("\n");
		}

		return sb.toString().trim();
	}
}
