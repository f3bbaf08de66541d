/*
 * Shows the device file system as a selectable list: the file system roots at "/", and otherwise
 * one directory's entries with ".." first and folders next, filtered by the loaded flag and the
 * settings. Commands move between directories and hand class files, archives or ".i" files to the
 * app. Other commands copy, paste, create, rename or delete entries and edit their properties.
 * app.lastFile holds the current path and is shared with the app. After each change grow()
 * rebuilds the list on a worker thread and waits for it, while dialog tells the shared confirm and
 * cancel commands which form they came from.
 */
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class FileBrowser extends ListScreen implements Runnable, CommandListener {
    private Command exitCommand;
    private Command backCommand;
    private Command openCommand;
    private Command searchCommand;
    private Command confirmCommand;
    private Command cancelCommand;
    private Command menuCommand;
    private Command copyCommand;
    private Command pasteCommand;
    private Command newFileCommand;
    private Command renameCommand;
    private Command deleteCommand;
    private Command propertiesCommand;
    private Command settingsCommand;

    private Alert alert;

    private Main app;
	/**
	 * Holds the enumeration from the last listing, which run() walks to fill the list.
	 */
	private Enumeration entries;

    /**
     * Holds app.lastFile as it was at construction; exiting loaded mode and opening a ".i" file
     * both put it back.
     */
    private String homePath;
    /**
     * Holds the full path marked by copy, with a trailing slash for a directory, or empty when
     * nothing is marked.
     */
    private String clipboardPath;

    /**
     * Uses these codes: 0 new file, 1 rename, 3 settings, 6 delete, 7 properties.
     */
    private int dialog;

    /**
     * Shared by the new-file and rename forms and replaced each time one of them opens.
     */
    private TextField nameField;
    /**
     * In the new-file form option 0 picks a directory; in the properties form options 0 to 2 are
     * read, write and hidden.
     */
    private ChoiceGroup optionsGroup;
    private ChoiceGroup settingsGroup;

    public FileBrowser(Main main) {
		super(Main.stringTable.get(76), List.IMPLICIT);
        app = main;

        // The title and all command labels are looked up in Main.stringTable by index; the exit
        // label also gets "[#]" appended.
        exitCommand = new Command(Main.stringTable.get(6) + "[#]", Command.EXIT, 1);
        backCommand = new Command(Main.stringTable.get(29), Command.BACK, 0);
        openCommand = new Command(Main.stringTable.get(27), Command.OK, 0);
        searchCommand = new Command(Main.stringTable.get(74), Command.SCREEN, 0);
        confirmCommand = new Command(Main.stringTable.get(125), Command.OK, 0);
        cancelCommand = new Command(Main.stringTable.get(91), Command.BACK, 0);
        menuCommand = new Command(Main.stringTable.get(117), Command.SCREEN, 1);
        // The item commands take rising priorities from 2 to 8, which the platform may use to
        // order them in its menu.
        copyCommand = new Command(Main.stringTable.get(126), Command.ITEM, 2);
        pasteCommand = new Command(Main.stringTable.get(127), Command.ITEM, 3);
        newFileCommand = new Command(Main.stringTable.get(128), Command.ITEM, 4);
        renameCommand = new Command(Main.stringTable.get(129), Command.ITEM, 5);
        deleteCommand = new Command(Main.stringTable.get(130), Command.ITEM, 6);
        propertiesCommand = new Command(Main.stringTable.get(131), Command.ITEM, 7);
        settingsCommand = new Command(Main.stringTable.get(132), Command.ITEM, 8);

        homePath = "";
        clipboardPath = "";

		setDefaultCommand(openCommand);

		// The search command only exists while nothing is loaded; in loaded mode the browser picks
		// ".i" files instead.
		if (!main.loaded) {
            addCommand(searchCommand);
	    }

        // Remembers the starting directory, so the browser can return to it when loaded mode ends.
        homePath = main.lastFile;

        addCommand(copyCommand);
        addCommand(pasteCommand);
        addCommand(newFileCommand);
        addCommand(renameCommand);
        addCommand(deleteCommand);
        addCommand(propertiesCommand);
        addCommand(settingsCommand);

		// The menu and exit commands first go through ListScreen's two-argument addCommand with 10
		// and 11, and whatever that returns is the command registered here.
		addCommand(super.addCommand(10, menuCommand));
		addCommand(super.addCommand(11, exitCommand));
		addCommand(backCommand);
        setCommandListener(this);

        // Builds the first listing before the constructor returns.
        grow();
	}

	/**
	 * Updates the browser
	 */
    public final void run() {
		try {
            // Clears the list first, so every call rebuilds it from scratch.
            clear();

            // At "/" the list shows the file system roots rather than a directory; "E:/" and "C:/"
            // get icon 1 and every other root gets icon 2.
            if ("/".equals(app.lastFile)) {
                for (entries = FileSystemRegistry.listRoots(); entries.hasMoreElements(); ) {
					String s1;
					s1 = (String)entries.nextElement();

					if (!s1.equals("E:/") && !s1.equals("C:/")) {
						append(s1, app.icons[2]);
					} else {
						append(s1, app.icons[1]);
					}
				}

				return;
			}

			// The connection is closed in finally, even when list() throws.
			FileConnection fileconnection = (FileConnection)Connector.open("file:///" + app.lastFile, Connector.READ);
			try {
				// With showHidden set, list("*", true) also returns hidden entries; otherwise
				// list() leaves them out.
				entries = app.settings.showHidden ? fileconnection.list("*", true) : fileconnection.list();
			} finally {
				fileconnection.close();
			}
			// Every directory listing starts with ".." at index 0, even at a root such as "E:/",
			// where choosing it returns to "/".
			append("..", app.icons[0]);
			// j is the index of the last directory inserted, so directories fill slots 1, 2 and so
			// on in listing order, above all files.
			int j = 0;

			// When nothing is loaded, class files, archives and, if showFiles is set, all other
			// files are shown; when loaded, only ".i" files appear besides directories.
			while (entries.hasMoreElements()) { 
                String s = (String)entries.nextElement();

                if (s.endsWith("/")) {
                    // directories are kept at the top, right after ".."
                    insert(++j, s, app.icons[2]);
                } else if (!app.loaded && s.endsWith(".class")) {
                    append(s, app.icons[3]);
                } else if (app.loaded && s.endsWith(".i")) {
                    append(s, app.icons[7]);
                } else if (!app.loaded && (s.toLowerCase().endsWith(".zip") | s.toLowerCase().endsWith(".jar") | s.toLowerCase().endsWith("_jar"))) {
                    // Archives match ".zip", ".jar" or "_jar" in any letter case.
                    append(s, app.icons[8]);
                } else if (!app.loaded && app.settings.showFiles) {
                    append(s, app.icons[9]);
                }
            }

        } catch (IOException ioexception) {
            // An I/O error keeps whatever entries were already added and only prints the stack
            // trace.
            ioexception.printStackTrace();
        }
    }

	/**
	 * Changes to a new directory
	 */
	private void changeDir(String s) {
        // At the root, any name other than ".." becomes the whole path, for example "E:/".
        if (app.lastFile.equals("/") && !s.equals("..")) {
            app.lastFile = s;
		} else if (s.equals("..")) {
            int slash;
            // Searching from length minus 2 skips the trailing slash: "E:/a/b/" finds the slash at
            // 4 and becomes "E:/a/", while "E:/" finds none and goes back to "/".
            if ((slash = app.lastFile.lastIndexOf('/', app.lastFile.length() - 2)) != -1) {
                app.lastFile = app.lastFile.substring(0, slash + 1);
			} else {
				app.lastFile = "/";
			}
		} else {
            // Otherwise the selected name is appended; directory names already end with "/".
            app.lastFile += s;
		}
	}

	/**
	 * Runs run() on a new thread and blocks until it ends, so the list is complete when grow
	 * returns; an interrupted join is ignored.
	 */
	private void grow() {
		Thread thread = new Thread(this);
		thread.start();
		
		try {
			thread.join();
		} catch(Exception e) { }
	}

	/**
	 * dialog records the open dialog, so the shared confirm and cancel commands know what to
	 * act on.
	 */
	private void showForm(int m) {
        dialog = m;

        switch (dialog) {
            case 0:
                Form newFileForm = new Form(Main.stringTable.get(128));

                // The text field allows up to 256 characters, and constraint 0 is TextField.ANY.
                nameField = new TextField(Main.stringTable.get(134), "", 256, 0);
                newFileForm.append(nameField);

                optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
                optionsGroup.append(Main.stringTable.get(135), null);
                // The single option starts unchecked, so confirm creates a file unless the user
                // checks it.
                optionsGroup.setSelectedIndex(0, false);
                newFileForm.append(optionsGroup);

                newFileForm.addCommand(confirmCommand);
                newFileForm.addCommand(cancelCommand);
                newFileForm.setCommandListener(this);
                app.display.setCurrent(newFileForm);
                break;
            case 1:
                Form renameForm = new Form(Main.stringTable.get(129));

                // Prefills the current name, without the trailing slash of a directory.
                nameField = new TextField(Main.stringTable.get(134), selectedName().charAt(selectedName().length() -1) == '/' ? selectedName().substring(0, selectedName().length() -1) : selectedName(), 256, 0);
                renameForm.append(nameField);

                renameForm.addCommand(confirmCommand);
                renameForm.addCommand(cancelCommand);
                renameForm.setCommandListener(this);
                app.display.setCurrent(renameForm);
                break;
            case 6:
                // Builds the question from string-table pieces, using one label for a directory (a
                // name ending in "/") and another for a file, followed by the name and "?".
                String s2 = Main.stringTable.get(136) + (selectedName().endsWith("/") ? Main.stringTable.get(138) : Main.stringTable.get(137)) + ":" + selectedName() + "?";

                alert = new Alert(Main.stringTable.get(133), s2, null, AlertType.WARNING);
                // With FOREVER the alert stays up until confirm or cancel is chosen.
                alert.setTimeout(Alert.FOREVER);
                alert.addCommand(confirmCommand);
                alert.addCommand(cancelCommand);
                alert.setCommandListener(this);
                app.display.setCurrent(alert);
                break;
            case 3:
                Form settingsForm = new Form(Main.stringTable.get(132));

                settingsGroup = new ChoiceGroup(Main.stringTable.get(148), ChoiceGroup.MULTIPLE);
                settingsGroup.append(Main.stringTable.get(149), null);
                // The checkboxes start from the current showFiles and showHidden values.
                settingsGroup.setSelectedIndex(0, app.settings.showFiles);
                settingsGroup.append(Main.stringTable.get(150), null);
                settingsGroup.setSelectedIndex(1, app.settings.showHidden);
                settingsForm.append(settingsGroup);

                settingsForm.addCommand(confirmCommand);
                settingsForm.addCommand(cancelCommand);
                settingsForm.setCommandListener(this);
                app.controller.display.setCurrent(settingsForm);
                break;
            case 7:
                Form propertiesForm = new Form(Main.stringTable.get(131));
                FileConnection fileConnection = null;

                try {
                    fileConnection = (FileConnection)Connector.open("file:///" + app.lastFile + selectedName(), Connector.READ);
                    propertiesForm.append(Main.stringTable.get(139) + fileConnection.getName());
                    propertiesForm.append("\n" + Main.stringTable.get(140) + (fileConnection.isDirectory() ? Main.stringTable.get(141) : Main.stringTable.get(137)));
                    propertiesForm.append("\n" + Main.stringTable.get(142) + StringUtil.formatDate(fileConnection.lastModified()));
                    // A directory reports directorySize(true), which includes its subdirectories;
                    // a file reports fileSize.
                    propertiesForm.append("\n" + Main.stringTable.get(143) + StringUtil.formatSize(fileConnection.isDirectory() ? fileConnection.directorySize(true) : fileConnection.fileSize(), 2));
                    propertiesForm.append("\n" + Main.stringTable.get(144) + StringUtil.formatSize(fileConnection.availableSize(), 2));

                    optionsGroup = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
                    optionsGroup.append(Main.stringTable.get(145), null);
                    optionsGroup.append(Main.stringTable.get(146), null);
                    optionsGroup.append(Main.stringTable.get(147), null);
                    optionsGroup.setSelectedIndex(0, fileConnection.canRead());
                    optionsGroup.setSelectedIndex(1, fileConnection.canWrite());
                    optionsGroup.setSelectedIndex(2, fileConnection.isHidden());
                    propertiesForm.append(optionsGroup);

                    // Confirm is added only after every read has succeeded, so a failed lookup
                    // leaves a form that offers only cancel.
                    propertiesForm.addCommand(confirmCommand);
                    fileConnection.close();
                } catch (Exception e) {
                    try {
                        fileConnection.close();
                    } catch (Exception e2) {
                    }
                }

                propertiesForm.addCommand(cancelCommand);
                propertiesForm.setCommandListener(this);
                app.display.setCurrent(propertiesForm);
                break;
        }
    }

    public final void commandAction(Command command, Displayable d) {
		if (command.equals(openCommand)) {
	        // Opening a directory or ".." changes the path and lists it again.
	        if (selectedName().endsWith("/") || selectedName().endsWith("..")) {
	            changeDir(selectedName());
	            grow();
	        }
	        else if (!app.loaded && selectedName().endsWith(".class")) {
                // pendingPath records the class file, and the main menu is shown only when
                // openFile reports success.
                app.pendingPath = app.lastFile + selectedName();
                if (app.openFile(app.pendingPath))
                    app.display.setCurrent(app.mainMenu);

            } else if ((app.loaded && selectedName().endsWith(".i"))) {
                // The ".i" path is built before lastFile is reset to homePath; it is then passed
                // to the controller and loaded mode ends.
                String iuname = app.lastFile + selectedName();
                app.lastFile = homePath;
                app.controller.loadFile(iuname);
                app.loaded = false;
            }

            else if (!app.loaded && selectedName().toLowerCase().endsWith(".zip") | selectedName().toLowerCase().endsWith(".jar") | selectedName().toLowerCase().endsWith("_jar")) {
	            // An archive opens the app's path form, prefilled with the archive path and the
	            // saved class search text.
	            app.createPathForm();
	            app.pendingPath = app.lastFile + selectedName();
	            app.pathField = new TextField(Main.stringTable.get(77), app.pendingPath, 256, 0);
	            app.searchTextField = new TextField(Main.stringTable.get(36), app.settings.classSearchText, 5000, 0);
	            Main.getPathForm(app).append(app.pathField);
	            Main.getPathForm(app).append(app.searchTextField);
	            app.display.setCurrent(Main.getPathForm(app));
	        }

		} else if (command.equals(exitCommand)) {
            // When nothing is loaded, exit quits the app; in loaded mode it only leaves the
            // browser, restores homePath and returns to the editor canvas.
            if (!app.loaded) {
                app.destroyApp(true);
                app.notifyDestroyed();
            } else {
                app.loaded = false;
                app.lastFile = homePath;
                app.display.setCurrent(app.controller.editorCanvas);
            }

		} else if (command.equals(backCommand)) {
			// Back goes up one level, just like choosing "..".
			changeDir("..");
			grow();

		} else if (command.equals(searchCommand)) {
            app.createPathForm();
	        // At the root the "/" prefix is dropped, so a root name such as "E:/" stands alone.
	        app.pendingPath = ("/".equals(app.lastFile) ? "" : app.lastFile) + selectedName();

	        // Directories and archives are searched as given; any other file is cut back to its
	        // folder, so "E:/a/B.class" becomes "E:/a/".
	        if (app.pendingPath.endsWith("/") || app.pendingPath.toLowerCase().endsWith(".zip") || (app.pendingPath.toLowerCase().endsWith(".jar") || (app.pendingPath.toLowerCase().endsWith("_jar")))) {
	            app.pathField = new TextField(Main.stringTable.get(77), app.pendingPath, 256, 0);
	        } else {
	            app.pathField = new TextField(Main.stringTable.get(77), app.pendingPath.substring(0, app.pendingPath.lastIndexOf('/') + 1), 256, 0);
	        }

	        app.searchTextField = new TextField(Main.stringTable.get(36), app.settings.classSearchText, 5000, 0);
	        Main.getPathForm(app).append(app.pathField);
	        Main.getPathForm(app).append(app.searchTextField);
	        app.display.setCurrent(Main.getPathForm(app));

		} else if (command.equals(menuCommand)) {
			app.controller.showScreen(0);

		} else if (command == confirmCommand) {
            switch (dialog) {
                case 0:
                    // With an empty name nothing happens and the form stays open.
                    if (nameField.getString().length() != 0) {
                        String s1 = app.lastFile + nameField.getString();

                        try {
                            // If option 0 is checked a directory is created at the path; otherwise
                            // a file is.
                            if (optionsGroup.isSelected(0)) {
                                FileUtils.createDirectory(s1);
                            } else {
                                FileUtils.createFile(s1);
                            }
                        } catch (Exception e) {
                            // fail() refreshes the list and shows the error, and the return skips
                            // the success steps.
                            fail(e);
                            return;
                        }

                        grow();
                        app.display.setCurrent(this);
                    }
                    return;

                case 1:
                    if (nameField.getString().length() != 0) {
                        String s = app.lastFile + selectedName();
                        try {
                            // Passes the full old path but only the new name as typed.
                            FileUtils.renameFile(s, nameField.getString());
                        } catch (Exception e) {
                            fail(e);
                            return;
                        }
                        grow();
                        app.display.setCurrent(this);
                    }
                    return;

                case 3:
                    app.settings.showFiles = settingsGroup.isSelected(0);
                    app.settings.showHidden = settingsGroup.isSelected(1);
                    // The settings are saved before the list is rebuilt, so the new filters apply
                    // at once.
                    Settings.save(app.settings);

                    grow();
                    app.display.setCurrent(this);
                    break;

                case 6:
                    String s3 = app.lastFile + selectedName();

                    try {
                        // A trailing slash marks a directory, which goes to deleteRecursive; a
                        // file goes to deleteFile.
                        if (s3.endsWith("/")) {
                            FileUtils.deleteRecursive(s3);
                        } else {
                            FileUtils.deleteFile(s3);
                        }
                    } catch (Exception e) {
                        fail(e);
                        return;
                    }

                    grow();
                    app.display.setCurrent(this);
                    return;

                case 7:
                    FileConnection fileConnection2 = null;
                    try {
                        // Opened READ_WRITE because the attribute setters need write access.
                        fileConnection2 = (FileConnection)Connector.open("file:///" + app.lastFile + selectedName(), Connector.READ_WRITE);

                        // Each checkbox maps back in the order it was filled: read, write, hidden.
                        fileConnection2.setReadable(optionsGroup.isSelected(0));
                        fileConnection2.setWritable(optionsGroup.isSelected(1));
                        fileConnection2.setHidden(optionsGroup.isSelected(2));
                        fileConnection2.close();
                    } catch (Exception e) {
                        try {
                            fileConnection2.close();
                        } catch (Exception e2) {
                        }
                        fail(e);
                        return;
                    }

                    grow();
                    app.display.setCurrent(this);
                    return;
            }
        } else if (command == cancelCommand) {
            // Every dialog code returns to the list, and the form is dropped.
            switch (dialog) {
                case 0:
                case 1:
                case 3:
                case 6:
                case 7:
                    app.display.setCurrent(this);
                    break;
            }
        } else if (command == copyCommand) {
            // A directory or any file other than ".." is marked by its full path; marking ".."
            // does nothing.
            if (selectedName().endsWith("/")) {
                clipboardPath = app.lastFile + selectedName();
                app.display.setCurrent(new Alert(Main.stringTable.get(133), Main.stringTable.get(151), null, AlertType.INFO));
                return;
            }

            if (!selectedName().equals("..")) {
                clipboardPath = app.lastFile + selectedName();
                app.display.setCurrent(new Alert(Main.stringTable.get(133), Main.stringTable.get(151), null, AlertType.INFO));
                return;
            }
        } else if (command == pasteCommand) {
            String finaldestination;

            // For a directory the pasted name is its last segment with the slash, so "E:/a/d/"
            // gives "d/".
            if (clipboardPath.endsWith("/")) {
                finaldestination = app.lastFile + clipboardPath.substring(clipboardPath.substring(0, clipboardPath.length() - 1).lastIndexOf('/') + 1);

                // Pasting into the source's own folder would target the source itself, so a
                // string-table prefix goes before the name.
                if (clipboardPath.equals(finaldestination)) {
                    finaldestination = app.lastFile + Main.stringTable.get(152) + clipboardPath.substring(clipboardPath.substring(0, clipboardPath.length() - 1).lastIndexOf('/') + 1);
                }

                try {
                    FileUtils.copyDirectory(clipboardPath, finaldestination);
                } catch (Exception e) {
                    // A failed copy also clears the clipboard.
                    clipboardPath = "";
                    fail(e);
                    return;
                }

            } else if (clipboardPath.length() > 0 && !clipboardPath.equals("..")) {
                // For a file the pasted name is everything after the last slash.
                finaldestination = app.lastFile + clipboardPath.substring(clipboardPath.lastIndexOf('/') + 1);

                if (clipboardPath.equals(finaldestination)) {
                    finaldestination = app.lastFile + Main.stringTable.get(153) + clipboardPath.substring(clipboardPath.lastIndexOf('/') + 1);
                }

                try {
                    FileUtils.copyFile(clipboardPath, finaldestination);
                } catch (Exception e) {
                    clipboardPath = "";
                    fail(e);
                    return;
                }
            }

            // Success clears the clipboard too, so each copy can be pasted once.
            clipboardPath = "";
            grow();
            return;
        } else if (command == newFileCommand) {
            // New, rename and delete need a selected entry, and properties also refuses "..".
            if (getSelectedIndex() >= 0) {
                showForm(0);
                return;
            }
        } else if (command == renameCommand) {
            if (getSelectedIndex() >= 0) {
                showForm(1);
                return;
            }
        } else if (command == deleteCommand) {
            if (getSelectedIndex() >= 0) {
                showForm(6);
                return;
            }
        } else if (command == propertiesCommand) {
            if (getSelectedIndex() >= 0 && !selectedName().equals("..")) {
                showForm(7);
                return;
            }
        } else if (command == settingsCommand) {
            // Settings opens whether or not an entry is selected.
            showForm(3);
            return;
        }
    }

    /**
     * Refreshes the list and shows a failed file job's error over it.
     */
    private void fail(Exception e) {
        grow();
        // The browser is shown first, so the Alert returns to it and the dialog it covers is closed.
        app.display.setCurrent(this);
        app.display.setCurrent(new Alert("", e.toString(), null, AlertType.ERROR));
    }

    /**
     * Returns current item
     */
    private String selectedName() {
        // The new, rename, delete and properties commands check that the index is at least 0
        // before calling this.
        return getItem(getSelectedIndex());
    }

    /**
     * Lets other classes rebuild this browser's list; the call blocks until the listing is done.
     */
    static void reload(FileBrowser browser) {
        browser.grow();
    }
}
