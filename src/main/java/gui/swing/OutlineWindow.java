/*
 * Builds the editor's outline tool window and keeps its controls in step with an EditorDialogCore.
 * Panels for loading, saving and clearing outline points, for auto tracing, and for perspective
 * and lens correction are shown according to GlobalInfos.getType(); their buttons call into the
 * core, and every button except Add Points disposes the window once its action goes ahead. The
 * correction buttons open a wizard, make it the EditWindow's foreground window and clear that
 * again when the wizard closes. As an Observer, update re-reads the core's points, image and trace
 * state to refresh enablement and the trace label.
 */
package gui.swing;

import gui.generic.EditorDialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.MultiLineContainer;

/**
 * Window in the editor to deal with outline definition.
 */
public class OutlineWindow extends JFrame implements Observer {
  
  /**
   * Language index into the Text arrays, kept so update can rebuild the trace label.
   */
  private int lang;
  /**
   * These controls are fields, unlike Load and Close, because update changes their enabled state
   * or content after construction.
   */
  private JButton btnSave;
  private JButton btnReset;
  private JButton btnSetPoints;
  private JButton btnPerspective;
  private JButton btnLens;
  private JLabel lblTraceStatus;
  private EditorDialogCore dc;  

  public OutlineWindow(final int lang, final EditorDialogCore dc, final EditWindow ew) {
    
    this.lang = lang;
    this.dc = dc;
    setResizable(false);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setTitle(Text.LABEL_OUTLINE[lang]);
    setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
    
    // Detect screen size.
    int width = Toolkit.getDefaultToolkit().getScreenSize().width;
    int height = Toolkit.getDefaultToolkit().getScreenSize().height;

    // Load/save
    JPanel loadSave = new JPanel();
    loadSave.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(" " + Text.LABEL_OUTLINE[lang] + " "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    loadSave.setOpaque(false);
    loadSave.setLayout(new BorderLayout());
    
    JButton btnLoad = new JButton(Text.LABEL_LOAD[lang]);
    btnSave = new JButton(Text.LABEL_SAVE[lang]);
    btnReset = new JButton(Text.LABEL_CLEAR_POINTS[lang]);
    // Save and Clear need existing points, so they start enabled only when the core already has
    // some; update re-evaluates this.
    btnSave.setEnabled(dc.pointsDefined());
    btnReset.setEnabled(dc.pointsDefined());

    MultiLineContainer loadSaveContents = new MultiLineContainer();
    // Load and Save appear only above type level 1, whereas Clear is always listed.
    if (GlobalInfos.getType() > 1)
      loadSaveContents.addLine(btnLoad);
    if (GlobalInfos.getType() > 1)
      loadSaveContents.addLine(btnSave);
    loadSaveContents.addLine(btnReset);
    loadSave.add(loadSaveContents.getContainer(), BorderLayout.CENTER);

    // Auto Trace
    JPanel autoTrace = new JPanel();
    autoTrace.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(" " + Text.LABEL_AUTOTRACE[lang] + " "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    autoTrace.setOpaque(false);
    autoTrace.setLayout(new BorderLayout());    
    
    // getTraceText returns one string per language; the entry for lang is wrapped in html and
    // shown beside the trace icon.
    lblTraceStatus = new JLabel("<html>" + dc.getTraceText()[lang] + "</html>", dc.getTraceIcon(), SwingConstants.LEFT);
    lblTraceStatus.setHorizontalAlignment(SwingConstants.CENTER);
    lblTraceStatus.setBorder(new EmptyBorder(0, 5, 5, 0));
    
    btnSetPoints = new JButton(Text.LABEL_ADD_POINTS[lang]);
    // Add Points follows canSetPoints, and update refreshes it.
    btnSetPoints.setEnabled(dc.canSetPoints());

    MultiLineContainer autoTraceContents = new MultiLineContainer();
    autoTraceContents.addLine(lblTraceStatus);
    autoTraceContents.addLine(btnSetPoints);    
    autoTrace.add(autoTraceContents.getContainer(), BorderLayout.CENTER);

    // Perspective distortion
    JPanel perspectiveDistortion = new JPanel();
    perspectiveDistortion.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" " + Text.LABEL_PERSPECTIVE[lang] + " "),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    perspectiveDistortion.setOpaque(false);
    perspectiveDistortion.setLayout(new BorderLayout());
    
    btnPerspective = new JButton(Text.LABEL_RUN_WIZARD[lang]);
    perspectiveDistortion.add(btnPerspective, BorderLayout.CENTER);
    // Both correction wizards work on an image, so their buttons are enabled only while getImage
    // is non-null.
    btnPerspective.setEnabled(dc.getImage() != null);

    // Lens distortion
    JPanel lensDistortion = new JPanel();
    lensDistortion.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" " + Text.LABEL_LENS_DISTORTION[lang] + " "),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    lensDistortion.setOpaque(false);
    lensDistortion.setLayout(new BorderLayout());
    
    btnLens = new JButton(Text.LABEL_RUN_WIZARD[lang]);
    lensDistortion.add(btnLens, BorderLayout.CENTER);
    btnLens.setEnabled(dc.getImage() != null);
    
    // Final layout of the frames.
    JPanel actions = new JPanel();
    actions.setOpaque(false);
    actions.setBorder(new EmptyBorder(10, 10, 0, 10));
    actions.setLayout(new BorderLayout());
    
    Container actions1 = new Container();
    actions1.setLayout(new FlowLayout());
    Container actions2 = new Container();
    actions2.setLayout(new FlowLayout());
    
    actions.add(actions1, BorderLayout.NORTH);
    actions.add(actions2, BorderLayout.SOUTH);
    
    actions1.add(loadSave);
    actions1.add(autoTrace);
    // The correction panels appear only above type level 2, so actions2 can be empty; they are
    // still built and equalized below.
    if (GlobalInfos.getType() > 2)
      actions2.add(perspectiveDistortion);
    if (GlobalInfos.getType() > 2)
      actions2.add(lensDistortion);
    
    JButton btnClose = new JButton(Text.LABEL_CLOSE[lang]);
    
    Container buttons = new Container();
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    buttons.add(btnClose);
    
    // Load/Save
    btnLoad.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        FileDialog fd = new FileDialog(OutlineWindow.this, Text.LABEL_LOAD[lang], FileDialog.LOAD);
        fd.setFilenameFilter(new FilenameFilter() {
          public boolean accept(File dir, String name) {
            // Only names ending in .c2s, in any letter case, are accepted, so outline.C2S passes
            // too.
            return name.toLowerCase().endsWith(".c2s");
          }});        
        fd.setVisible(true);
        // getFile is null when the dialog is cancelled; then nothing is loaded and the window
        // stays open.
        if (fd.getFile() != null) {
          String name = fd.getDirectory() + fd.getFile();
          // The joined path becomes a file URI for doLoadOutline, and the window closes only after
          // that call returns.
          dc.doLoadOutline(new File(name).toURI());
          dispose();
        }
      }      
    });
    btnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        FileDialog fd = new FileDialog(OutlineWindow.this, Text.LABEL_SAVE[lang], FileDialog.SAVE);
        fd.setVisible(true);
        if (fd.getFile() != null) {
          String name = fd.getDirectory() + fd.getFile();
          // The extension check ignores case: "scan" becomes "scan.c2s", while "Scan.C2S" is kept
          // unchanged.
          boolean addExt = !name.toLowerCase().endsWith(".c2s");
          if (addExt)
            name += ".c2s";
          File f = new File(name);
          if (f.exists())
            if ((System.getProperty("mrj.version") == null) || addExt) {
              int result = JOptionPane.showConfirmDialog(OutlineWindow.this, "<html>" + Text.MESSAGE_FILE_EXISTS[lang] + "</html>",
                  Text.LABEL_SAVE[lang], JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
              // Answering No or closing the prompt cancels the save and leaves the window open.
              if (result != JOptionPane.YES_OPTION)
                return;
            }
          dc.doSaveOutline(f.toURI());
          dispose();
        }
      }      
    });
    btnReset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        int result = JOptionPane.showConfirmDialog(OutlineWindow.this, "<html>" + Text.MESSAGE_DELETE_POINTS[lang] + "</html>",
            Text.LABEL_CLEAR_POINTS[lang], JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Only Yes clears the points and closes the window; any other answer changes nothing.
        if (result == JOptionPane.YES_OPTION) {
          dc.doResetOutline();
          dispose();
        }
      }      
    });
    // Auto trace
    btnSetPoints.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // With no points defined there is nothing to overwrite, so tracing sets points without
        // asking; otherwise an explicit Yes is required.
        int result = JOptionPane.YES_OPTION;
        if (dc.pointsDefined())
          result = JOptionPane.showConfirmDialog(OutlineWindow.this, "<html>" + Text.MESSAGE_TRACE_SET_POINTS[lang] + "</html>",
              Text.LABEL_ADD_POINTS[lang], JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // The window stays open after points are set; its controls refresh through update if the
        // core notifies this observer.
        if (result == JOptionPane.YES_OPTION)
          dc.setOutlinePoints();
      }      
    });
    // Close
    btnClose.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        dispose();
      }      
    });
    // Perspective distortion
    btnPerspective.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        PerspectiveCorrectionWindow pcw = new PerspectiveCorrectionWindow(lang, dc, ew);
        pcw.addWindowListener(new WindowListener() {
          public void windowOpened(WindowEvent e) {}
          public void windowClosing(WindowEvent e) {}
          // Only windowClosed is handled: it clears the editor's foreground window once the wizard
          // has gone, and the other callbacks are empty.
          public void windowClosed(WindowEvent e) {
            ew.setForegroundWindow(null);
          }
          public void windowIconified(WindowEvent e) {}
          public void windowDeiconified(WindowEvent e) {}
          public void windowActivated(WindowEvent e) {}
          public void windowDeactivated(WindowEvent e) {}          
        });
        // The wizard becomes the foreground window before this window disposes itself.
        ew.setForegroundWindow(pcw);
        dispose();        
      }      
    });
    // Lens distortion
    btnLens.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) { 
        // LensCorrectionWindow makes itself visible and starts its preview inside its constructor,
        // so it is already on screen when the listener and foreground registration follow.
        LensCorrectionWindow lcw = new LensCorrectionWindow(lang, dc);
        lcw.addWindowListener(new WindowListener() {
          public void windowOpened(WindowEvent e) {}
          public void windowClosing(WindowEvent e) {}
          public void windowClosed(WindowEvent e) {
            // Apply, Cancel and the close control all dispose the lens wizard, so windowClosed
            // fires on each exit and the foreground window is always cleared.
            ew.setForegroundWindow(null);
          }
          public void windowIconified(WindowEvent e) {}
          public void windowDeiconified(WindowEvent e) {}
          public void windowActivated(WindowEvent e) {}
          public void windowDeactivated(WindowEvent e) {}          
        });
        ew.setForegroundWindow(lcw);
        dispose();
      }      
    });
    
    // Final layout
    getContentPane().add(actions, BorderLayout.NORTH);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    
    // Final pack and positioning
    pack();
    // The pairs below line up the three load/save buttons, the two top panels, the Load button
    // with the trace label, the two correction panels, and each top panel with the correction
    // panel in the same column of the two FlowLayout rows.
    ArrayList widgets = new ArrayList();
    widgets.add(btnLoad);
    widgets.add(btnSave);
    widgets.add(btnReset);
    GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
    widgets.clear();
    widgets.add(loadSave);
    widgets.add(autoTrace);
    GUIUtils.equalizeWidgets(widgets, 0, 0, 2);
    widgets.clear();
    widgets.add(btnLoad);
    widgets.add(lblTraceStatus);
    GUIUtils.equalizeWidgets(widgets, 0, 0, 2);
    widgets.clear();
    widgets.add(perspectiveDistortion);
    widgets.add(lensDistortion);
    GUIUtils.equalizeWidgets(widgets, 0, 0, 2);
    widgets.clear();
    widgets.add(loadSave);
    widgets.add(perspectiveDistortion);
    GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
    widgets.clear();
    widgets.add(autoTrace);
    widgets.add(lensDistortion);
    GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
    // Re-pack so the frame fits the adjusted sizes; the correction panels are equalized even when
    // the type level hides them.
    pack();

    // Centers the window on the screen.
    setLocation((width - getWidth()) / 2, (height - getHeight()) / 2);

  }
  
  /**
   * Called by the Observable it is registered with; it recomputes every state the constructor
   * derived from dc, using the same rules.
   */
  public void update(Observable observable, Object arg) {
    btnSave.setEnabled(dc.pointsDefined());
    btnReset.setEnabled(dc.pointsDefined());
    btnPerspective.setEnabled(dc.getImage() != null);
    btnLens.setEnabled(dc.getImage() != null);
    lblTraceStatus.setIcon(dc.getTraceIcon());
    lblTraceStatus.setText("<html>" + dc.getTraceText()[lang] + "</html>");
    btnSetPoints.setEnabled(dc.canSetPoints());
  }

}
