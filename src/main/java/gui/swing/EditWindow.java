/*
 * Builds the main editing frame and routes user actions to the EditorDialogCore in dc. The frame
 * has menus, an overview panel and a detail panel that dc paints, a column of commands, and a
 * table of undo states. The field fw holds at most one open subwindow. While fw is set, many
 * handlers only raise that window instead of acting, so tools, progress windows and dialogs run
 * one at a time. Loading, saving and the full-resolution reload run on a new thread behind a
 * ProgressWindow, and that thread clears fw when it finishes. As an Observer, update re-reads dc's
 * state and refreshes every control.
 */
package gui.swing;

import app.Utils;

import data.ApplicationState;
import data.BrightnessSettings;
import data.MiscSettings;
import data.ProgressProperties;
import data.StraightenSettings;

import gui.generic.EditorDialogCore;
import gui.generic.IEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.Preferences;

/**
 * Main program window acting as part of the MVC pattern.
 * Instantiates all functionality and sets the "editor" 
 * references of the {@link EditorDialogCore} object accordingly.
 * 
 * Stores the language number as field value because this information
 * is used by subdialogs instantiated from here, too.
 */
public class EditWindow extends JFrame implements IEditor, Observer {

  /**
   * Index into the Text label arrays. Every visible string is looked up as Text.X[lang], so it
   * must be a valid index for all of them. It is also passed to each subwindow this frame creates.
   */
  private int lang = 0;
  /**
   * Size of the default toolkit's screen. It is used for the default frame geometry and to keep
   * the point properties window on screen.
   */
  private int screenWidth;
  private int screenHeight;
  
  /**
   * Holds the image, the states and the points. This frame only forwards events to it and reads
   * state back in update.
   */
  private EditorDialogCore dc;
  
  /**
   * dc.paintOverview paints this panel over its whole size. The panel takes the mouse and key
   * input for point editing and, in standalone mode, file drops.
   */
  JPanel pnlOverview;
  /**
   * dc.paintDetail paints this panel. Its mouse events pass the panel's current width and height
   * so dc can map the coordinates.
   */
  JPanel pnlDetail;
  private JScrollPane scrollPane;
  /**
   * Shows the trace icon and text from dc, refreshed on every update.
   */
  private JLabel lblTraceStatus;
  private JLabel lblMinus;
  private JLabel lblPlus;
  /**
   * Range 40 to 150. A value v gives a detail size of (int)((v/10)^2), so 40 gives 16, 100 gives
   * 100 and 150 gives 225.
   */
  private JSlider sldZoom;
  /**
   * Has only two columns and no buttons. The current state is marked by bold text and a
   * highlighted frame, not by selection.
   */
  private JTable tblStates;
  /**
   * Reads dc.getStates() afresh on every call and keeps no copy. The view follows dc only after
   * update calls fireTableDataChanged.
   */
  private AbstractTableModel tblStatesModel;
  
  /**
   * Each button shares its ActionListener with the matching menu item, so both entry points behave
   * the same.
   */
  private JButton btnLoad;
  private JButton btnDefineOutline;
  private JButton btnStraighten;
  private JButton btnBrightness;
  private JButton btnSaveAs;
  private JButton btnUndo;
  private JButton btnRedo;
  private JButton btnQuit;
  private JButton btnTips;
  
  /**
   * Each field holds the last window created for that tool. The reference remains after the window
   * closes, so update keeps forwarding to the outline and properties windows once they have been
   * created.
   */
  private OutlineWindow     outlineWindow;
  private StraightenWindow  straightenWindow;
  private BrightnessWindow  brightnessWindow;
  private SettingsWindow    settingsWindow;
  private PointPropertiesWindow propertiesWindow;
  
  // Used as common storage for any subwindow
  private JFrame fw = null;
  
  // Registered application-wide, so it is removed when this window closes
  private KeyEventDispatcher keyDispatcher;
  
  // To stop multiple image loading triggered
  // by drag and drop
  private boolean loadLock = false;
  
  /**
   * Taken from dc in the constructor. It supplies the saved frame size, location and detail zoom
   * level, and the quit handler writes the geometry back.
   */
  private Preferences prefs = null;
  
  /**
   * Read once when the class loads. When non-null, the File menu uses the MACMENU_FILE label and
   * Settings and About are left out. In standalone mode, Quit is left out too. The save-as
   * overwrite prompt also checks this property.
   */
  private static String mrj = System.getProperty("mrj.version");
  
  // Menu items (may be not all of them are active)
  private JMenu     mnuFile;         // "File"
  private JMenu     mnuEdit;         // "Edit"
  private JMenu     mnuImage;        // "Image"
  private JMenu     mnuHelp;         // "Help"
  private JMenuItem mnuFileOpen;     // "... / Open"
  private JMenuItem mnuFileSave;     // "... / Save"
  private JMenuItem mnuFileSaveAs;   // "... / Save As < Apply"
  private JMenuItem mnuFilePageSetup;// "... / Page setup"
  private JMenuItem mnuFilePrint;    // "... / Print"
  private JMenuItem mnuFileQuit;     // "... / Quit < Cancel"
  private JMenuItem mnuEditUndo;     // "... / Undo"
  private JMenuItem mnuEditRedo;     // "... / Redo"
  private JMenuItem mnuEditDelete;   // "... / Delete selected point"
  private JMenuItem mnuEditDeleteAll;// "... / Delete all"
  private JMenuItem mnuEditProperties;// "...   / Properties"
  private JMenuItem mnuEditSettings; // "... / Settings"
  private JMenuItem mnuImageRotLeft; // "... / Rotate left"
  private JMenuItem mnuImageRotRight;// "... / Rotate right"
  private JMenuItem mnuImageOutline; // "... / Outline"
  private JMenuItem mnuImageStraighten;// "... / Straighten"
  private JMenuItem mnuImageBrightness;// "... / Brightness"
  private JMenuItem mnuImageHiRes;   // "... / Original resolution"
  private JMenuItem mnuHelpDoc;      // "... / Documentation"
  private JMenuItem mnuHelpAbout;    // "... / About"
  
  // Currently opened file
  private File currentFile;
  
