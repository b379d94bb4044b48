package gui.swing;

import app.ApplicationCore;

import data.ProgressProperties;

import gui.generic.IDialogs;
import gui.generic.OverviewDialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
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
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.MultiLineContainer;
import utils.Preferences;

/**
 * This class displays the main window that shows all selected images
 * and allows to load and save images.
 * This window is the core of Cam2Scan.
 */
public class OverviewWindow extends JFrame implements Observer {

    // min/max thumbnail size
    private static final int MIN_THUMB_SIZE = GlobalInfos.getType() >= 4 ? 80 : 250;
    /**
     * Upper end of the thumbnail width range. The zoom slider maps 0 to this value and 100 to
     * MIN_THUMB_SIZE, which is 80 or 250 depending on GlobalInfos.getType().
     */
    private static final int MAX_THUMB_SIZE = 550;

    // active language
    private int lang;

    // program preferences
    private Preferences prefs;

    // GUI elements
    private JButton   btnAdd, btnEdit, btnRemove;
    private JButton   btnStart, btnPrint;
    private JButton   btnQuit, btnSettings, btnHelp, btnTips;
    private JButton   btnRotLeft, btnRotRight;
    private JPanel    pnlImages;
    private JScrollPane imageScrollPane;
    private JComboBox cbxFilter;
    private JSlider   sldZoom;
    private JLabel    lblOKCount;
    private JLabel    lblWarnCount;
    private JLabel    lblFaultCount;

    // OverviewDialog core
    private OverviewDialogCore odc;

    // dialog system
    private IDialogs dialogs;

    // settings window opened/closed
    private boolean settingsActive = false;

    // settings window
    SettingsWindow settingsWindow;

    // lock to avoid multiple image loadings at a time
    private boolean loadLock = false;

    // is JRE version >= 1.5?
    private boolean jre15 = false;

    // Mac OS X flag
    private static String mrj = System.getProperty("mrj.version");

    /**
     * Creates the overview window.
     */
    public OverviewWindow(int language, Preferences preferences) {
        // set language
        lang = language;

        // set preferences
        prefs = preferences;

        // create dialog system
        dialogs = new Dialogs(lang, this);

        // create OverviewDialog core
        odc = new OverviewDialogCore(lang, dialogs, prefs);

        // observe OverviewDialog core
        odc.addObserver(this);

        // JRE version
        String[] versionParts = System.getProperty("java.version").split("\\.");
        // Only the first two dot-separated parts are read. "1.5.0_22" gives 1 and 5, "11.0.2"
        // gives 11 and 0, and a version without a dot, such as "17", gives 17 and 0. A non-numeric
        // part, and the one after it, are read as 0.
        int hig = 0, low = 0;
        if (versionParts.length >= 1) {
            try {
                hig = Integer.parseInt(versionParts[0]);
                if (versionParts.length >= 2) low = Integer.parseInt(versionParts[1]);
            } catch (NumberFormatException nfe) {
                // ignore
            }
        }
        // Combined as hig * 10 + low, so "1.5" gives 15, "1.4" gives 14 and "11.0" gives 110.
        // jre15 guards the setAlwaysOnTop calls, which exist only from Java 5 on.
        jre15 = hig * 10 + low >= 15;

        // allow main wnd. resizing
        setResizable(true);

        // dispose on close
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // set title
        setTitle(Text.LABEL_TITLE[lang]);

        // set window icon
        setIconImage(
            new ImageIcon(
                ClassLoader.getSystemResource(
                    "resources/Cam2ScanIcon.png"
                )
            ).getImage()
        );

        // screen info
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        // These are the bounds over all screens, used to keep a restored window visible. The
        // default placement below uses the primary screen size instead.
        Rectangle screen = GUIUtils.getMultiScreenBounds();

        // set window size and location
        Object savedSize = prefs.get("Cam2Scan.OverviewWindowSize");
        Object savedLocation = prefs.get("Cam2Scan.OverviewWindowLocation");
        // Both entries must be present and of the types doQuit writes (Dimension and Point).
        // Anything else falls back to the default placement.
        if (savedSize != null && savedLocation != null &&
            savedSize instanceof Dimension && savedLocation instanceof Point) {

            // check if window is on screen
            int ixmin = screen.x;
            int iymin = screen.y;
            int ixmax = screen.x + screen.width;
            int iymax = screen.y + screen.height;
            int xmin = ((Point)savedLocation).x;
            int ymin = ((Point)savedLocation).y;
            int xmax = ((Point)savedLocation).x + ((Dimension)savedSize).width;
            int ymax = ((Point)savedLocation).y + ((Dimension)savedSize).height;
            // First move the window back inside the screen bounds, keeping its saved size. With
            // screens 0..1920 wide, x 1800 and width 400 give xmax 2200, so xmin becomes 1520 and
            // the width stays 400.
            if (xmin < ixmin)
                xmax = ixmin + ((Dimension)savedSize).width;
            if (ymin < iymin)
                ymax = iymin + ((Dimension)savedSize).height;
            if (xmax > ixmax)
                xmin = ixmax - ((Dimension)savedSize).width;
            if (ymax > iymax)
                ymin = iymax - ((Dimension)savedSize).height;

            // Then clip, which only shrinks a window larger than the screen area. For x -100 and
            // width 2500, xmax becomes 2500 and xmin -580, and clipping gives 0..1920, a width of
            // 1920.
            xmin = Math.max(xmin, ixmin);
            xmax = Math.min(xmax, ixmax);
            ymin = Math.max(ymin, iymin);
            ymax = Math.min(ymax, iymax);

            // The preferred size is set as well because pack() below sizes the frame to its
            // preferred size and would otherwise drop the restored size.
            setSize(new Dimension(xmax - xmin, ymax - ymin));
            setPreferredSize(new Dimension(xmax - xmin, ymax - ymin));
            setLocation(new Point(xmin, ymin));
        } else {
            // no saved window size: go with default
            Dimension size =  new Dimension(
                    (int)(screenWidth * 0.7),
                    (int)(screenHeight * 0.7)
            );
            // The default is 70% of the primary screen with a 15% margin on each side, so it is
            // centered. For 1920 x 1080 that is 1344 x 756 at (288, 162).
            setSize(size);
            setPreferredSize(size);
            setLocation(
                (int)(screenWidth * 0.15),
                (int)(screenHeight * 0.15)
            );
        }

        // sidebar main container
        MultiLineContainer sideBarItems = new MultiLineContainer();

        // image group
        JPanel image = new JPanel();
        image.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" " + Text.LABEL_IMAGE[lang] + " "),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        image.setOpaque(false);
        image.setLayout(new BorderLayout());

