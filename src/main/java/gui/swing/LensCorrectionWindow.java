/*
 * Shows a small window whose slider, from -100 to 100, previews lens distortion correction through
 * the shared EditorDialogCore as it moves. Apply commits the previewed grid with applyLensGrid,
 * while Cancel and the window's close control withdraw it with setLensGrid(0, false). Default
 * Values only moves the slider back to zero. The constructor builds, shows and starts the preview
 * itself, so creating the window is enough to open it.
 */
package gui.swing;

import gui.generic.EditorDialogCore;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import resources.Text;

import utils.GUIUtils;

/**
 * Wizard-like window for a user to set lens distortion correction.
 */
public class LensCorrectionWindow extends JFrame {
  
  private EditorDialogCore dc;
  
  
  public LensCorrectionWindow(int lang, EditorDialogCore dc) {
    
    this.dc = dc;
    setResizable(false);
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setTitle(Text.LABEL_LENS_DISTORTION[lang]);
    setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());

    // Detect screen size.
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

    // Lens distortion settings section.
    JPanel setting = new JPanel();
    setting.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
    setting.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/LensPincushion.png"))));
    // Zero is the neutral start; the pincushion image sits at the -100 end and the barrel image at
    // the +100 end.
    final JSlider sldDistort = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
    setting.add(sldDistort);
    setting.add(new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/LensBarrel.png"))));

    // Button line.
    JPanel buttons = new JPanel();
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
    JButton btnOK = new JButton(Text.LABEL_APPLY[lang]);
    buttons.add(btnOK);
    JButton btnReset = new JButton(Text.LABEL_DEFAULT_VALUES[lang]);
    buttons.add(btnReset);
    final JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
    buttons.add(btnCancel);
    // Pressing Enter in the window runs Apply, committing whatever is being previewed.
    getRootPane().setDefaultButton(btnOK);
    
    // Listeners.
    btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        LensCorrectionWindow.this.dc.applyLensGrid();
        dispose();
      }      
    });
    btnReset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Moving the slider fires its change listener, so the preview is redrawn at 0 as well; if
        // the slider already sits at 0, no change event follows and nothing is sent.
        sldDistort.setValue(0);
      }      
    });
    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        LensCorrectionWindow.this.dc.setLensGrid(0, false); // Make sure to undo lens grid.
        dispose();
      }      
    });
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        // The close control withdraws the preview as Cancel does; the window then disposes itself.
        LensCorrectionWindow.this.dc.setLensGrid(0, false);
      }
    });
    sldDistort.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event){
        // Every slider movement, including each step of a drag, resends the current value with the
        // preview flag on; dragging to 35 sends setLensGrid(35, true).
        LensCorrectionWindow.this.dc.setLensGrid(sldDistort.getValue(), true);
      }      
    });
    
    // Final layout.
    JPanel panel = new JPanel();
    panel.setBorder(new EmptyBorder(0, 10, 0, 10));
    panel.setLayout(new BorderLayout());
    JLabel message = new JLabel(Text.LABEL_ADJUST_LENS[lang], SwingConstants.CENTER);
    message.setBorder(new EmptyBorder(10, 10, 10, 10));
    panel.add(message, BorderLayout.NORTH);
    panel.add(setting, BorderLayout.CENTER);
    panel.add(buttons, BorderLayout.SOUTH);
    getContentPane().add(panel);

    // Final pack and position.
    pack();
    List widgets = new ArrayList();
    widgets.add(btnOK);
    widgets.add(btnReset);
    widgets.add(btnCancel);
    GUIUtils.equalizeWidgets(widgets);
    // The first pack gives the buttons natural sizes for equalizeWidgets to work from; this second
    // pack refits the frame to the sizes it leaves.
    pack();
    setLocation((screenWidth - getWidth()) / 100, (screenHeight - getHeight()) / 2);

    setVisible(true);
    // The first preview is sent only once the window is visible; with the slider at its start
    // value this call is setLensGrid(0, true).
    dc.setLensGrid(sldDistort.getValue(), true);
    
  }

}