  // Last known mouse position over the overview panel, -1 if outside
  private int mouseX = -1;
  private int mouseY = -1;
  
  
  /**
   * Wires this frame into dc first, then restores the geometry and builds the menus, panels, table
   * and commands. It shows the frame before adding the resize listener. f may be null, in which
   * case the title has no file name.
   */
  public EditWindow(
    final int lang,
    final EditorDialogCore dc,
    final File f
  ) {
    super();
    
    // The dc calls come before any preference read, because prefs is fetched from dc and is used
    // right after.
    this.lang = lang;
    
    this.dc = dc;
    // prefs must be non-null, because get is called on it below without a check.
    prefs = dc.getPrefs();
    dc.setEditor(this);
    dc.setDialogs(new Dialogs(lang, this));
    
    this.currentFile = f;
    
    // Only the default screen is measured here, while the bounds below cover all screens together.
    screenWidth  = Toolkit.getDefaultToolkit().getScreenSize().width;
    screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
    
    // Saved geometry is fitted into this union of all screens, so a frame saved on a screen that
    // is gone is brought back into view.
    Rectangle bounds = GUIUtils.getMultiScreenBounds();
    
    // Both values are used only when they are present and have the expected types. Otherwise the
    // default geometry in the else branch applies.
    Object size     = prefs.get("Cam2Scan.EditWindowSize");
    Object location = prefs.get("Cam2Scan.EditWindowLocation");
    
    if (
      size     != null
      && location != null
      && (size     instanceof Dimension)
      && (location instanceof Point)
    ) {
      // Clamps the saved rectangle in two passes. First it shifts an edge that sticks out, keeping
      // the size. Then it clips to the bounds. Example: bounds 0 to 1920 and saved x=1800 with
      // width 400 give xmax 2200, so xmin becomes 1520 and xmax is clipped to 1920, keeping width
      // 400. Example: width 2500 at x=0 gives xmin -580, which is clipped to 0, so width becomes
      // 1920.
      int screenXmin = bounds.x;
      int screenYmin = bounds.y;
      int screenXmax = bounds.x + bounds.width;
      int screenYmax = bounds.y + bounds.height;
      int savedXmin  = ((Point) location).x;
      int savedYmin  = ((Point) location).y;
      int savedXmax  = ((Point) location).x + ((Dimension) size).width;
      int savedYmax  = ((Point) location).y + ((Dimension) size).height;
  
      // A left or top overhang moves only the far edge here. The near edge is raised to the bound
      // by the Math.max below.
      if (savedXmin < screenXmin) savedXmax = screenXmin + ((Dimension) size).width;
      if (savedYmin < screenYmin) savedYmax = screenYmin + ((Dimension) size).height;
      if (savedXmax > screenXmax) savedXmin = screenXmax - ((Dimension) size).width;
      if (savedYmax > screenYmax) savedYmin = screenYmax - ((Dimension) size).height;
      
      // A rectangle larger than the screens ends up exactly the size of the bounds.
      savedXmin = Math.max(savedXmin, screenXmin);
      savedXmax = Math.min(savedXmax, screenXmax);
      savedYmin = Math.max(savedYmin, screenYmin);
      savedYmax = Math.min(savedYmax, screenYmax);
      
      // The size and the preferred size are set to the same clamped dimension.
      setSize(new Dimension(savedXmax - savedXmin, savedYmax - savedYmin));
      setPreferredSize(new Dimension(savedXmax - savedXmin, savedYmax - savedYmin));
      setLocation(new Point(savedXmin, savedYmin));
    }
    else {
      // The default is 98% of the screen width and 90% of its height, offset 1% from the top-left.
      // A 1920x1080 screen gives 1881x972 at (19, 10).
      setSize((int) (screenWidth * 0.98), (int) (screenHeight * 0.9));
      setLocation((int) (screenWidth * 0.01), (int) (screenHeight * 0.01));
    }
    
    // The title is the bare label when f is null, otherwise the label followed by the file name.
    setTitle(Text.LABEL_TITLE[lang] + (f == null ? "" : " - " + f.getName()));
    // The icon is loaded through the system class loader from the classpath resources.
    setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());

  
    // Build user interface
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); 
  
    // The close button is handled here, because the default close operation does nothing.
    addWindowListener(
      new WindowListener() {
        public void windowOpened(WindowEvent e) {}

        // With no subwindow, the close button goes to dc.doQuit. With a subwindow open, it only
        // raises that window and the frame stays. This path does not store the window geometry,
        // unlike the Quit button.
        public void windowClosing(WindowEvent e) {
          if (fw == null) dc.doQuit();
          else fw.setVisible(true);
        }

        // Runs after dispose. It removes the dispatcher from the application-wide focus manager,
        // which would otherwise keep delivering key events to it and keep this frame reachable.
        public void windowClosed(WindowEvent e) {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        }

        public void windowIconified(WindowEvent e) {}

        public void windowDeiconified(WindowEvent e) {}

        public void windowActivated(WindowEvent e) {}

        public void windowDeactivated(WindowEvent e) {}
      }
    );
    
    
    // Build menu bar
    JMenuBar menuBar = new JMenuBar();
    
    // File menu (Mac OS uses its own label)
    if (mrj != null) mnuFile = new JMenu(Text.MACMENU_FILE[lang]);
    else mnuFile = new JMenu(Text.MENU_FILE[lang]);
    
    // Menu items (may be not all of them are active)
    mnuFileOpen = new JMenuItem(Text.LABEL_OPEN[lang]);
    mnuFileSave = new JMenuItem(Text.LABEL_SAVE[lang]);
    // Standalone mode shows Save As. Otherwise the same item reads Apply, and its shared listener
    // applies the changes and closes the frame.
    mnuFileSaveAs = (
      dc.isStandalone()
      ? new JMenuItem(Text.LABEL_SAVE_AS[lang])
      : new JMenuItem(Text.LABEL_APPLY[lang])
    );
    mnuFilePageSetup = new JMenuItem(Text.LABEL_PAGESETUP[lang]);
    mnuFilePrint = new JMenuItem(Text.LABEL_PRINT[lang]);
    // Quit in standalone mode, Cancel otherwise. The listener picks dc.doQuit or dc.cancelChanges
    // by the same test.
    mnuFileQuit = (
      dc.isStandalone()
      ? new JMenuItem(Text.LABEL_QUIT[lang])
      : new JMenuItem(Text.LABEL_CANCEL[lang])
    );

    // Open and Save only in standalone mode
    if (dc.isStandalone()) {
      mnuFile.add(mnuFileOpen);
      mnuFile.addSeparator();
    }
    // Save is added only in standalone mode. update still enables or disables it either way.
    if (dc.isStandalone()) mnuFile.add(mnuFileSave);
    mnuFile.add(mnuFileSaveAs);
    // Page setup and Print are added only when GlobalInfos.getType() is not 1. The save-as handler
    // uses the same test to decide whether to ask for a format.
    if (GlobalInfos.getType() != 1) {
      mnuFile.addSeparator();
      mnuFile.add(mnuFilePageSetup);
      mnuFile.add(mnuFilePrint);
    }
    // Do not show quit under Mac OS in standalone mode, here we have a system menu for that
    if (mrj == null || !dc.isStandalone()) {
      // Quit is left out only when mrj is set and the mode is standalone. In embedded mode it is
      // always shown, as Cancel.
      mnuFile.addSeparator();
      mnuFile.add(mnuFileQuit);
    }
    menuBar.add(mnuFile);    
    
    // Keyboard shortcuts for the standalone file actions
    if (dc.isStandalone()) {
      // These use the plain menu shortcut mask. O and S come back with the second modifier for
      // Outline and Straighten, so the two sets do not collide.
      setMenuAccelerator(mnuFileOpen,   'O', false);
      setMenuAccelerator(mnuFileSave,   'S', false);
      setMenuAccelerator(mnuFileQuit,   'Q', false);
    }
    
    // Set in every mode, even when Print is not added to the menu.
    setMenuAccelerator(mnuFilePrint, 'P', false);
    
    // Edit menu
    mnuEdit = new JMenu(Text.MENU_EDIT[lang]);
    mnuEditUndo = new JMenuItem(Text.LABEL_UNDO[lang]);
    mnuEditRedo = new JMenuItem(Text.LABEL_REDO[lang]);
    mnuEditDelete = new JMenuItem(Text.LABEL_CLEAR_SELECTED_POINT[lang]);
    mnuEditDeleteAll = new JMenuItem(Text.LABEL_CLEAR_POINTS[lang]);
    mnuEditProperties = new JMenuItem(Text.LABEL_POINT_PROPERTIES[lang]);
    mnuEditSettings = new JMenuItem(Text.LABEL_PREFS[lang]);
    
    mnuEdit.add(mnuEditUndo);
    mnuEdit.add(mnuEditRedo);
    mnuEdit.addSeparator();
    mnuEdit.add(mnuEditDelete);
    mnuEdit.add(mnuEditDeleteAll);
    mnuEdit.addSeparator();
    mnuEdit.add(mnuEditProperties);
    // When mrj is set, Settings is not on this menu. showSettings stays public.
    if (mrj == null) {
      mnuEdit.addSeparator();
      mnuEdit.add(mnuEditSettings);
    }
    menuBar.add(mnuEdit);    
    
    // Keyboard shortcuts for Undo/Redo
    setMenuAccelerator(mnuEditUndo, 'Z', false);
    // Redo is not disabled with the other items below. Its state is first set by update.
    setMenuAccelerator(mnuEditRedo, 'Y', false);
    
    // Image menu
    mnuImage = new JMenu(Text.MENU_IMAGE[lang]);
    mnuImageRotLeft = new JMenuItem(Text.MENU_ROTATE_LEFT[lang]);
    mnuImageRotRight = new JMenuItem(Text.MENU_ROTATE_RIGHT[lang]);
    mnuImageOutline = new JMenuItem(Text.LABEL_OUTLINE[lang]);
    mnuImageStraighten = new JMenuItem(Text.LABEL_STRAIGHTEN[lang]);
    mnuImageBrightness = new JMenuItem(Text.LABEL_BRIGHTNESS[lang]);
    mnuImageHiRes = new JMenuItem(Text.LABEL_HIRES[lang]);
    
    mnuImage.add(mnuImageRotLeft);
    mnuImage.add(mnuImageRotRight);
    mnuImage.addSeparator();
    mnuImage.add(mnuImageOutline);
    mnuImage.add(mnuImageStraighten);
    mnuImage.add(mnuImageBrightness);
    
    // In extended mode: Add a "reload original size" entry
    if (!dc.isStandalone()) {
      // Only in embedded mode. update enables the item when dc.isScaled() is true.
      mnuImage.addSeparator();
      mnuImage.add(mnuImageHiRes);
    }
    menuBar.add(mnuImage);    
    
    // Keyboard shortcuts for the image tools
    setMenuAccelerator(mnuImageOutline, 'O', true);
    // The second modifier makes these the menu mask plus Shift, or plus Ctrl when the mask is
    // Shift itself. With a Ctrl mask, Outline is Ctrl+Shift+O, while Open is Ctrl+O.
    setMenuAccelerator(mnuImageStraighten, 'S', true);
    setMenuAccelerator(mnuImageBrightness, 'B', true);
    
    mnuHelp = new JMenu(Text.MENU_HELP[lang]);
    mnuHelpAbout = new JMenuItem(Text.LABEL_ABOUT[lang]);
    mnuHelpDoc = new JMenuItem(Text.LABEL_DOC[lang]);
    
    // Do not show about under Mac OS, here we have a system menu for that
    if (mrj == null) {
      // About is added only when mrj is null.
      mnuHelp.add(mnuHelpAbout);
      mnuHelp.addSeparator();
    }
    mnuHelp.add(mnuHelpDoc);
    
    menuBar.add(mnuHelp);
    
    // Use this menu
    setJMenuBar(menuBar);
    
    
    // Make the overview panel and the detail panel
    Container wholeWindow = new Container();
    // The overview fills the centre. The detail panel, commands and state table stack in the west
    // column, which is added at the end.
    wholeWindow.setLayout(new BorderLayout());

    // paint is replaced entirely and does not call super. dc draws everything from the panel's
    // current size, including any drop status set below.
    pnlOverview = new JPanel() {
      public void paint(Graphics g) {dc.paintOverview(g, getWidth(), getHeight());}
    };
    // Made focusable so the key listener below can get Delete, Backspace and Escape. mouseReleased
    // requests focus for the same reason.
    pnlOverview.setFocusable(true);
    
    // Drag & drop of image files onto the overview panel
    Droppable droppable = new Droppable() {

      // Only a file list counts as acceptable. The status is stored in dc and the panel repainted
      // so the overview can reflect it while the drag is over it.
      public void dragEnter(DropTargetDragEvent event) {
        if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          dc.setDropStatus(GlobalInfos.DROP_OK);
          component.repaint();
        }
        else {
          dc.setDropStatus(GlobalInfos.DROP_REJECTED);
          component.repaint();
        }
      }

      public void dragOver(DropTargetDragEvent event) {}

      public void dropActionChanged(DropTargetDragEvent event) {}

      // Clears the status when the drag leaves without dropping.
      public void dragExit(DropTargetEvent event) {
        dc.setDropStatus(GlobalInfos.DROP_CLEAR);
        component.repaint();
      }

      public void drop(DropTargetDropEvent event) {
        // The status is cleared before the transfer is read, so the indicator goes away even if
        // the transfer fails.
        dc.setDropStatus(GlobalInfos.DROP_CLEAR);
        component.repaint();
        
        try {
          Transferable tr = event.getTransferable();
          
          if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            
            @SuppressWarnings("unchecked")
            List<File> fileList = (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
            
            // Only the first file of a multi-file drop is loaded. loadImage returns at once, so
            // front below is normally the ProgressWindow it just opened.
            if (fileList.size() > 0) {
              File f = fileList.get(0);
              EditWindow.this.loadImage(f.getPath());
              
              // The Java version comes from "java.version". "1.8.0_291" gives 1 and 8, so 18.
              // "17.0.2" gives 170, and a one-part version such as "17" gives 170 too.
              String[] version = System.getProperty("java.version").split("\\.");
              int major = 0;
              int minor = 0;
              
              if (version.length >= 1) {
                try {
                  major = Integer.parseInt(version[0]);
                  if (version.length >= 2) minor = Integer.parseInt(version[1]);
                }
                catch (NumberFormatException nfe) {
                  // Just ignore, keep major.minor at 0.0
                }
              }
              
              // Java 1.5 and later: bring the windows into the correct z-order
              // fw is read once, as the load's worker may have cleared it already.
              JFrame front = fw;
              if (major * 10 + minor >= 15) {
                // Switching always-on-top on and off raises this frame, and then the subwindow
                // above it, without leaving either pinned. A version such as "1.4.2" gives 14 and
                // skips this step.
                EditWindow.this.setAlwaysOnTop(true);
                EditWindow.this.setAlwaysOnTop(false);
                if (front != null) {
                  front.setAlwaysOnTop(true);
                  front.setAlwaysOnTop(false);
                }
              }
            }
            
            // Tell the drag source that the drop is done.
            event.dropComplete(true);
          }
        } catch (UnsupportedFlavorException ufe) {
          // A flavor that fails while its data is read rejects the drop. An IOException is
          // ignored.
          event.rejectDrop();
        } catch (IOException ie) {}
      }

      public void dragGestureRecognized(DragGestureEvent event) {}
      
    };
    // Drops are wired to the overview only in standalone mode.
    if (dc.isStandalone()) droppable.setComponent(pnlOverview);
    
    pnlDetail = new JPanel() {
      // Like the overview, dc paints all of this panel from its current size.
      public void paint(Graphics g) {dc.paintDetail(g, getWidth(), getHeight());}
    };
    // Starting size only, one 5.4th of the frame width, so 1881 gives 348 square. The resize
    // listener later replaces it with its own rule.
    pnlDetail.setPreferredSize(new Dimension((int)(getWidth()/5.4), (int)(getWidth()/5.4)));

    pnlOverview.addMouseListener(
      new MouseListener() {
  
        public void mouseClicked(MouseEvent e) {}
        
        // A press is always passed to dc, even with a subwindow open. The third argument is true
        // for any button other than the left one.
        public void mousePressed(MouseEvent e) {
          mouseX = e.getX();
          mouseY = e.getY();
          
          dc.registerOverviewMouseDown(e.getX(), e.getY(), (e.getButton() != MouseEvent.BUTTON1));
        }
  
        // The release is passed on only when no subwindow is open, together with whether Shift was
        // held according to the extended modifiers.
        public void mouseReleased(MouseEvent e) {
          mouseX = e.getX();
          mouseY = e.getY();
          
          if (fw == null) {
            pnlOverview.requestFocusInWindow();
            dc.registerOverviewMouseUp(
              e.getX(), e.getY(), (e.getButton() != MouseEvent.BUTTON1),
              ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0)
            );
          }
          else fw.setVisible(true);
        }
  
        public void mouseEntered(MouseEvent e) {}
  
        // -1 means the pointer is outside, which stops the dispatcher from updating a cursor for a
        // stale position.
        public void mouseExited(MouseEvent e) {
          mouseX = -1;
          mouseY = -1;
        }
      }
    );
    
    pnlOverview.addMouseMotionListener(
      new MouseMotionListener() {
  
        public void mouseDragged(MouseEvent e) {
          mouseX = e.getX();
          mouseY = e.getY();
          
          if (fw == null) dc.doOverviewDrag(e.getX(), e.getY());
          else fw.setVisible(true);
        }
  
        // The cursor is refreshed from dc on every move, with or without a subwindow, so it
        // reflects the point under the pointer and the Shift state.
        public void mouseMoved(MouseEvent e) {
          mouseX = e.getX();
          mouseY = e.getY();
          
          pnlOverview.setCursor(dc.getOverviewCursor(
            e.getX(), e.getY(), ((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0)
          ));
        }
      }
    );
    
    pnlOverview.addKeyListener(
      new KeyListener() {
  
        public void keyTyped(KeyEvent e) {}
  
        // Delete and Backspace both delete, and Escape clears the selection. Other keys do
        // nothing. This listener fires only while the overview has focus.
        public void keyPressed(KeyEvent e) {
          if (fw == null) {
            switch (e.getKeyCode()) {
              case KeyEvent.VK_DELETE:
              case KeyEvent.VK_BACK_SPACE:
                dc.doDelete();
                break;
              case KeyEvent.VK_ESCAPE:
                dc.doUnselect();
                break;
            }
          }
          else fw.setVisible(true);
        }
  
        public void keyReleased(KeyEvent e) {}
      }
    );

    // catch SHIFT key events to constantly update
    // the cursor while SHIFT is pressed
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // The instance is kept in keyDispatcher so windowClosed can remove this same object.
    manager.addKeyEventDispatcher

    (
      keyDispatcher = new KeyEventDispatcher() {
        // This dispatcher is registered with the global focus manager, so it sees key events from
        // every window of the application until this window closes. Returning false leaves normal
        // dispatch untouched. Any key press while a subwindow is open raises that subwindow. The
        // cursor is refreshed only while the mouse is over the overview, that is, while the
        // coordinates are not -1.
        public boolean dispatchKeyEvent(KeyEvent e) {
          if (e.getID() == KeyEvent.KEY_PRESSED) {
            if (fw == null) {
              switch (e.getKeyCode()) {
                case KeyEvent.VK_SHIFT:
                  // Shift is handled here rather than in the overview's key listener. This way the
                  // cursor changes even when the overview lacks focus, as long as the pointer is
                  // over it.
                  if (mouseX >= 0 && mouseY >= 0)
                    pnlOverview.setCursor(dc.getOverviewCursor(mouseX, mouseY, true));
                  break;
              }
            }
            else fw.setVisible(true);
          }
          else if (
            e.getID() == KeyEvent.KEY_RELEASED
            && e.getKeyCode() == KeyEvent.VK_SHIFT
            && mouseX >= 0
            && mouseY >= 0
          ) pnlOverview.setCursor(dc.getOverviewCursor(mouseX, mouseY, false));

           // let the event continue to be processed by the focus in which we are
           return false;
         }
      }
    );
    
    // Only the left button is passed on. The panel size goes with each event because dc maps
    // detail coordinates against it.
    pnlDetail.addMouseListener(
      new MouseListener() {
  
        public void mouseClicked(MouseEvent e) {}
        
        public void mousePressed(MouseEvent e) {
          if (fw == null) {
            if (e.getButton() == MouseEvent.BUTTON1) dc.registerDetailMouseDown(
              e.getX(), e.getY(), pnlDetail.getWidth(), pnlDetail.getHeight()
            );
          }
          else fw.setVisible(true);
        }
  
        public void mouseReleased(MouseEvent e) {
          if (fw == null) {
            if (e.getButton() == MouseEvent.BUTTON1) dc.registerDetailMouseUp(
              e.getX(), e.getY(), pnlDetail.getWidth(), pnlDetail.getHeight()
            );
          }
          else fw.setVisible(true);
        }
  
        public void mouseEntered(MouseEvent e) {}
  
        public void mouseExited(MouseEvent e) {}
      }
    );
    
    pnlDetail.addMouseMotionListener(
      new MouseMotionListener() {
  
        public void mouseDragged(MouseEvent e) {
          if (fw == null) dc.doDetailDrag(
            e.getX(), e.getY(), pnlDetail.getWidth(), pnlDetail.getHeight()
          );
          else fw.setVisible(true);
        }

        // The cursor is refreshed even while a subwindow is open, since moving changes nothing.
        public void mouseMoved(MouseEvent e) {
          pnlDetail.setCursor(dc.getDetailCursor(
            e.getX(), e.getY(), pnlDetail.getWidth(), pnlDetail.getHeight()
          ));
        }
      }
    );
    
    
    Container states = new Container();
    states.setLayout(new BorderLayout());
    
    // Column 0 yields an Object array of the scaled image and the current state index, which
    // ImageRenderer reads. Column 1 yields an HTML label for TextRenderer.
    tblStatesModel = new AbstractTableModel() {

		public int getColumnCount() {return 2;}

		// The row count is the size of dc's state list, read at each call.
		public int getRowCount() {return dc.getStates().size();}

		public Object getValueAt(int row, int col) {
			Object result = "";
			
			// The current index goes with every row so the renderer can tell whether its own row
			// is the current one. An out-of-range row leaves the empty string.
			if (col == 0 && row < dc.getStates().size()) result = new Object[] {
				((ApplicationState) dc.getStates().get(row)).getScaledImage(),
				new Integer(dc.getStateIndex())
			};

			// The current row is bold. Row 0 is the original image. Row r describes the settings
			// of state r-1, the step that led to row r.
			if (col == 1) {
				if (row == dc.getStateIndex())
					result = "<html><b>&nbsp;&nbsp;";
				else
					result = "<html>&nbsp;&nbsp;";

				if (row == 0)
					result = result + Text.LABEL_ORIGINAL_IMAGE[lang];
				else {
					// Example: if state 0 holds StraightenSettings, row 1 reads LABEL_AFTER
					// followed by LABEL_STRAIGHTEN.
					Object settings = ((ApplicationState) dc.getStates().get(row - 1)).getSettings();

					if (settings instanceof StraightenSettings)
						result = result + Text.LABEL_AFTER[lang] + " " + Text.LABEL_STRAIGHTEN[lang];
					if (settings instanceof BrightnessSettings)
						result = result + Text.LABEL_AFTER[lang] + " " + Text.LABEL_BRIGHTNESS[lang];
					// MiscSettings is labelled as a rotation. Settings of none of the three types
					// leave only the padding and tags.
					if (settings instanceof MiscSettings)
						result = result + Text.LABEL_AFTER[lang] + " " + Text.LABEL_ROTATE[lang];
				}

				if (row == dc.getStateIndex())
					result = result + "</b></html>";
				else
					result = result + "</html>";
			}
			
			return result;
		}

	};
    
    TableCellRenderer imageRenderer = new ImageRenderer();
    TableCellRenderer textRenderer = new TextRenderer();
    
    // One shared renderer per column. The overridden getCellRenderer picks by column index and
    // ignores the row.
    tblStates = new JTable(tblStatesModel) {

      public TableCellRenderer getCellRenderer(int row, int column) {
        if (column == 0) return imageRenderer;
        else             return textRenderer;
      }
      
    };
    // Every kind of selection is turned off, so clicks do not mark cells.
    tblStates.setRowSelectionAllowed(false);
    tblStates.setColumnSelectionAllowed(false);
    tblStates.setCellSelectionEnabled(false);
    
    tblStates.getColumnModel().getColumn(0).setPreferredWidth(75);
    tblStates.getColumnModel().getColumn(0).setResizable(false);
    tblStates.getColumnModel().getColumn(0).setHeaderValue("  "+Text.LABEL_VIEW[lang]);
    tblStates.getColumnModel().getColumn(1).setPreferredWidth(225);
    tblStates.getColumnModel().getColumn(1).setResizable(false);
    tblStates.getColumnModel().getColumn(1).setHeaderValue("  "+Text.LABEL_DESCRIPTION[lang]);
    
    // At 35 pixels, ImageRenderer keeps a 4-pixel margin on each side, so thumbnails are at most
    // 27 pixels tall.
    tblStates.setRowHeight(35);

    JScrollPane scrStates = new JScrollPane(tblStates);
    // Sized from the frame's current size, so 1881x972 gives a 268x162 viewport.
    scrStates.setPreferredSize(new Dimension(getWidth()/7, getHeight()/6));
    
    btnUndo = new JButton(Text.LABEL_UNDO[lang]);
    btnRedo = new JButton(Text.LABEL_REDO[lang]);
    
    Container stateButtons = new Container();
    stateButtons.setLayout(new FlowLayout());
    stateButtons.add(btnUndo);
    stateButtons.add(btnRedo);
    
    states.add(scrStates, BorderLayout.CENTER);
    states.add(stateButtons, BorderLayout.NORTH);
    
    wholeWindow.add(pnlOverview, BorderLayout.CENTER);
    
    Container detailZoom = new Container();
    detailZoom.setLayout(new BorderLayout());
    detailZoom.add(pnlDetail, BorderLayout.CENTER);
    
    // The preference must hold an Integer. Otherwise the cast or unboxing fails during
    // construction.
    sldZoom = new JSlider(40, 150, ((Integer) prefs.get("Cam2Scan.DetailZoomLevel")).intValue());
    lblMinus = new JLabel("-");
    lblPlus = new JLabel("+");
    
    // The zoom controls stay off until update finds exactly one selected point.
    sldZoom.setEnabled(false);
    lblMinus.setEnabled(false);
    lblPlus.setEnabled(false);
    
    Container slider = new Container();
    slider.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    
    // The plus label sits at the low end of the slider and the minus label at the high end.
    slider.add(lblPlus);
    slider.add(sldZoom);
    slider.add(lblMinus);
    
    detailZoom.add(slider, BorderLayout.SOUTH);
    
    sldZoom.addChangeListener(
      new ChangeListener() {
        // Each change resizes the detail area in dc, stores the level in prefs, and repaints.
        // prefs.save is called only from the Quit handler.
        public void stateChanged(ChangeEvent e) {
          dc.setDetailSize((int)Math.pow(sldZoom.getValue()/10.0,2.0));
          prefs.put("Cam2Scan.DetailZoomLevel", new Integer(sldZoom.getValue()));
          repaint();
        }
      }
    );
    
    // dc starts with the size that matches the stored slider value. For example, 100 gives 100.
    dc.setDetailSize((int)Math.pow(sldZoom.getValue()/10.0,2.0));
    
    // The west column: detail panel and slider at the top, commands and the state table below.
    Container leftEdge = new Container();
    leftEdge.setLayout(new BorderLayout());
    leftEdge.add(detailZoom, BorderLayout.NORTH);

    Container commandsAndStates = new Container();
    commandsAndStates.setLayout(new BorderLayout());

    btnLoad = new JButton(Text.LABEL_OPEN[lang]);
    btnDefineOutline = new JButton(Text.LABEL_OUTLINE[lang]);
    btnStraighten = new JButton(Text.LABEL_STRAIGHTEN[lang]);
    btnBrightness = new JButton(Text.LABEL_BRIGHTNESS[lang]);
    btnSaveAs = (
      dc.isStandalone()
      ? new JButton(Text.LABEL_SAVE_AS[lang])
      : new JButton(Text.LABEL_APPLY[lang])
    );
    btnQuit = (
      dc.isStandalone()
      ? new JButton(Text.LABEL_QUIT[lang])
      : new JButton(Text.LABEL_CANCEL[lang])
    );
    
    btnTips = new JButton(Text.LABEL_TIPS[lang]);
    
    // At start there is no picture and therefore these buttons/menu items don't make sense...
    btnDefineOutline.setEnabled(false);
    // The tools stay disabled until update reports an image. Open, Quit and Tips are always
    // enabled.
    btnStraighten.setEnabled(false);
    btnBrightness.setEnabled(false);
    btnSaveAs.setEnabled(false);
    btnUndo.setEnabled(false);
    btnRedo.setEnabled(false);
    
    mnuImageRotLeft.setEnabled(false);
    mnuImageRotRight.setEnabled(false);
    mnuImageOutline.setEnabled(false);
    mnuImageStraighten.setEnabled(false);
    mnuImageBrightness.setEnabled(false);
    mnuFileSave.setEnabled(false);
    mnuFileSaveAs.setEnabled(false);
    mnuFilePrint.setEnabled(false);
    mnuEditUndo.setEnabled(false);
    mnuEditDelete.setEnabled(false);
    mnuEditDeleteAll.setEnabled(false);
    mnuEditProperties.setEnabled(false);

    // Add listeners related to the buttons
    ActionListener listener = new ActionListener() {
      
      // Shared by the Open button and the Open menu item. The file dialog lists only names that
      // GlobalInfos.acceptFile allows.
      public void actionPerformed(ActionEvent e) {
        if (fw == null) {
          FileDialog fd = new FileDialog(EditWindow.this, Text.LABEL_OPEN[lang], FileDialog.LOAD);
          fd.setFilenameFilter(
            new FilenameFilter() {
              public boolean accept(File dir, String fileName) {
                return GlobalInfos.acceptFile(fileName);
              }
            }
          );
          fd.setVisible(true);
          
          // The file dialog is modal; getFile() is null when cancelled
          if (fd.getFile() != null) {
            // getDirectory already ends with a separator, so the two are joined directly.
            String name = fd.getDirectory() + fd.getFile();
            loadImage(name);
          }
        }
        else fw.setVisible(true);
      }
      
    };
    btnLoad.addActionListener(listener);
    mnuFileOpen.addActionListener(listener);
   
    // The rotations go straight to dc without checking fw.
    mnuImageRotLeft.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {dc.doRotate(GlobalInfos.ROTATE_LEFT);}
      }
    );
    mnuImageRotRight.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {dc.doRotate(GlobalInfos.ROTATE_RIGHT);}
      }
    );
    
    // This pattern is the same for Outline, Straighten and Brightness. A new window is created
    // each time and stored in fw before it is shown. Its close listener clears fw only if fw still
    // holds that kind of window, so a window stored in fw since then is not dropped.
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null) {
          outlineWindow = new OutlineWindow(lang, dc, EditWindow.this);
          outlineWindow.addWindowListener(
            new WindowListener() {

              public void windowOpened(WindowEvent e) {}

              public void windowClosing(WindowEvent e) {}

              public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose, not when the close button is pressed, so fw
                // stays set until the window is really gone.
                if (fw instanceof OutlineWindow) fw = null;
              }

              public void windowIconified(WindowEvent e) {}

              public void windowDeiconified(WindowEvent e) {}

              public void windowActivated(WindowEvent e) {}

              public void windowDeactivated(WindowEvent e) {}
            }
          );
          fw = outlineWindow;
          outlineWindow.setVisible(true);
        }
        else fw.setVisible(true);
      }
    };
    btnDefineOutline.addActionListener(listener);
    mnuImageOutline.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null) {
          straightenWindow = new StraightenWindow(lang, dc, EditWindow.this);
          straightenWindow.addWindowListener(
            new WindowListener() {

              public void windowOpened(WindowEvent e) {}

              public void windowClosing(WindowEvent e) {}

              public void windowClosed(WindowEvent e) {
                if (fw instanceof StraightenWindow) fw = null;
              }

              public void windowIconified(WindowEvent e) {}

              public void windowDeiconified(WindowEvent e) {}

              public void windowActivated(WindowEvent e) {}

              public void windowDeactivated(WindowEvent e) {}
            }
          );
          fw = straightenWindow;
          straightenWindow.setVisible(true);
        }
        else fw.setVisible(true);
      }
    };
    btnStraighten.addActionListener(listener);
    mnuImageStraighten.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null) {
          brightnessWindow = new BrightnessWindow(lang, dc, EditWindow.this);
          brightnessWindow.addWindowListener(
            new WindowListener() {

              public void windowOpened(WindowEvent e) {}

              public void windowClosing(WindowEvent e) {}

              public void windowClosed(WindowEvent e) {
                if (fw instanceof BrightnessWindow) fw = null;
              }

              public void windowIconified(WindowEvent e) {}

              public void windowDeiconified(WindowEvent e) {}

              public void windowActivated(WindowEvent e) {}

              public void windowDeactivated(WindowEvent e) {}
            }
          );
          fw = brightnessWindow;
          brightnessWindow.setVisible(true);
        }
        else fw.setVisible(true);
      }
    };
    btnBrightness.addActionListener(listener);
    mnuImageBrightness.addActionListener(listener);
    
    mnuImageHiRes.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          if (fw == null) {
            // Reloads at full resolution by running dc's command queue on a worker thread. The
            // ProgressWindow observes props so it can show progress.
            final ProgressProperties props = new ProgressProperties(true, false);
            fw = new ProgressWindow(lang, Text.MESSAGE_OPENING_IMAGE[lang], props);
            props.addObserver((ProgressWindow) fw);
            fw.setVisible(true);
            
            Thread t = new Thread() {
              public void run() {
                dc.runCommandQueue(props);
                // The progress window is disposed and fw cleared on the worker thread, once the
                // queue has finished.
                fw.dispose();
                fw = null;
              }
            };
            t.start();
          }
          else fw.setVisible(true);
       }
      }
    );
    
    // Save in place, using the current file's extension as format
    mnuFileSave.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The format is the text after the last dot, so "scan.page.png" gives "png". update
          // enables this item only when the name has a dot after its first character.
          String name = currentFile.getName();
          String imageFormat = name.substring(name.lastIndexOf('.') + 1);
          dc.doSave(currentFile.toURI(), imageFormat);
        }
      }
    );
    
    // Three branches. Standalone with no subwindow asks for a format and a file, then saves on a
    // worker thread. Embedded with no subwindow applies the changes and closes the frame.
    // Otherwise the open subwindow is raised.
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null && dc.isStandalone()) {
          // jpg is used without asking when getType() is 1.
          String imageFormat = "jpg"; // Assume "jpg" by default

          if (GlobalInfos.getType() != 1) {
            String selection = Utils.selectFormat(EditWindow.this, Text.LABEL_SAVE_AS[lang], prefs, lang);
            // null means the format dialog was cancelled. An empty string chooses the format the
            // image was opened in.
            if (selection == null) return;
            // An empty answer stands for the format as opened.
            imageFormat = selection.length() == 0 ? dc.getImageFormat() : selection;
          }
          
          FileDialog fd = new FileDialog(EditWindow.this, Text.LABEL_SAVE_AS[lang], FileDialog.SAVE);
          // The dialog starts in the current file's folder when there is one.
          if (currentFile != null) fd.setDirectory(currentFile.getParent());
          fd.setVisible(true);
          
          // Synchronously handle save action
          if (fd.getFile() != null) {
            String name = fd.getDirectory() + fd.getFile();
            
            // Prevent results like "foo.png.jpg"
            boolean addExt = !name.toLowerCase().endsWith("." + imageFormat);
            // The check ignores case, so "scan.JPG" with jpg is kept, while "scan" becomes
            // "scan.jpg".
            if (addExt) name += "." + imageFormat; 
            
            File f = new File(name);

            // When mrj is null, an existing file always asks for confirmation. When mrj is set, it
            // asks only if an extension was added here. Any answer but Yes aborts the save.
            if (f.exists() && (System.getProperty("mrj.version") == null || addExt)) {
              int result = JOptionPane.showConfirmDialog(
                EditWindow.this,
                "<html>"+Text.MESSAGE_FILE_EXISTS[lang]+"</html>",
                Text.LABEL_SAVE_AS[lang],
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE
              );
              if (result != JOptionPane.YES_OPTION) return;
            }
            
            // Final copies are made for the worker thread, since imageFormat and f change within
            // this method.
            final URI finalUri = f.toURI();
            final String finalFormat = imageFormat;
            
            final ProgressProperties props = new ProgressProperties(false, false);
            fw = new ProgressWindow(lang, Text.MESSAGE_SAVING_IMAGE[lang], props);
            props.addObserver((ProgressWindow) fw);
            fw.setVisible(true);
            
            Thread t = new Thread() {
              public void run() {
                dc.doSave(finalUri, finalFormat);
                fw.dispose();
                fw = null;
              }
            };
            t.start();
          } 
        }
        else if (fw == null && !dc.isStandalone()) {
          // Applies the changes and disposes the frame, which also triggers windowClosed and
          // removes the key dispatcher.
          dc.applyChanges();
          EditWindow.this.dispose();
        }
        else fw.setVisible(true);
      }
    };
    btnSaveAs.addActionListener(listener);
    mnuFileSaveAs.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Page setup and Print are passed to dc only when no subwindow is open.
        if (fw == null) dc.doPageSetup();
        else fw.setVisible(true);
      }
    };
    mnuFilePageSetup.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null) dc.doPrint();
        else fw.setVisible(true);
      }
    };
    mnuFilePrint.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null) dc.doUndo();
        else fw.setVisible(true);
      }
    };
    btnUndo.addActionListener(listener);
    mnuEditUndo.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (fw == null) dc.doRedo();
        else fw.setVisible(true);
      }
    };
    btnRedo.addActionListener(listener);
    mnuEditRedo.addActionListener(listener);
    
    listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) { 
        // The geometry is stored and prefs saved before the fw check, so this happens even when a
        // subwindow is open and the quit does not proceed.
        prefs.put("Cam2Scan.EditWindowSize", getSize());
        prefs.put("Cam2Scan.EditWindowLocation", getLocation());
        prefs.save();
        
        if (fw == null && dc.isStandalone()) dc.doQuit();
        else if (fw == null && !dc.isStandalone()) {
          // Embedded Cancel discards the changes through dc and then disposes the frame.
          dc.cancelChanges();
          EditWindow.this.dispose();
        }
        else fw.setVisible(true);
      }
    };
    btnQuit.addActionListener(listener);
    mnuFileQuit.addActionListener(listener);
    
    // Delete, Properties and Delete All go to dc without checking fw.
    mnuEditDelete.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {dc.doDelete();}
      }
    );
    
    mnuEditProperties.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {dc.doPointProperties();}
      }
    );
    
    mnuEditSettings.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {showSettings();}
      }
    );

    mnuHelpAbout.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Utils.showAboutDialog(EditWindow.this, lang);
        }
      }
    );

    mnuHelpDoc.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // A new documentation window opens on each click. Any exception while building it
            // shows an error dialog instead.
            DocumentationWindow w = new DocumentationWindow(lang, "main.html");
            w.setVisible(true);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(
              EditWindow.this,
              Text.MESSAGE_DOC_ERROR[lang],
              Text.LABEL_DOC[lang],
              JOptionPane.ERROR_MESSAGE
            );
          }
        }
      }
    );
    
    btnTips.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            DocumentationWindow w = new DocumentationWindow(lang, "tips.html");
            w.setVisible(true);
          }
          catch (Exception ex) {
            JOptionPane.showMessageDialog(
              EditWindow.this,
              Text.MESSAGE_DOC_ERROR[lang],
              Text.LABEL_DOC[lang],
              JOptionPane.ERROR_MESSAGE
            );
          }
        }
      }
    );

    // Now build the panel containing the buttons
    JPanel commands = new JPanel();
    commands.setBorder(new EmptyBorder(10, 10, 10, 10));
    
    // Each addLine puts a component at the top of the current container and returns a new
    // container below it. Top to bottom: Open (standalone only), trace status with Tips, Outline,
    // Straighten, Brightness, Save As or Apply, Quit.
    Container rest = commands;
    if (dc.isStandalone()) rest = addLine(btnLoad, commands);
    
    Container status = new Container();
    status.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));
    // The label starts in the no-image state with the NoTrace icon. update replaces both from dc.
    lblTraceStatus = new JLabel(
      "<html>" + Text.MESSAGE_TRACE_NO_IMAGE[lang] + "&nbsp;</html>",
      new ImageIcon(ClassLoader.getSystemResource("resources/NoTrace.png")),
      SwingUtilities.LEFT
    );
    
    lblTraceStatus.setHorizontalAlignment(SwingUtilities.CENTER);
    lblTraceStatus.setBorder(new EmptyBorder(0, 5, 5, 0));
    
    status.add(lblTraceStatus);
    status.add(btnTips);
    
    rest = addLine(status, rest);
    rest = addLine(btnDefineOutline, rest);
    rest = addLine(btnStraighten, rest);
    rest = addLine(btnBrightness, rest);
    rest = addLine(btnSaveAs, rest);
    rest = addLine(btnQuit, rest);
    
    // Clears all points only after the user answers Yes.
    mnuEditDeleteAll.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int result = JOptionPane.showConfirmDialog(
            EditWindow.this,
            "<html>"+Text.MESSAGE_DELETE_POINTS[lang]+"</html>",
            Text.LABEL_CLEAR_POINTS[lang],
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE
          );
          if (result == JOptionPane.YES_OPTION) dc.doResetOutline();
        }
      }
    );
    
    commandsAndStates.add(commands, BorderLayout.NORTH);
    commandsAndStates.add(states, BorderLayout.CENTER);
    
    leftEdge.add(commandsAndStates, BorderLayout.CENTER);
    
    wholeWindow.add(leftEdge, BorderLayout.WEST);
    
    getContentPane().add(wholeWindow);
    
    // The frame is shown before the resize listener is added, so that listener applies only from
    // later resize events on.
    setVisible(true);
    
    addComponentListener(
      new ComponentListener() {

        public void componentResized(ComponentEvent e) {
          // Detail size is a third of the frame's smaller dimension, at least 100. So 1881x972
          // gives 324, and 250x200 gives 66, which is raised to 100.
          int size = Math.max(100, Math.min(getWidth()/3, getHeight()/3));
          pnlDetail.setPreferredSize(new Dimension(size, size));
          if (scrollPane != null) scrollPane.setPreferredSize(new Dimension(size, size));
        }

        public void componentMoved(ComponentEvent e) {}

        public void componentShown(ComponentEvent e) {}

        public void componentHidden(ComponentEvent e) {}
        
      }
    );
    
  }
  
  
  /**
   * Replaces fw directly, so passing null releases the block on the other actions.
   */
  public void setForegroundWindow(JFrame window) {fw = window;}
  
  
  /**
   * Opens a new properties window at an overview point and stores it in fw. x and y are shifted
   * only by the panel's offset in its parent.
   */
  public void propertiesDialog(int x, int y) {
    propertiesWindow = new PointPropertiesWindow(lang, dc);

    int windowX = x + pnlOverview.getX();
    int windowY = y + pnlOverview.getY();
    // Keeps the right and bottom edges inside the default screen. With a 1920-wide screen and a
    // 300-wide window, x=1800 becomes 1620.
    windowX = Math.min(windowX, screenWidth-propertiesWindow.getWidth());
    windowY = Math.min(windowY, screenHeight-propertiesWindow.getHeight());
    propertiesWindow.setLocation(windowX, windowY);
    
    propertiesWindow.setVisible(true);
    propertiesWindow.addWindowListener(
      new WindowListener() {

        public void windowOpened(WindowEvent e) {}

        public void windowClosing(WindowEvent e) {}

        // Unlike the tool windows, this clears fw without checking which window it holds.
        public void windowClosed(WindowEvent e) {fw = null;}

        public void windowIconified(WindowEvent e) {}

        public void windowDeiconified(WindowEvent e) {}

        public void windowActivated(WindowEvent e) {}

        public void windowDeactivated(WindowEvent e) {}
        
      }
    );
    
    fw = propertiesWindow;
  }
  
  
  /**
   * Re-reads everything from dc each time. The table is notified before it is scrolled, so the
   * cell rectangle reflects the current rows.
   */
  public void update(Observable observable, Object arg) {
    boolean selected = dc.isSinglePointSelected();
    
    lblMinus.setEnabled(selected);
    sldZoom.setEnabled(selected);
    lblPlus.setEnabled(selected);
    
    pnlOverview.repaint();
    pnlDetail.repaint();
    
    lblTraceStatus.setIcon(dc.getTraceIcon());
    lblTraceStatus.setText("<html>" + dc.getTraceText()[lang] + "&nbsp;</html>");
    
    // Tell the model that contents have been changed and
    // the view should be updated accordingly
	tblStatesModel.fireTableDataChanged();
   
    // The table sits directly in a JScrollPane, so its parent is the viewport. Scrolling puts the
    // current state's row at the top-left.
    int x = (int) tblStates.getCellRect(dc.getStateIndex(), 0, true).getX();
    int y = (int) tblStates.getCellRect(dc.getStateIndex(), 0, true).getY();
    // needed by JScrollPane
    ((JViewport) tblStates.getParent()).setViewPosition(new Point(x, y)); 
    
    mnuEditDelete.setEnabled(selected);
    mnuEditDeleteAll.setEnabled(dc.pointsDefined());
    mnuEditProperties.setEnabled(selected);
    btnDefineOutline.setEnabled(dc.getImage() != null);
    btnStraighten.setEnabled(dc.canDoStraighten());
    btnBrightness.setEnabled(dc.getImage() != null);
    // Save needs a file name with a dot after its first character, because the save handler takes
    // the format from it. So ".png" leaves Save disabled.
    mnuFileSave.setEnabled(
      dc.canDoSave() && currentFile != null && currentFile.getName().indexOf('.') > 0
    );
    btnSaveAs.setEnabled(dc.canDoSave());
    // Undo needs an earlier state, and Redo a later one. With 3 states and index 2, only Undo is
    // enabled.
    btnUndo.setEnabled(dc.getStateIndex() > 0);
    btnRedo.setEnabled(dc.getStateIndex() < dc.getStates().size() - 1);
    
    mnuImageRotLeft.setEnabled(dc.getImage() != null);
    mnuImageRotRight.setEnabled(dc.getImage() != null);
    mnuImageOutline.setEnabled(dc.getImage() != null);
    mnuImageStraighten.setEnabled(dc.canDoStraighten());
    mnuImageBrightness.setEnabled(dc.getImage() != null);
    // Full-resolution reload is offered only while dc reports a scaled image.
    mnuImageHiRes.setEnabled(dc.isScaled());
    mnuFileSaveAs.setEnabled(dc.canDoSave());
    mnuFilePrint.setEnabled(dc.canDoSave());
    mnuEditUndo.setEnabled(dc.getStateIndex() > 0);
    mnuEditRedo.setEnabled(dc.getStateIndex() < dc.getStates().size() - 1);
    
    String title = Text.LABEL_TITLE[lang]; 
    if (currentFile != null) title += " - " + currentFile.getName();
    setTitle(title);
    
    // Forwarded to the outline and properties windows whenever they have been created.
    if (outlineWindow != null) outlineWindow.update(observable, arg);
    if (propertiesWindow != null) propertiesWindow.update(observable, arg);
    
    repaint();
  }
  
  
  /**
   * Returns at once, and the load runs on a worker thread. The call is ignored while a load is
   * running or a subwindow is open.
   */
  public void loadImage(String name) {
	// loadLock rejects a second load while one is running, for example after repeated drops. The
	// worker thread releases it only after doLoad returns. An open subwindow keeps the photo, as
	// it keeps the other actions from running.
	if (!loadLock && fw == null) {
      loadLock = true;

      // The path becomes a URI for dc. The plain name is kept to set currentFile once the load
      // succeeds.
      final URI finalUri = new File(name).toURI();
      
      final ProgressProperties props = new ProgressProperties(false, false);
      fw = new ProgressWindow(lang, Text.MESSAGE_OPENING_IMAGE[lang], props);
      props.addObserver((ProgressWindow) fw);
      fw.setVisible(true);
      
      Thread t = new Thread() {
        public void run() {
          boolean loaded = dc.doLoad(finalUri);
          // currentFile and the title change only after doLoad has opened the file, and they
          // change on the worker thread.
          if (loaded) currentFile = new File(name);
          // fw is cleared before loadLock is released, so a load started right after the unlock
          // finds no subwindow.
          fw.dispose();
          fw = null;
          loadLock = false;
          if (loaded) setTitle(Text.LABEL_TITLE[lang] + " - " + currentFile.getName());
        }
      };
    
      t.start();
    }
  }
  

  /**
   * Same pattern as the tool windows. The settings window works on dc's preferences, and its close
   * listener clears fw only if fw still holds a SettingsWindow.
   */
  public void showSettings() {
    if (fw == null) {
      settingsWindow = new SettingsWindow(lang, dc.getPrefs());
      settingsWindow.addWindowListener(
        new WindowListener() {

          public void windowOpened(WindowEvent e) {}

          public void windowClosing(WindowEvent e) {}

          public void windowClosed(WindowEvent e) {
            if (fw instanceof SettingsWindow) fw = null;
          }

          public void windowIconified(WindowEvent e) {}

          public void windowDeiconified(WindowEvent e) {}

          public void windowActivated(WindowEvent e) {}

          public void windowDeactivated(WindowEvent e) {}
        }
      );
      fw = settingsWindow;
      settingsWindow.setVisible(true);
    }
    else fw.setVisible(true);
  }
  

  // Helper to add a line to a container
  private Container addLine(Component comp, Container c) {
    // c's layout is replaced with BorderLayout, including the FlowLayout of the commands panel.
    // comp goes at the top and the new empty container fills the rest, ready for the next line.
    Container result = new Container();
    result.setLayout(new BorderLayout());
    c.setLayout(new BorderLayout());
    c.add(comp, BorderLayout.NORTH);
    c.add(result, BorderLayout.CENTER);
    return result;
  }
  

  // Menu accelerator helper for platform independent key events
  private void setMenuAccelerator(JMenuItem mi, char acc, boolean secondModifier) {
    // The menu shortcut mask comes from the toolkit, for example Ctrl on most desktops. The second
    // modifier adds Shift, or Ctrl when the mask is Shift itself.
    int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    if (secondModifier && mask == InputEvent.SHIFT_MASK) mask = mask | InputEvent.CTRL_MASK;
    else if (secondModifier) mask = mask | InputEvent.SHIFT_MASK;
    
    // The char widens to int, which selects the key-code overload. acc must therefore be an
    // uppercase letter, whose value matches its VK code, such as 'O' for VK_O.
    KeyStroke ks = KeyStroke.getKeyStroke(acc, mask);

    // Add as accelerator
    mi.setAccelerator(ks);
  }
  
  
  // Renderer classes for image/descriptions in states
  private class ImageRenderer extends JPanel implements TableCellRenderer {
    /**
     * One instance paints every thumbnail. Each getTableCellRendererComponent call stores that
     * row's image and highlight flag just before paint uses them. The value must be the array from
     * column 0.
     */
    private BufferedImage image;
    private boolean highlightRow;
    
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column
    ) {
      image = (BufferedImage) ((Object[]) value)[0];
      highlightRow = ((Integer) ((Object[]) value)[1]).intValue() == row;

      return this;
    }
    
    public void paint(Graphics g) {
      int width = getWidth();
      int height = getHeight();
      
      if (image != null && width != 0 && height != 0) {
        Graphics2D g2d = (Graphics2D) g;
    
        // Scales to fit the cell minus 4 pixels on each side, keeping the aspect ratio, and
        // centres the result. A 75x35 cell and a 200x150 image give scale min(0.335, 0.18) = 0.18,
        // so 36x27 drawn at (19, 4).
        double scaleX = (width-8.0) / image.getWidth();
        double scaleY = (height-8.0) / image.getHeight();
        double scale = Math.min(scaleX, scaleY);
        
        int x = (int) ((width-image.getWidth()*scale)/2.0);
        int y = (int) ((height-image.getHeight()*scale)/2.0);
        
        // The current state gets a two-pixel frame in pale and darker yellow. Other rows get a
        // one-pixel grey frame.
        if (highlightRow) {
          g2d.setColor(new Color(0xff, 0xff, 0x80));
          g2d.drawRect(x-2, y-2, (int) (image.getWidth()*scale+4), (int) (image.getHeight()*scale+3));
          g2d.setColor(new Color(0xc0, 0xc0, 0x60));
          g2d.drawRect(x-1, y-1, (int) (image.getWidth()*scale+2), (int) (image.getHeight()*scale+1));
        }
        else {
          g2d.setColor(new Color(0xcc, 0xcc, 0xcc));
          g2d.drawRect(x-1, y-1, (int) (image.getWidth()*scale+2), (int) (image.getHeight()*scale+1));
        }
        
        // The image is rescaled with bilinear filtering on every paint. Nothing is cached.
        g2d.drawImage(
          image,
          new AffineTransformOp(AffineTransform.getScaleInstance(scale, scale), AffineTransformOp.TYPE_BILINEAR),
          x, y
        );
      }
    }
 }
  
  /**
   * Shows the HTML text from column 1. It is not opaque, so the table's background shows through.
   */
  private class TextRenderer extends JLabel implements TableCellRenderer {

	  public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int column) {   
		  setText(value.toString());
		  setOpaque(false);
	      return this;
	  }
  }
  
}