        // add button
        btnAdd = new JButton(Text.LABEL_ADD[lang]);

        // edit button
        btnEdit = new JButton(Text.LABEL_EDIT[lang]);
        // Edit, remove, start, print and rotate stay disabled until update() enables them from the
        // image counts.
        btnEdit.setEnabled(false);

        // remove button
        btnRemove = new JButton(Text.LABEL_REMOVE[lang]);
        btnRemove.setEnabled(false);

        MultiLineContainer imageButtons = new MultiLineContainer();
        imageButtons.addLine(btnAdd);
        imageButtons.addLine(btnEdit);
        imageButtons.addLine(btnRemove);
        image.add(imageButtons.getContainer(), BorderLayout.CENTER);

        // add to sidebar
        sideBarItems.addLine(image);

        // outline detection group
        JPanel status = new JPanel();
        status.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" " + Text.LABEL_OUTLINE_DETECTION[lang] + " "),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        status.setOpaque(false);

        // labels
        lblFaultCount = new JLabel(
            " 0 " + Text.LABEL_IMAGES[lang],
            new ImageIcon(ClassLoader.getSystemResource("resources/TraceFault.png")),
            JLabel.LEFT
        );
        lblFaultCount.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        lblWarnCount = new JLabel(
            " 0 " + Text.LABEL_IMAGES[lang],
            new ImageIcon(ClassLoader.getSystemResource("resources/TraceWarn.png")),
            JLabel.LEFT
        );
        lblWarnCount.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        lblOKCount = new JLabel(
            " 0 " + Text.LABEL_IMAGES[lang],
            new ImageIcon(ClassLoader.getSystemResource("resources/TraceOK.png")),
            JLabel.LEFT
        );

        // tips button
        btnTips = new JButton(Text.LABEL_TIPS[lang]);

        MultiLineContainer statusLabels = new MultiLineContainer();
        statusLabels.addLine(lblFaultCount);
        statusLabels.addLine(lblWarnCount);
        statusLabels.addLine(lblOKCount);
        statusLabels.addLine(new JLabel(" "));
        statusLabels.addLine(btnTips);
        status.add(statusLabels.getContainer(), BorderLayout.CENTER);

        // add to sidebar
        sideBarItems.addLine(status);

        // processing group
        JPanel process = new JPanel();
        process.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" " + Text.LABEL_PROCESSING[lang] + " "),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        process.setOpaque(false);

        // process button
        btnStart = new JButton(Text.LABEL_SAVE_ALL[lang]);
        btnPrint = new JButton(Text.LABEL_PRINT[lang]);
        btnStart.setEnabled(false);
        btnPrint.setEnabled(false);

        // settings button
        btnSettings = new JButton(Text.LABEL_PREFS[lang]);

        // quit button
        btnQuit = new JButton(Text.LABEL_QUIT[lang]);

        MultiLineContainer processButtons = new MultiLineContainer();
        processButtons.addLine(btnStart);
        processButtons.addLine(btnPrint);
        processButtons.addLine(btnSettings);
        processButtons.addLine(btnQuit);
        process.add(processButtons.getContainer(), BorderLayout.CENTER);

        // add to sidebar
        sideBarItems.addLine(process);

        // help group
        JPanel help = new JPanel();
        help.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" " + Text.MENU_HELP[lang] + " "),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        help.setOpaque(false);

        // help button
        btnHelp = new JButton(Text.LABEL_DOCUMENTATION[lang]);

        MultiLineContainer helpButtons = new MultiLineContainer();
        helpButtons.addLine(btnHelp);
        help.add(helpButtons.getContainer(), BorderLayout.CENTER);

        // add to sidebar
        sideBarItems.addLine(help);

        // image container
        pnlImages = new JPanel() {
            // Width 0 is enough because the horizontal scrollbar is never shown and the viewport
            // stretches the panel to its own width. Only the height from odc drives the vertical
            // scrollbar. revalidate() makes the scroll pane pick up a height changed by adding
            // images or zooming.
            public void paintComponent(Graphics g) {
                super.paintComponent(g);

                // calculate and set panel's minimum height
                int h = odc.getImagesHeight();

                // set preferred size acc. thumbnail height
                setPreferredSize(new Dimension(0, h));

                // force JScrollPane to recognize the changed
                // preferred panel size
                revalidate();

                // paint image thumbnails
                odc.paintImages(g, getWidth(), getHeight());
            }
        };
        imageScrollPane = new JScrollPane(
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
        );
        // Mouse and key listeners sit on the scroll pane, not on pnlImages. So y values are
        // shifted by the viewport position before they reach odc, while x needs no shift since
        // there is no horizontal scrolling.
        imageScrollPane.setViewportView(pnlImages);

        // allow getting focus for receiving keyboard events
        imageScrollPane.setFocusable(true);

        // create the bottom container
        Container bottom = new Container();
        bottom.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 0));

        // label
        JLabel lblDisplay = new JLabel(Text.LABEL_FILTER_DISPLAY[lang]);
        // This entry order is tied to the switch in the filter listener, which maps indices 0, 1,
        // 2 to odc filters 3, 2, 1.
        cbxFilter = new JComboBox<String>(
            new String[] {
                Text.LABEL_FILTER_ALL[lang],
                Text.LABEL_FILTER_TRACE_INCOMPLETE[lang],
                Text.LABEL_FILTER_NO_TRACE[lang]
            }
        );
        bottom.add(lblDisplay);
        bottom.add(cbxFilter);
        bottom.add(new JLabel("   "));

        btnRotLeft = new JButton(
            new ImageIcon(
                ClassLoader.getSystemResource("resources/OverviewRotLeft.png")
            )
        );
        btnRotRight = new JButton(
            new ImageIcon(
                ClassLoader.getSystemResource("resources/OverviewRotRight.png")
            )
        );
        btnRotLeft.setEnabled(false);
        btnRotRight.setEnabled(false);
        btnRotLeft.setToolTipText(Text.LABEL_TOOLTIP_ROTATE_LEFT[lang]);
        btnRotRight.setToolTipText(Text.LABEL_TOOLTIP_ROTATE_RIGHT[lang]);
        bottom.add(btnRotLeft);
        bottom.add(btnRotRight);
        bottom.add(new JLabel("    +"));

        // The slider starts at 100, which the zoom listener maps to MIN_THUMB_SIZE, the same size
        // set on odc after the listeners are added. Higher values give smaller thumbnails,
        // matching the "+" label on the left and "-" on the right.
        sldZoom = new JSlider(0, 100, 100);
        sldZoom.setToolTipText(Text.LABEL_TOOLTIP_ZOOM[lang]);
        bottom.add(sldZoom);
        bottom.add(new JLabel("-   "));

        // droppable class
        Droppable droppable = new Droppable() {
            // notify odc that file drag entered the component
            public void dragEnter(DropTargetDragEvent dragEvent) {
                // The drop status only changes what odc paints. The flavor is checked again in
                // drop().
                if (dragEvent.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // set OverviewDialogCore state (drop accepted)
                    odc.setDropStatus(GlobalInfos.DROP_OK);

                    // repaint
                    component.repaint();
                } else {
                    // set OverviewDialogCore state (drop not supported)
                    odc.setDropStatus(GlobalInfos.DROP_REJECTED);

                    // repaint
                    component.repaint();
                }
            }

            // ignore
            public void dragOver(DropTargetDragEvent dragEvent) {}

            // ignore
            public void dropActionChanged(DropTargetDragEvent dragEvent) {}

            // notify odc that file drag left the component
            public void dragExit(DropTargetEvent dropEvent) {
                // set OverviewDialogCore state (no drag)
                odc.setDropStatus(GlobalInfos.DROP_CLEAR);

                // repaint
                component.repaint();
            }

            // the file was dropped onto the component
            public void drop(DropTargetDropEvent dropEvent) {
                // set OverviewDialogCore state (no drag)
                odc.setDropStatus(GlobalInfos.DROP_CLEAR);

                // repaint
                component.repaint();

                // Set before loadImages so the catch can pick the message for one or several
                // files.
                boolean multiple = false;
                try {
                    Transferable tr = dropEvent.getTransferable();
                    if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                        // accept the file drop
                        dropEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);

                        // get file list from drop event
                        java.util.List fileList = (java.util.List)tr.getTransferData(DataFlavor.javaFileListFlavor);

                        // retrieve file list and load the files
                        if (fileList.size() > 0) {
                            // set flag for multiple files
                            multiple = fileList.size() > 1;

                            // load images
                            loadImages(fileList);

                            // jre15
                            if (jre15) {
                                // get root window in front
                                OverviewWindow.this.setAlwaysOnTop(true);
                                // Setting always-on-top and clearing it at once raises the window
                                // above the drag source without pinning it there.
                                OverviewWindow.this.setAlwaysOnTop(false);
                            }
                        }

                        // tell the drag source that the drop is done
                        dropEvent.dropComplete(true);
                    }
                } catch (UnsupportedFlavorException ufe) {
                    // reject drop
                    dropEvent.rejectDrop();
                } catch (Exception e) {
                    // loadImages runs the loading in its own thread and reports those errors
                    // there. This catch covers reading the transfer data.
                    if (multiple)
                        dialogs.errorMessage(Text.MESSAGE_LOAD_MULTIPLE_ERROR[lang]);
                    else
                        dialogs.errorMessage(Text.MESSAGE_LOAD_DND_ERROR[lang]);
                }
            }

            // ignore
            public void dragGestureRecognized(DragGestureEvent gestureEvent) {}
        };
        // The drop handlers repaint through component, so the panel must be set here for drag
        // feedback to show.
        droppable.setComponent(pnlImages);

        // add listeners etc.
        addListeners();

        // set default thumbnail size
        odc.setThumbnailSize(MIN_THUMB_SIZE);

        // set layout
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // add sidebar
        JPanel sideBar = new JPanel();
        sideBar.setBorder(new EmptyBorder(5, 5, 5, 5));
        sideBar.add(sideBarItems.getContainer());
        contentPane.add(sideBar, BorderLayout.WEST);

        // add components
        contentPane.add(imageScrollPane, BorderLayout.CENTER);
        contentPane.add(bottom, BorderLayout.SOUTH);

        // The first pack() lays out the widgets at their natural sizes, which equalizeWidgets
        // works from. The second pack() applies the equalized sizes.
        pack();

        // equal size
        List widgets = new ArrayList();
        widgets.add(btnAdd);
        widgets.add(btnEdit);
        widgets.add(btnRemove);
        widgets.add(lblFaultCount); // same size
        widgets.add(lblWarnCount);  // -"-
        widgets.add(lblOKCount);    // -"-
        widgets.add(btnStart);
        widgets.add(btnPrint);
        widgets.add(btnQuit);
        widgets.add(btnSettings);
        widgets.add(btnHelp);
        GUIUtils.equalizeWidgets(widgets, 0, 0, 1);

        // pack again to update size
        pack();
    }

    /**
     * Adds listeners to GUI elements.
     */
    private void addListeners() {
        // add image listener
        btnAdd.addActionListener(new ActionListener() {
            // When GlobalInfos.getType() is below 5, no more than 5 images may be loaded.
            // loadImages repeats the check for each file because a drop can bring several at once.
            public void actionPerformed(ActionEvent actionEvent) {
                // check for maximum # of images
                if (GlobalInfos.getType() < 5 && odc.imageCount() >= 5) {
                    dialogs.warningMessage(
                        "<html>" +
                        Text.MESSAGE_LOAD_MAXIMUM_REACHED[lang]  +
                        "</html>"
                    );
                    return;
                }

                // show dialog
                FileDialog fd = new FileDialog(OverviewWindow.this, Text.LABEL_OPEN[lang], FileDialog.LOAD);
                fd.setFilenameFilter(new FilenameFilter() {
                    public boolean accept(File dir, String fileName) {
                        return GlobalInfos.acceptFile(fileName);
                    }
                });
                fd.setVisible(true);

                // get path
                if (fd.getFile() != null) {
                    // Reached only when a file was chosen, since getFile() is null after cancel.
                    String name = fd.getDirectory() + fd.getFile();

                    // create dummy file list (we don't support multiple
                    // files here) in order to reuse method loadImages()
                    ArrayList fileList = new ArrayList();
                    fileList.add(new File(name));

                    // try to load image
                    loadImages(fileList);
                }
            }
        });

        // edit listener
        btnEdit.addMouseListener(new MouseListener() {
            // pop up menu
            public void mouseClicked(MouseEvent mouseEvent) {
                // A mouse listener is used rather than an action listener so the click position is
                // available to place the popup. handleEditorPopup repeats the count check, so a
                // click without a single eligible image does nothing.
                handleEditorPopup(btnEdit, mouseEvent.getX(), mouseEvent.getY());
            }

            /// ignore
            public void mouseEntered(MouseEvent mouseEvent) {}
            public void mouseExited(MouseEvent mouseEvent) {}
            public void mousePressed(MouseEvent mouseEvent) {}
            public void mouseReleased(MouseEvent mouseEvent) {}
        });

        // remove listener
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // call odc
                odc.removeSelection();
            }
        });

        // saving listener
        btnStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // show saving dialog
                new ProcessingWindow(lang, dialogs, odc);
            }
        });

        // print listener
        btnPrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                final ProgressProperties props = new ProgressProperties(true, true);
                final JFrame fw = new ProgressWindow(lang, Text.MESSAGE_PRINTING[lang], props);
                props.addObserver((ProgressWindow)fw);
                fw.setVisible(true);

                // create printing thread
                Thread t = new Thread() {
                    // Printing runs off the event dispatch thread so the progress window can
                    // repaint and accept a cancel while odc.doPrint works.
                    public void run() {
                        // perform printing
                        try {
                            odc.doPrint(props);
                        } catch (PrinterException e) {
                            // warn user
                            dialogs.errorMessage(Text.MESSAGE_PRINT_ERROR[lang]);
                        }

                        // do not increase number if cancelled
                        if (!props.isCancelled()) {
                            // increase paper number
                            GlobalInfos.incNumUpTo(30, 3);
                        }

                        // signal completed
                        fw.dispose();
                    }
                };

                // start printing thread
                t.start();
            }
        });

        // quit button
        btnQuit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // do quit
                doQuit();
            }
        });

        // settings button
        btnSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // show settings window
                showSettings();
            }
        });

        // get help listener
        btnHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // show help window
                try {
                    DocumentationWindow w = new DocumentationWindow(lang, "main.html");
                    w.setVisible(true);
                } catch (Exception e) {
                    // error loading help: notify user
                    javax.swing.JOptionPane.showMessageDialog(
                            OverviewWindow.this,
                            Text.MESSAGE_DOC_ERROR[lang],
                            Text.LABEL_DOC[lang],
                            javax.swing.JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        });

        // tips & tricks listener
        btnTips.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // show tips & tricks window
                try {
                    DocumentationWindow w = new DocumentationWindow(lang, "tips.html");
                    w.setVisible(true);
                } catch (Exception e) {
                    // error loading help: notify user
                    javax.swing.JOptionPane.showMessageDialog(
                            OverviewWindow.this,
                            Text.MESSAGE_DOC_ERROR[lang],
                            Text.LABEL_DOC[lang],
                            javax.swing.JOptionPane.ERROR_MESSAGE
                    );
                }
            }
        });

        // display filter listener
        cbxFilter.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // Any other index, including -1 when nothing is selected, shows all images.
                switch (cbxFilter.getSelectedIndex()) {
                    case 0:
                        // no filter
                        odc.setFilter(ApplicationCore.TRACE_OK);
                        break;
                    case 1:
                        // images with incomplete traces
                        odc.setFilter(ApplicationCore.TRACE_INCOMPLETE);
                        break;
                    case 2:
                        // images without traces
                        odc.setFilter(ApplicationCore.TRACE_FAULT);
                        break;
                    default:
                        // no filter
                        odc.setFilter(ApplicationCore.TRACE_OK);
                        break;
                }
            }
        });

        // rotate listener
        btnRotLeft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // rotate left
                odc.rotateSelection(GlobalInfos.ROTATE_LEFT);
            }
        });
        btnRotRight.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // rotate right
                odc.rotateSelection(GlobalInfos.ROTATE_RIGHT);
            }
        });

        // zoom listener
        sldZoom.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                // This is an inverted linear map. With MIN_THUMB_SIZE 250, value 100 gives 250,
                // value 50 gives 550 - 300 * 0.5 = 400, and value 0 gives 550.
                int value = sldZoom.getValue();

                // calc new thumbnail width
                int width =
                    (int)(MAX_THUMB_SIZE -
                        (MAX_THUMB_SIZE - MIN_THUMB_SIZE) * (value / 100.0)
                    );

                // set OverviewDialog's thumbnail size
                odc.setThumbnailSize(width);
            }
        });

        // imageScrollPane click listener
        imageScrollPane.addMouseListener(new MouseListener() {
            // pop up menu
            public void mouseClicked(MouseEvent mouseEvent) {
                // check modifier keys
                boolean shift = (mouseEvent.getModifiers() & InputEvent.SHIFT_MASK) > 0;
                // When the mrj.version property is set, the META_MASK modifier is passed to odc as
                // ctrl in place of CTRL_MASK.
                boolean ctrl;
                if (mrj != null) {
                    ctrl = (mouseEvent.getModifiers() & InputEvent.META_MASK) > 0;
                } else {
                    ctrl = (mouseEvent.getModifiers() & InputEvent.CTRL_MASK) > 0;
                }

                // request focus for receiving keyboard events
                imageScrollPane.requestFocus();

                // notify odc
                odc.registerImagesClick(
                    mouseEvent.getX(),
                    mouseEvent.getY() + imageScrollPane.getViewport().getViewPosition().y,
                    shift,
                    ctrl
                );

                // check for double click
                if (mouseEvent.getClickCount() == 2) {
                    // A double click opens the editor only if handleEditorPopup finds exactly one
                    // selected image or exactly one filtered image.
                    handleEditorPopup(imageScrollPane, mouseEvent.getX(),
                                      mouseEvent.getY() + imageScrollPane.getViewport().getViewPosition().y);
                }
            }

            /// ignore
            public void mouseEntered(MouseEvent mouseEvent) {}
            public void mouseExited(MouseEvent mouseEvent) {}

            // Press, drag and release go to odc in the same panel coordinates, so a drag is
            // tracked in one coordinate space even when the view is scrolled.
            public void mousePressed(MouseEvent mouseEvent) {
                // notify Overview Dialog Core (needed for drag'n'drop)
                odc.registerImagesMousePressed(
                    mouseEvent.getX(),
                    mouseEvent.getY() + imageScrollPane.getViewport().getViewPosition().y
                );
            }

            public void mouseReleased(MouseEvent mouseEvent) {
                // notify Overview Dialog Core
                odc.registerImagesMouseReleased();
            }
        });

        // imageScrollPane mouse motion listener
        imageScrollPane.addMouseMotionListener(new MouseMotionListener() {
            // notify Overview Dialog Core (needed for drag'n'drop)
            public void mouseDragged(MouseEvent mouseEvent) {
                odc.registerImagesMouseDragged(
                    mouseEvent.getX(),
                    mouseEvent.getY() + imageScrollPane.getViewport().getViewPosition().y
                );
            }

            // get image size when hovering over thumbnail
            public void mouseMoved(MouseEvent mouseEvent) {
                // An empty text leaves the previous tooltip in place.
                String text = odc.getImageToolTipText(mouseEvent.getX(),
                    mouseEvent.getY() + imageScrollPane.getViewport().getViewPosition().y);
                if (!text.equals(""))
                    imageScrollPane.setToolTipText(text);
            }
        });

        // imageScrollPane key listener (for picture removal)
        imageScrollPane.addKeyListener(new KeyListener() {
            // ignore
            public void keyTyped(KeyEvent keyEvent) {}

            // react on key pressed
            public void keyPressed(KeyEvent keyEvent) {
                // Keys arrive only while the scroll pane has focus, which the click handler
                // requests.
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.VK_BACK_SPACE: // fall through
                    case KeyEvent.VK_DELETE:
                        odc.removeSelection();
                        break;
                    case KeyEvent.VK_ESCAPE:
                        odc.unselect();
                        break;
                    default:
                        // not interested in this key
                        break;
                }
            }

            // ignore
            public void keyReleased(KeyEvent keyEvent) {}
        });
    }

    /**
     * Updates the overview window on changes.
     *
     * @param observable is the observable object.
     * @param arg        is an optional argument.
     */
    public void update(Observable observable, Object arg) {
        // repaint components
        imageScrollPane.repaint();
        pnlImages.repaint();

        // update button states
        btnRemove.setEnabled(odc.selectedImageCount() > 0);
        // Edit needs a single target: exactly one selected image, or exactly one image left after
        // filtering. handleEditorPopup applies the same rule.
        btnEdit.setEnabled(odc.selectedImageCount() == 1 || odc.filteredImageCount() == 1);
        btnStart.setEnabled(odc.imageCount() > 0);
        btnPrint.setEnabled(odc.imageCount() > 0);
        btnRotLeft.setEnabled(odc.selectedImageCount() > 0);
        btnRotRight.setEnabled(odc.selectedImageCount() > 0);

        // update counts for trace detection
        lblOKCount.setText(" " + odc.getTraceOKCount() + " " + Text.LABEL_IMAGES[lang]);
        lblWarnCount.setText(" " + odc.getTraceWarnCount() + " " + Text.LABEL_IMAGES[lang]);
        lblFaultCount.setText(" " + odc.getTraceFaultCount() + " " + Text.LABEL_IMAGES[lang]);
    }

    /**
     * Loads images.
     *
     * @param files is the file list to load.
     */
    public void loadImages(final java.util.List files) {
        // one loading thread at a time
        if (!loadLock) {
            // set lock
            loadLock = true;

            // multiple files?
            boolean multiple = files.size() > 1;

            // progress actions
            final ProgressProperties props = new ProgressProperties(multiple, multiple);

            // progress label
            String message = multiple ?
                                 Text.MESSAGE_OPENING_IMAGES[lang] :
                                 Text.MESSAGE_OPENING_IMAGE[lang];
            // The progress window is shown before the thread starts. The thread disposes it when
            // loading ends, whether it finished, was cancelled or failed.
            final JFrame fw = new ProgressWindow(lang, message, props);
            props.addObserver((ProgressWindow)fw);
            fw.setVisible(true);

            // create loading thread
            Thread t = new Thread() {
                public void run() {
                    // index counts the files handled so far. The limit branch does not advance it
                    // and ends the loop through the cancel flag instead.
                    int index = 0;
                    // A file that cannot be read is skipped; a failure is thrown after the loop, so
                    // the catch below reports it once.
                    Exception failure = null;
                    try {
                        // jre15
                        if (jre15) {
                            // get progress window in front
                            fw.setAlwaysOnTop(true);
                            fw.setAlwaysOnTop(false);
                        }

                        // load image files
                        while (index < files.size() && !props.isCancelled()) {
                            // check for maximum # of images
                            if (GlobalInfos.getType() < 5 && odc.imageCount() >= 5) {
                                // set loop exit condition
                                props.setCancelled(true);

                                // warn user
                                dialogs.warningMessage(
                                    "<html>" +
                                    Text.MESSAGE_LOAD_MAXIMUM_REACHED[lang]  +
                                    "</html>"
                                );
                                // continue goes back to the loop test, which now sees the cancel
                                // flag and stops without loading this file.
                                continue;
                            }

                            // load image
                            try {
                                odc.doAddImage((File)files.get(index));
                            } catch (Exception e) {
                                failure = e;
                            }

                            // update index
                            index++;

                            // set progress status
                            props.setProgress((float)(100 * index) / files.size());
                        }
                        if (failure != null)
                            throw failure;
                    } catch (Exception e) {
                        // debug output
                        e.printStackTrace();

                        // load failed: notify user
                        if (multiple)
                            dialogs.errorMessage(Text.MESSAGE_LOAD_MULTIPLE_ERROR[lang]);
                        else
                            dialogs.errorMessage(Text.MESSAGE_LOAD_DND_ERROR[lang]);
                    }

                    // signal completed and unset lock
                    fw.dispose();
                    // The lock is cleared only after the thread ends. A loadImages call made while
                    // a load runs does nothing, so a drop or Add during loading is ignored without
                    // a message.
                    loadLock = false;
                }
            };

            // start loading thread
            t.start();
        }
    }

    /**
     * Quits Cam2Scan.
     */
    public void doQuit() {
        // save size/location
        prefs.put("Cam2Scan.OverviewWindowSize", getSize());
        prefs.put("Cam2Scan.OverviewWindowLocation", getLocation());
        // Size and location are stored as Dimension and Point, the types the constructor checks
        // for when it restores the window on the next start.
        prefs.save();

        // do quit
        odc.doQuit();
    }

    /**
     * Shows the settings window.
     */
    public void showSettings() {
        // Only one settings window exists at a time, and while it is open further calls just show
        // it again. The flag is reset in windowClosed, which AWT fires on dispose but not on hide,
        // so a hidden window is reused.
        if (!settingsActive) {
            settingsWindow = new SettingsWindow(lang, prefs);
            settingsWindow.addWindowListener(new WindowListener() {
                public void windowClosing(WindowEvent windowEvent) {}
                public void windowClosed(WindowEvent windowEvent) {
                    settingsActive = false;
                }
                public void windowOpened(WindowEvent windowEvent) {}
                public void windowIconified(WindowEvent windowEvent) {}
                public void windowDeiconified(WindowEvent windowEvent) {}
                public void windowActivated(WindowEvent windowEvent) {}
                public void windowDeactivated(WindowEvent windowEvent) {}
            });
            settingsActive = true;
        }
        settingsWindow.setVisible(true);
    }

    /**
     * Handles popup menu when editor is launched.
     *
     * @param parent is the parent window.
     * @param x      is the X position to put the popup menu.
     * @param y      is the Y position to put the popup menu.
     */
    private void handleEditorPopup(JComponent parent, int x, int y) {
        // The same single-target rule that enables the edit button.
        if (odc.selectedImageCount() != 1 && odc.filteredImageCount() != 1)
            return;

        // setup progress actions
        final ProgressProperties props = new ProgressProperties(true, false);
        // The progress window is created up front but shown only once editing starts, so
        // dismissing the popup shows nothing. The Cam2Scan.EditMode preference must hold an
        // Integer, since a null would fail on unboxing.
        final JFrame fw =
            new ProgressWindow(lang, Text.MESSAGE_STARTING_EDITOR[lang], props);
        props.addObserver((ProgressWindow)fw);

        // get edit mode preference (0: ask, 1: quick edit)
        int editMode = (Integer)prefs.get("Cam2Scan.EditMode");

        // show editor modes if the image is scaled
        if (odc.isEditorScaled() && editMode == GlobalInfos.EM_ASK) {
            // The choice popup appears only for a scaled image with edit mode 0 (ask). Otherwise
            // the mode decides directly in the else branch.
            final JPopupMenu popupMenu = new JPopupMenu();

            // create menu items
            final JMenuItem mnuFine = new JMenuItem(Text.LABEL_FINE_EDIT[lang]);
            final JMenuItem mnuQuick = new JMenuItem(Text.LABEL_QUICK_EDIT[lang]);
            popupMenu.add(mnuFine);
            popupMenu.add(mnuQuick);

            // show
            popupMenu.show(parent, x, y);

            // add specific listeners
            mnuFine.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // start fine edit
                    fw.setVisible(true);

                    // create loading thread
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                // load image to edit
                                odc.startEditor(OverviewWindow.this, props, true);
                            } catch (IOException e) {
                                // warn user
                                dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
                            }

                            // signal completed
                            fw.dispose();
                        }
                    };

                    // start loading thread
                    t.start();
                }
            });
            mnuQuick.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // start quick edit
                    fw.setVisible(true);

                    // create loading thread
                    Thread t = new Thread() {
                        public void run() {
                            try {
                                // load image to edit
                                odc.startEditor(OverviewWindow.this, props, false);
                            } catch (IOException e) {
                                // warn user
                                dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
                            }

                            // signal completed
                            fw.dispose();
                        }
                    };

                    // start loading thread
                    t.start();
                }
            });
        } else {
            // start editing
            fw.setVisible(true);

            // create loading thread
            Thread t = new Thread() {
                // Any mode other than 1 starts the editor with true, the same flag the fine edit
                // menu item passes, and only mode 1 passes false.
                public void run() {
                    try {
                        // load image to edit
                        odc.startEditor(OverviewWindow.this, props, editMode != GlobalInfos.EM_QUICK);
                    } catch (IOException e) {
                        // warn user
                        dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
                    }

                    // signal completed
                    fw.dispose();
                }
            };

            // start loading thread
            t.start();
        }
    }
}
