/*
 * Runs a MIDlet that opens a class file from the device file system, lets the user browse its
 * constant pool, fields and methods, edit a method as text and save the whole class back. The
 * start screen and path form lead either to an archive viewer or to a FileChooser, whose OK calls
 * openFile; a successful open shows mainMenu, which leads to fieldList, pageList or a code search.
 * commandAction dispatches first on the screen that raised the command, then on the command, and
 * all screens share document, currentFile, currentIndex and the saved and filtering flags. Methods
 * reach the editor through showPage, compilePage assembles them back into document, and saveFile
 * writes the whole document out.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main
  extends MIDlet
  implements CommandListener
{
  /**
   * Resource names stay in this encoded form until AppContext.getResourceName converts them where
   * they are used.
   */
  public static String resourcePath = "L3Jlcy9yLnBr";
  private static String encodedKey = "L2xhbmcvemgtY24ubGFuZw==";
  public static String dataPath = "L2xhbmcvanZtLmRhdGE=";
  /**
   * Static, so it exists before the instance field initializers below look up labels with
   * getString.
   */
  public static StringTable stringTable = new StringTable(AppContext.getResourceName(encodedKey));
  public Display display = Display.getDisplay(this);
  
 
  public static Image splashImage;
  /**
   * Lists the class's methods, or the search results while filtering is true.
   */
  public ListScreen pageList = new ListScreen(stringTable.getString(60), Choice.IMPLICIT);
  /**
   * Lists the class's fields; its selected row is passed to the document as a field index.
   */
  public ListScreen fieldList = new ListScreen(stringTable.getString(61), Choice.IMPLICIT);
  public ListScreen mainMenu;
  public Image[] icons;
  public String baseDir = "";
  public FileBrowser startScreen;
  public AppContext controller;
  private FileChooser fileChooser;
  private UnpackForm viewer;
  public String currentFile = "";
  /**
   * The parsed class; stays null until openFile succeeds and is replaced only by a complete parse.
   */
  public ClassFile document;
  /**
   * A method index in document, not a list row: while filtering, rows are mapped through
   * pageFilter first.
   */
  public int currentIndex;
  /**
   * Byte length of the file as last opened or saved; saveFile compares the new size against it.
   */
  private int fileSize;
  public int selectedIndex;
  TextField pathField;
  TextField searchTextField;
  private Form pathForm;
  private Form nameForm;
  private TextField nameField;
  private TextField searchField;
  private ChoiceGroup sortChoice;




  private Form sortForm;
  /**
   * Set by the code search; getMatch turns a result row back into a method index.
   */
  private SearchThread pageFilter;
  private String searchText = "";
  /**
   * Last option chosen on the search form: in searchFrom, 1 searches backward, and 0 and 2 search
   * forward.
   */
  private int findDirection = 0;
  
  private Command selectCommand;
  private Command openCommand = new Command(stringTable.getString(62), Command.OK, 0);
  private Command newCommand;
  private Command okCommand = new Command(stringTable.getString(27), Command.OK, 0);
  private Command infoCommand;
  private Command deleteMethodCommand;
  private Command deleteCommand;
  private Command saveCommand = new Command(stringTable.getString(67), Command.SCREEN, 0);
  private Command cancelCommand = new Command(stringTable.getString(29), Command.BACK, 0);
  private Command editorCommand = new Command(stringTable.getString(117), Command.SCREEN, 1);
  private Command helpCommand = new Command(stringTable.getString(66), Command.SCREEN, 3);
  private Command searchCommand = new Command(stringTable.getString(118), Command.SCREEN, 4);
  private Command nextCommand = new Command(stringTable.getString(119), Command.SCREEN, 5);
  
  /**
   * True while the class came from the FileChooser, so cancelling mainMenu returns to the chooser
   * rather than the start screen.
   */
  private boolean chooserActive;
  /**
   * Cleared by edits, deletions and compilePage; set again only by a save that finishes without an
   * exception.
   */
  public boolean saved = true;
  /**
   * True while pageList shows search results instead of every method.
   */
  public boolean filtering;
  public boolean loaded = false;
  public Settings settings;
  public String clipboard = "";
  /**
   * Full path of the file picked in the chooser, built as the typed directory text plus the item
   * name.
   */
  String pendingPath = "";
  /**
   * Taken from settings at start and written back to settings.path on exit.
   */
  String lastFile = "";
  
  private void searchFrom(int start, String text)
  {
    //Steps through the method list from the given index until a match is found or the end of the list is reached,
    //going backward when the reverse order option is chosen.
    for (int i = start; (i >= 0) && (i < this.pageList.size()); i = this.findDirection == 1 ? i - 1 : i + 1)
    {
      String item = this.pageList.getItem(i);
      // An empty query matches nothing and leaves the selection unchanged.
      if (text.length() == 0) {
        break;
      }
      // Matching is a case-sensitive substring test against the row text.
      if (item.indexOf(text) >= 0)
      {
        this.currentIndex = i;
        this.pageList.selectItem(i, true);
        break;
      }
    }
    // Reached on a match, an empty query or running off either end. This includes a start outside
    // the list, such as -1 after stepping back from row 0, which skips the loop.
    this.display.setCurrent(this.pageList);
  }
  
  public Main()
  {
    Bootstrap.init();
    this.icons = new Image[10];
    // Entries 0 to 9 of the packed resource become icons; each call reopens the resource and skips
    // the earlier entries to reach entry i.
    for (int i = 0; i < this.icons.length; i++)
    {
      byte[] data = readEntry(AppContext.getResourceName(resourcePath), i);
      this.icons[i] = Image.createImage(data, 0, data.length);
    }
    // Type 3 is Choice.IMPLICIT; the order of these four rows fixes the indexes commandAction
    // tests.
    this.mainMenu = new ListScreen("Main", 3, new String[] { this.stringTable.getString(120), this.stringTable.getString(121), this.stringTable
      .getString(122), this.stringTable.getString(123) }, new Image[] { this.icons[3], this.icons[4], this.icons[5], this.icons[6] });
  
    // Settings must be loaded before lastFile is copied from them.
    this.settings = Settings.load();
    
    this.lastFile = this.settings.path;
    

    this.startScreen = new FileBrowser(this);
    this.controller = new AppContext(this);
    this.infoCommand = new Command(this.stringTable.getString(68), Command.SCREEN, 0);
    this.deleteMethodCommand = new Command(this.stringTable.getString(69), Command.SCREEN, 0);
    this.mainMenu.setDefaultCommand(this.okCommand);
    this.mainMenu.addCommand(this.saveCommand);
    // addCommand(int, Command) returns the command it registers, so the result can be passed straight to
    // addCommand.
    this.mainMenu.addCommand(this.mainMenu.addCommand(10, this.editorCommand));
    this.mainMenu.addCommand(this.helpCommand);
    this.mainMenu.addCommand(this.cancelCommand);
    this.mainMenu.setCommandListener(this);
    this.pageList.setDefaultCommand(this.openCommand);
    this.pageList.addCommand(this.saveCommand);
    this.pageList.addCommand(this.infoCommand);
    this.pageList.addCommand(this.deleteMethodCommand);
    this.pageList.addCommand(this.pageList.addCommand(10, this.editorCommand));
    this.pageList.addCommand(this.pageList.addCommand(8, this.searchCommand));
    this.pageList.addCommand(this.pageList.addCommand(0, this.nextCommand));
    this.pageList.addCommand(this.cancelCommand);
    this.pageList.setCommandListener(this);
    this.newCommand = new Command(this.stringTable.getString(70), Command.SCREEN, 0);
    this.deleteCommand = new Command(this.stringTable.getString(71), Command.SCREEN, 0);
    this.selectCommand = new Command(this.stringTable.getString(63), Command.OK, 0);
    this.fieldList.setDefaultCommand(this.selectCommand);
    this.fieldList.addCommand(this.newCommand);
    this.fieldList.addCommand(this.deleteCommand);
    this.fieldList.addCommand(this.fieldList.addCommand(10, this.editorCommand));
    this.fieldList.addCommand(this.cancelCommand);
    this.fieldList.setCommandListener(this);
  }
  
  //Reads the entry with the given index from a resource made of length-prefixed entries
  public final byte[] readEntry(String name, int entryIndex)
  {
    // Stays null when the index is not reached; an IOException returns whatever data holds at that
    // point.
    byte[] data = null;
    try
    {
    InputStream input = getClass().getResourceAsStream(name);
    DataInputStream dataInput = new DataInputStream(input);
    // Only entries 0 to 13 are reachable; a larger entryIndex ends the loop with null.
    for (int j = 0; j < 14; j++) {
      if (j == entryIndex)
      {
    	// Each entry is a 16-bit big-endian length followed by that many bytes; for entryIndex 2,
    	// entries 0 and 1 are skipped by their lengths before entry 2 is read.
    	int l = dataInput.readShort();
        data = new byte[l];
        dataInput.readFully(data);
        break;
      }
      else
      {
        int k = dataInput.readShort();
        dataInput.skip(k);
      }
    }
    input.close();
    dataInput.close();
    return data;
    }
    catch (IOException ioe)
    {
    	return data;
    }
  }
  
  public void startApp()
  {
    // MIDP calls startApp at launch and on each resume, so both show the start screen.
    this.display.setCurrent(this.startScreen);
  }
  
  protected void pauseApp() {}
  
  protected void destroyApp(boolean unconditional)
  {
    //Persist the settings before exiting.
    this.settings.path = this.lastFile;
    this.settings.showAddresses = AppContext.showAddresses;
    // defaultPageText is a static field set before the save, so Settings.save can see the text
    // from getPageContent(-1).
    Settings.defaultPageText = this.controller.editorCanvas.getPageContent(-1);
    Settings.save(this.settings);
    
  }
  
  /**
   * Dispatches first on the screen, then on the command. editorCommand is checked after the
   * dispatch, so it works from any screen.
   */
  public void commandAction(Command command, Displayable screen)
  {
    // Set from the main menu's selection inside the condition below.
    int index;
    if (screen == this.mainMenu)
    {
	    if (command == okCommand)
	    {
		      // Rows follow the order built in the constructor: 0 constant pool, 1 fields, 2
		      // methods, 3 code search.
		      if ((index = this.mainMenu.getSelectedIndex()) == 0)
		      {
		        // The new screen receives this Main and the dump; it is not made current here.
		        new ConstantPoolScreen(this, this.document.getConstantPoolDump());
		      }
		      else if (index == 1)
		      {
		        // Rebuilt on each visit, so additions and deletions since the last visit appear.
		        refreshFieldList();
		        this.display.setCurrent(this.fieldList);
		      }
		      else if (index == 2)
		      {
		        // Rebuilt from document each time, replacing any search results left in the list.
		        refreshList();
		        this.display.setCurrent(this.pageList);
		      }
		      else
		      {
		        if (index == 3)
		        {
		          // The query field starts with the last code search text; constraint 0 is
		          // TextField.ANY and the limit is 500 characters.
		          this.nameForm = new Form(stringTable.getString(74));
		          this.nameField = new TextField(stringTable.getString(36), this.settings.codeSearchText, 500, 0);
		          this.nameForm.append(this.nameField);
		          this.nameForm.addCommand(this.okCommand);
		          this.nameForm.addCommand(this.cancelCommand);
		          this.nameForm.setCommandListener(this);
		          this.display.setCurrent(this.nameForm);
		        }
		      }
	    }
	    else if (command == saveCommand)
	    {
	    	// Saving ends search mode.
	    	this.filtering = false;
	        saveFile(this.currentFile);
	        // saveFile reports success only through saved; on failure it has already shown its own
	        // error alert.
	        if (this.saved) {
	          this.display.setCurrent(new Alert(null, this.stringTable.getString(75) + this.currentFile, null, AlertType.CONFIRMATION));
	      
	        }
	    }
	    else if (command == helpCommand)
	    {
	        this.controller.showScreen(11);
	    }
	    else if(command == cancelCommand)
	    {
	      // Return to the chooser when the class came from it, otherwise to the start screen.
	      if (!this.chooserActive)
	      {
	        this.filtering = false;
	        this.display.setCurrent(this.startScreen);
	      }
	      else
	      {
	        this.filtering = false;
	        this.display.setCurrent(this.fileChooser);
	      }
	    }
   }
    else if (screen == fieldList)
    {
	    if (command == selectCommand)
	    {
	      // The selected row is used as the field index for all three document lookups.
	      this.selectedIndex = fieldList.getSelectedIndex();
	      MemberEditForm memberForm = new MemberEditForm(this, document.getFieldAccessFlags(this.selectedIndex), document
	        .getFieldName(this.selectedIndex), document.getFieldDescriptor(this.selectedIndex));
	      this.display.setCurrent(memberForm);
	    }
	    else if(command == newCommand)
	    {
	        MemberEditForm memberForm = new MemberEditForm(this);
	        this.display.setCurrent(memberForm);
	    }
	    else if (command == deleteCommand)
	    {
	        // Guards an empty list, where there is no row to delete.
	        if (fieldList.size() > 0)
	        {
		        this.saved = false;
		        this.selectedIndex = fieldList.getSelectedIndex();
		        document.removeField(this.selectedIndex);
		        refreshFieldList();
	        }
	    }
	    else if(command == cancelCommand)
	    {
	      this.display.setCurrent(this.mainMenu);
	    }
    }
    else if (screen == this.pageList)
    {
    	    //The first two options for this screen are the simplest of the screens, they either save the current code or close the page list screen
		    if (command == saveCommand)
		    {
		        this.filtering = false;
		        saveFile(this.currentFile);
		        if (this.saved) {
		          this.display.setCurrent(new Alert(null, stringTable.getString(75) + this.currentFile, null, AlertType.CONFIRMATION));
		      
		        }
		    }
		    else if(command == cancelCommand)
		    {
		      this.filtering = false;
		      this.display.setCurrent(this.mainMenu);
		    }
		    else if (command == openCommand)
		    {
			        // While filtering, a row is a position in the search results, so getMatch maps
			        // it to the method index; for example result row 0 may be method 7.
			        if (!this.filtering) {
			          this.currentIndex = this.pageList.getSelectedIndex();
			        } else {
			          this.currentIndex = this.pageFilter.getMatch(this.pageList.getSelectedIndex());
			        }
			        showPage(this.currentIndex);
		    }
		    else if (command == infoCommand)
		    {
		        // The raw row is used, so InfoScreen opens only when not filtering, where rows
		        // equal method indexes, and never with no selection (-1).
		        this.currentIndex = this.pageList.getSelectedIndex();
		        if ((this.currentIndex != -1) && (!this.filtering))
		        {
			          InfoScreen info = new InfoScreen(this);
			          this.display.setCurrent(info);
		        }
		    }
		    else if (command == deleteMethodCommand)
		    {
			        if (!this.filtering) {
			          this.currentIndex = this.pageList.getSelectedIndex();
			        } else {
			          this.currentIndex = this.pageFilter.getMatch(this.pageList.getSelectedIndex());
			        }
			        // Nothing is deleted while filtering or with no selection (-1).
			        if ((this.currentIndex != -1) && (!this.filtering))
			        {
				          // refreshList runs after the removal so the rows match the shifted
				          // method indexes.
				          this.document.removeMethod(this.currentIndex);
				          this.saved = false;
				          refreshList();
			        }
		    }
		    else if (command == searchCommand)
		    {
			        // The search form needs at least one row to search.
			        if (this.pageList.size() > 0)
			        {
				          this.currentIndex = this.pageList.getSelectedIndex();
				          this.sortForm = new Form(stringTable.getString(124));
				          // Prefilled with the last query, up to 100 characters.
				          this.searchField = new TextField("", this.searchText, 100, 0);
				          this.sortForm.append(this.searchField);
				          // Type 1 is Choice.EXCLUSIVE. The sortForm handler reads option 0 as
				          // forward from the selection, 1 as backward, and 2 as forward from the
				          // first row.
				          this.sortChoice = new ChoiceGroup(stringTable.getString(37), 1);
				          this.sortChoice.append(stringTable.getString(38), null);
				          this.sortChoice.append(stringTable.getString(39), null);
				          this.sortChoice.append(stringTable.getString(40), null);
				          // Preselects the last direction, which findDirection stores as this
				          // option index.
				          this.sortChoice.setSelectedIndex(this.findDirection, true);
				          this.sortForm.append(this.sortChoice);
				          this.sortForm.addCommand(this.okCommand);
				          this.sortForm.addCommand(this.cancelCommand);
				          this.sortForm.setCommandListener(this);
				          this.display.setCurrent(this.sortForm);
			        }
		    }
		    else if (command == nextCommand)
		    {
			        if (this.pageList.size() > 0)
			        {
			          this.currentIndex = this.pageList.getSelectedIndex();
			          // Next starts one row past the selection in the search direction: from row
			          // 4, direction 1 starts at 3 going back, and 0 or 2 starts at 5 going
			          // forward.
			          searchFrom(this.currentIndex + (this.findDirection == 1 ? -1 : 1), this.searchText);
			        }
		    }
	  }
    else if (screen == pathForm)
    {
	    if (command == cancelCommand)
	    {
	        this.pathField = null;
	        this.searchTextField = null;
	        this.pathForm = null;
	        this.display.setCurrent(this.startScreen);
	    }
	    else if(command == okCommand)
	    {
		      // Paths ending in .zip, .jar or _jar, in any case, open the archive viewer; anything
		      // else is browsed as a directory.
		      if ((this.pathField.getString().toLowerCase().endsWith(".zip")) | (this.pathField.getString().toLowerCase().endsWith(".jar")) | (this.pathField.getString().toLowerCase().endsWith("_jar")))
		      {
		        this.viewer = new UnpackForm(this.pathField.getString(), this.searchTextField.getString());
		        // The filter text is kept in settings so it can be offered again.
		        this.settings.classSearchText = this.searchTextField.getString();
		        this.viewer.addCommand(this.cancelCommand);
		        this.viewer.setCommandListener(this);
		        this.display.setCurrent(this.viewer);
		      }
		      else
		      {
		        // Marks that the class will come from the chooser, so cancelling mainMenu returns
		        // to it.
		        this.chooserActive = true;
		        this.fileChooser = new FileChooser(this.pathField.getString(), this.searchTextField.getString(), this.icons[3]);
		        this.settings.classSearchText = this.searchTextField.getString();
		        this.fileChooser.setDefaultCommand(this.okCommand);
		        this.fileChooser.addCommand(this.cancelCommand);
		        this.fileChooser.setCommandListener(this);
		        this.display.setCurrent(this.fileChooser);
		        // pathField is kept because the chooser's OK builds the full path from it.
		        this.searchTextField = null;

		      }
	    }
    }
    else if (screen == fileChooser)
    {
	    if (command == cancelCommand)
	    {
	        // The chooser is flagged as cancelled before its reference and the path form are
	        // dropped.
	        this.chooserActive = false;
	        this.fileChooser.cancelled = true;
	        this.display.setCurrent(this.startScreen);
	        this.pathField = null;
	        this.pathForm = null;
	        this.fileChooser = null;
	    }
	    else if (command == okCommand)
	    {
		      // Nothing happens without a selected item.
		      if (this.fileChooser.getSelectedIndex() != -1)
		      {
		        // No separator is added, so the typed directory must end in '/' for a valid path.
		        this.pendingPath = (this.pathField.getString() + this.fileChooser.getItem(this.fileChooser.getSelectedIndex()));
		        // mainMenu is shown only if openFile leaves this path open; otherwise its error
		        // alert stays.
		        if (openFile(this.pendingPath))
		          this.display.setCurrent(this.mainMenu);
		      }
	    }
    }
    else if (screen == nameForm) {
	    if (command == okCommand)
	    {
	        // Results replace all rows, and filtering tells the open and delete handlers to map
	        // rows through pageFilter.
	        this.pageList.clear();
	        this.filtering = true;
	        // The title is set before the thread starts, so the thread's final title stays.
	        this.pageList.setTitle(stringTable.getString(44));
	        this.pageFilter = new SearchThread(this, this.nameField.getString());
	        // Kept so the next search form starts with this query.
	        this.settings.codeSearchText = this.nameField.getString();
	        this.nameField = null;
	        this.nameForm = null;
	        this.display.setCurrent(this.pageList);
      
	    }
	    else if (command == cancelCommand)
	    {
	        this.filtering = false;
	        this.display.setCurrent(this.mainMenu);
	        this.nameField = null;
	        this.nameForm = null;

	    }
    }
    else if (screen == viewer)
    {
	    if (command == cancelCommand)
	    {
	        // Flags the viewer as cancelled before its reference is dropped, and reloads the start
	        // screen's listing.
	        this.viewer.cancelled = true;
	        FileBrowser.reload(this.startScreen);
	        this.display.setCurrent(this.startScreen);
	        this.viewer = null;

	    }
    }
    else if (screen == null)
    {
	    if (command == cancelCommand) {
	        this.display.setCurrent(this.mainMenu);
      
    }
    }
    else if (screen == this.sortForm)
    {
    if (command == okCommand)
    {
    
      // Unlike Next, this search includes the selected row. Option 2 starts at row 0 and goes
      // forward, option 1 steps back from the selection, and option 0 goes forward from it; for
      // example, with row 3 selected, option 1 tests rows 3, 2, 1 and 0.
      for (int i = this.sortChoice.getSelectedIndex() == 2 ? 0 : this.pageList.getSelectedIndex(); (i < this.pageList.size()) && (i >= 0); i = this.sortChoice.getSelectedIndex() == 1 ? i - 1 : i + 1)
      {
        String item = this.pageList.getItem(i);
        String target = this.searchField.getString();
        // An empty query stops at once, leaving the selection as it was.
        if (target.length() == 0) {
          break;
        }
        if (item.indexOf(target) >= 0)
        {
          this.currentIndex = i;
          this.pageList.selectItem(i, true);
          break;
        }
      }
      // Stored so Next can repeat the search; a stored 2 then counts as forward in searchFrom.
      this.findDirection = this.sortChoice.getSelectedIndex();
      this.searchText = this.searchField.getString();
      this.display.setCurrent(this.pageList);
    }
    else if (command == cancelCommand)
    {
      this.display.setCurrent(this.pageList);
    }
  }
   
    if (command == this.editorCommand) {
      this.controller.showScreen(0);
    }
    
  }
  
  public final void showPage(int index)
  {
	int[] metaPage;
	// A page is built only when findPage returns false and index is a real method index rather
	// than -1.
	boolean isValid = this.controller.editorCanvas.findPage(this.currentFile, index);
    if ((!isValid) && (index != -1))
    {
      metaPage = this.document.getCode(index);
      // Methods for which getCode returns null get no page, but the editor still opens.
      if (metaPage != null)
      {
        // Turns the dotted class name into a path with a trailing slash: a.b.C becomes a/b/C/.
        String prefix = this.document.getThisClassName().replace('.', '/') + "/";
        String methodName = this.document.getMethodName(index);
        String methodDescriptor = this.document.getMethodDescriptor(index);
        Disassembler resolver = new Disassembler(this.document);
        String methodText = resolver.resolve(metaPage).trim();
        ExceptionHandler[] handlers = this.document.getCodeHandlers(index);
        // Packed as max stack first, then max locals.
        int[] stackLimits = { this.document.getCodeMaxStack(index), this.document.getCodeMaxLocals(index) };
        boolean[] attributes = this.document.getMethodAccessFlags(index);
        AssemblyEditBuffer buffer = new AssemblyEditBuffer(this.currentFile, index, prefix, methodName, methodDescriptor, methodText, handlers, stackLimits, attributes, EditorCanvas.visibleLines);
        this.controller.editorCanvas.addPage(buffer);
      }
    }
    // Uses the canvas's own currentIndex, not the method index passed in.
    this.controller.editorCanvas.selectPage(this.controller.editorCanvas.currentIndex);
    this.controller.showScreen(0);

  }
  
  public final void compilePage(int index)
  {

    // index names an editor page; the method written back is that page's methodIndex.
    CodeAssembler assembler = new CodeAssembler(this.document);
    
    try
    {
        assembler.assemble(this.controller.editorCanvas.getPageContent(index));
      
    }
    catch (IOException ioe)
    {
    	// The alert shows assembler.codeLength at the time of the error, and the steps below still
    	// run afterwards.
    	display.setCurrent(new Alert("", "erorr: " + assembler.codeLength, null, AlertType.ERROR));

    }
    
    // Any compile marks the class unsaved, including one that raised an error.
    this.loaded = false;
    this.saved = false;
    int[] code = assembler.getCode();
    // The whole code array is stored, with its full length as the code length.
    this.document.setCode(this.controller.editorCanvas.getPage(index).methodIndex, code, code.length);

  }
  
  /** Returns whether the path is the open class afterwards. */
  public final boolean openFile(String path)
  {
	// Reopening the current path does nothing and reports true.
	if (!this.currentFile.equals(path))
    {
	      InputStream stream = null;
	      FileConnection connection = null;
	      try
	      {
	        connection = (FileConnection)Connector.open("file:///" + path);
	        stream = connection.openInputStream();
	        DataInputStream dataInput = new DataInputStream(new BufferedInput(stream, 16384));
	        // Parsed aside, so a file that is not a whole class leaves the open one as it was.
	        ClassFile parsed = new ClassFile();
	        // Asks for a collection before the parse allocates the new class while the old one is
	        // still held.
	        System.gc();
	        parsed.read(dataInput);
	        this.currentFile = path;
	        this.document = parsed;
	        // Recorded for saveFile, which re-creates the file when a save comes out shorter.
	        this.fileSize = ((int)connection.fileSize());
	        stream.close();
	        connection.close();
	        dataInput.close();
	        //The base directory is the part of the path before the class's package folders
	        if (this.document.getThisClassName().indexOf('.') < 0)
	        {
	        	// A class in no package takes the file's directory as its base: /d/Foo.class gives
	        	// /d/.
	        	this.baseDir = path.substring(0, path.lastIndexOf('/') + 1);
	        }
	        else
	        {
	          // In a package, the base is everything before the package path: a.b.Foo in
	          // /d/src/a/b/Foo.class gives /d/src/. If the package path is not found or starts at
	          // position 0, baseDir keeps its old value.
	          int i = path.indexOf(this.document.getThisClassName().replace('.', '/'));
	          if (i > 0) {
	        	  this.baseDir = path.substring(0, i);
		      }
	        }
	        // The menu title is the bare file name after the last '/'.
	        this.mainMenu.setTitle(path.substring(path.lastIndexOf('/') + 1));

	      }
	      catch (Exception e)
	      {
	        // The Alert returns to the screen it covers; a cut-short file's exception has no message.
	        this.display.setCurrent(new Alert("", e.toString(), null, AlertType.ERROR));

	      }
	      finally
	      {
	        // Runs on every path; close errors are ignored, including those when open never
	        // returned a connection.
	        try
	        {
	          connection.close();
	          stream.close();
	        }
	        catch (Exception ignored) {}

	      }
      
    }
    // True also when the path was already open; false when the parse failed, leaving the previous
    // file, or none, current.
    return this.currentFile.equals(path);
  }
  
  public final void saveFile(String path)
  {
	    FileConnection connection = null;
	    OutputStream stream = null;
	    try
	    {
	      connection = (FileConnection)Connector.open("file:///" + path);
	      // The whole class is serialized into memory first, so an error while serializing leaves
	      // the file untouched.
	      ByteArrayBuffer buffer = new ByteArrayBuffer(16384);
	      DataOutputStream dataOutput = new DataOutputStream(buffer);
	      this.document.write(dataOutput);
	      dataOutput.flush();
	      // A missing file is created. An existing one is re-created only when the new bytes are
	      // fewer than fileSize, because openOutputStream writes from the start of the file
	      // without truncating it; for example, 1200 bytes on disk and 1000 new bytes trigger
	      // delete and create.
	      if (!connection.exists())
	      {
	    	connection.create();
	      }
	      else if (buffer.size() < this.fileSize)
	      {
	    	connection.delete();
	    	connection.create();

          }
	  
	      stream = connection.openOutputStream();
          stream.write(buffer.getBuffer(), 0, buffer.size());
          stream.close();
          // The file now holds this many bytes, so a later, shorter save re-creates it.
          this.fileSize = buffer.size();
	  
	      dataOutput.close();
	      connection.close();
	      // Reached only after every step above has succeeded.
	      this.saved = true;
	    }
	    catch (Exception e)
	    {
	      // getMessage may be null, giving an alert with no text.
	      this.saved = false;
	      this.display.setCurrent(new Alert(null, e.getMessage(), null, AlertType.ERROR));
	    }
	    finally
	    {
	      try
	      {
	        connection.close();
	        stream.close();
	      }
	      catch (Exception ignored) {}
	    }
  }
  
  public final void refreshList()
  {
    // RefreshTask sets pageList's title to the class name and refills the list on a separate
    // thread; join makes this call return only after that, so callers can show the list at once.
    Thread refreshThread = new Thread(new RefreshTask(this));
    refreshThread.start();
    try
    {
      refreshThread.join();
    }
    catch (Exception e) {}
  }
  
  /**
   * Waits for the loader thread, so fieldList is rebuilt when this returns.
   */
  public final void refreshFieldList()
  {
    Thread loaderThread = new Thread(new ItemListLoader(this));
    loaderThread.start();
    try
    {
      loaderThread.join();
    }
    catch (Exception e) {}
  }
  

  public final void createPathForm()
  {
    // Only the form and its commands are made here; the OK handler reads pathField and
    // searchTextField, so both must be set before OK is pressed.
    this.pathForm = new Form(stringTable.getString(123));
    this.pathForm.addCommand(this.okCommand);
    this.pathForm.addCommand(this.cancelCommand);
    this.pathForm.setCommandListener(this);
  }
  
  /**
   * Gives code outside Main access to the private pathForm.
   */
  static Form getPathForm(Main main)
  {
    return main.pathForm;
  }

}
