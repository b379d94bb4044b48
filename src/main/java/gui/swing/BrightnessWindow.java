/*
 * Dialog that sets brightness options for the image held by an EditorDialogCore: equalizing, dark
 * and bright sliders from -100 to 100 with matching text fields, and color correction. Sliders and
 * text fields mirror each other, and textLock stops the echo back to the field being typed in.
 * Every change redraws an open preview, whose generator reads the current controls. Opening the
 * window restores the control values through dc and closing it saves them; OK writes them into
 * dc's brightness settings and runs doBrightness on a background thread behind a progress window.
 */
package gui.swing;

import app.IPreviewGenerator;
import app.Utils;

import data.ProgressProperties;

import gui.generic.EditorDialogCore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import resources.GlobalInfos;
import resources.Text;

public class BrightnessWindow extends JFrame {

    private JLabel lblDark, lblNormal1, lblNormal2, lblBright;
    private JCheckBox chkEqualize;
    private JCheckBox chkColor;
    private JSlider sldDark, sldBright;
    private JTextField txtDark, txtBright;
    private JButton btnOK, btnPreview;

    private PreviewWindow previewWindow = null;
    
    /**
     * Set while a text field drives its slider, so the slider's change event does not rewrite that
     * text field.
     */
    private boolean textLock = false;
    
    private EditorDialogCore dc = null;

    public BrightnessWindow(final int lang, final EditorDialogCore dc, final EditWindow ew) {

        this.addWindowListener(new WindowListener() {
            public void windowOpened(WindowEvent e) {
                // Saved values override the ones the constructor took from getBrightnessSettings;
                // the array order is equalize, dark, bright, color, matching windowClosed. A null
                // entry leaves its control unchanged. Slider changes here fire the change
                // listener, so the text fields follow.
                Object[] settings = dc.getBrightnessWindowSettings();
                if (settings != null) {
                    if (settings[0] != null) chkEqualize.setSelected((Boolean)settings[0]);
                    if (settings[1] != null) sldDark.setValue((Integer)settings[1]);
                    if (settings[2] != null) sldBright.setValue((Integer)settings[2]);
                    if (settings[3] != null) chkColor.setSelected((Boolean)settings[3]);
                }
            }
            public void windowClosing(WindowEvent e) {}
            public void windowClosed(WindowEvent e) {
                // Runs after any dispose, whether from OK, Cancel or the title bar close, so the
                // values are saved however the window ends; an open preview closes with it.
                dc.setBrightnessWindowSettings(new Object[] {new Boolean(chkEqualize.isSelected()),new Integer(sldDark.getValue()),new Integer(sldBright.getValue()),new Boolean(chkColor.isSelected())});
                if (previewWindow != null) previewWindow.dispose();
            }
            public void windowIconified(WindowEvent e) {}
            public void windowDeiconified(WindowEvent e) {}
            public void windowActivated(WindowEvent e) {}
            public void windowDeactivated(WindowEvent e) {}
        });
        
        this.dc = dc;

        this.setResizable(false);

        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.setTitle(Text.LABEL_BRIGHTNESS[lang]);

        ImageIcon icon = new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png"));
        this.setIconImage(icon.getImage());

        // Full screen size, used only to place this window after the final pack.
        int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        

        /* GUI Code */

        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());

        JLabel lblLighting = new JLabel(Text.LABEL_LIGHTING[lang]);
        lblLighting.setBorder(new EmptyBorder(10, 20, 10, 10));
        // Shown only when getType() is above 3, the same test that shows chkEqualize.
        if (GlobalInfos.getType() > 3) contentPane.add(lblLighting, BorderLayout.NORTH);

        Container pEqualize = new Container();
        pEqualize.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));

        chkEqualize = new JCheckBox(Text.LABEL_COMPENSATE_UNEQUAL_LIGHTING[lang]);
        chkEqualize.setBorder(new EmptyBorder(10, 20, 10, 0));
        chkEqualize.setSelected(dc.getBrightnessSettings().equalize);
        pEqualize.add(chkEqualize);
        
        int manDark = dc.getBrightnessSettings().manDark;
        int manBright = dc.getBrightnessSettings().manBright;
        
        Container brDiv = new Container();
        brDiv.setLayout(new GridLayout(3,1));

        JLabel lblAdditional = new JLabel(Text.LABEL_ADDITIONAL_SETTINGS[lang]);
        lblAdditional.setBorder(new EmptyBorder(10, 20, 10, 10));
        brDiv.add(lblAdditional);
        
        Container pDark = new Container();
        pDark.setLayout(new FlowLayout());

        lblDark = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjDark.png")));
        pDark.add(lblDark);

        // Range -100 to 100; a manDark outside it makes the JSlider constructor throw
        // IllegalArgumentException.
        sldDark = new JSlider(-100, 100, manDark);
        sldDark.setOpaque(true);
        pDark.add(sldDark);

        lblNormal1 = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjNormal.png")));
        pDark.add(lblNormal1);
        pDark.add(new JLabel("   "));

        txtDark = new JTextField(4);
        txtDark.setText(String.valueOf(manDark));
        pDark.add(txtDark);

        pDark.add(new JLabel("%"));
        
        brDiv.add(pDark);
        
        Container pBright = new Container();
        pBright.setLayout(new FlowLayout());
        
        lblNormal2 = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjNormal.png")));
        pBright.add(lblNormal2);

        sldBright = new JSlider(-100, 100, manBright);
        sldBright.setOpaque(true);
        pBright.add(sldBright);

        lblBright = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjBright.png")));
        pBright.add(lblBright);
        pBright.add(new JLabel("   "));

        txtBright = new JTextField(4);
        txtBright.setText(String.valueOf(manBright));
        pBright.add(txtBright);

        pBright.add(new JLabel("%"));
        
        brDiv.add(pBright);
        

        Container pColor = new Container();
        pColor.setLayout(new FlowLayout(FlowLayout.LEFT,10,0));
        
        chkColor = new JCheckBox(Text.LABEL_COLOR_CORRECTION[lang]);
        chkColor.setBorder(new EmptyBorder(20, 10, 10, 0));
        chkColor.setSelected(dc.getBrightnessSettings().colorCorrection);
        pColor.add(chkColor);
        
        lblDark.setEnabled(true);
        lblNormal1.setEnabled(true);
        lblNormal2.setEnabled(true);
        lblBright.setEnabled(true);
        sldDark.setEnabled(true);
        sldBright.setEnabled(true);
        
        // Shared by both sliders and both checkboxes, so any control change refreshes an open
        // preview.
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Skipped while textLock is set, so typing 150 moves the slider to 100 but leaves
                // the typed text as it is.
                if (!textLock) {
                    txtDark.setText(String.valueOf(sldDark.getValue()));
                    txtBright.setText(String.valueOf(sldBright.getValue()));
                }
                if (previewWindow != null) {
                    // Aspect is width over height, so a 1600 by 1200 image gives 1.333.
                    previewWindow.redraw((float)dc.getImage().getWidth()/dc.getImage().getHeight());
                }
            }
        };
        
        chkEqualize.addChangeListener(cl);
        sldDark.addChangeListener(cl);
        sldBright.addChangeListener(cl);
        chkColor.addChangeListener(cl);
        
        txtDark.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                int dark;
                try {
                    // Accepts a comma as the decimal mark and truncates toward zero: 12,5 becomes
                    // 12 and -7.9 becomes -7. Text that does not parse, such as an empty field or
                    // a lone minus, leaves the slider where it is.
                    dark = (int)Float.parseFloat(txtDark.getText().replaceAll(",","."));
                    // Clamped to the slider's range, so 250 sets 100.
                    dark = Math.max(-100,Math.min(dark,100));
                    textLock = true;
                    sldDark.setValue(dark);
                    textLock = false;
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
        });
        
        txtBright.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent ce) {
                int bright;
                try {
                    // Same parsing and clamping as for txtDark.
                    bright = (int)Float.parseFloat(txtBright.getText().replaceAll(",","."));
                    bright = Math.max(-100,Math.min(bright,100));
                    textLock = true;
                    sldBright.setValue(bright);
                    textLock = false;
                } catch (NumberFormatException e) {
                    //ignore
                }
            }
        });

        Container controls = new Container();
        controls.setLayout(new BorderLayout());
        // Adding chkEqualize here takes it out of pEqualize, as a Swing component has one parent. pEqualize itself
        // is never added. When hidden, the box's state still feeds getEqualize.
        if (GlobalInfos.getType() > 3) controls.add(chkEqualize, BorderLayout.NORTH);
        // When brDiv is hidden the sliders keep their starting values, and these still reach
        // doBrightness and the preview.
        if (GlobalInfos.getType() > 2) controls.add(brDiv, BorderLayout.CENTER);
        controls.add(pColor, BorderLayout.SOUTH);
        contentPane.add(controls, BorderLayout.CENTER);

        Container buttons = new Container();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        btnOK = new JButton(Text.LABEL_OK[lang]);
        JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
        btnPreview = new JButton(Text.LABEL_PREVIEW[lang]);

        buttons.add(btnOK);
        buttons.add(btnCancel);
        buttons.add(btnPreview);
        // Pressing Enter in the window activates OK.
        this.getRootPane().setDefaultButton(btnOK);

        checkOK();

        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Progress with indication and cancelling; the progress window observes it as the
                // root.
                final ProgressProperties props = new ProgressProperties(true,true);
                final JFrame fw = new ProgressWindow(lang, Text.MESSAGE_PROCESS_IMAGE[lang],props);
                ew.setForegroundWindow(fw);
                // Disposing fires windowClosed, which saves the control values and closes the
                // preview.
                BrightnessWindow.this.dispose();
                props.addObserver((ProgressWindow)fw);
                fw.setVisible(true);
                checkOK();
                // Processing runs off the Swing event thread, which stays free to repaint the
                // progress window while doBrightness works.
                Thread t = new Thread() {
                    public void run() {
                        // The control values reach doBrightness only through dc's brightness
                        // settings, so they are written first.
                        dc.getBrightnessSettings().equalize = getEqualize();
                        dc.getBrightnessSettings().manDark = getManDark();
                        dc.getBrightnessSettings().manBright = getManBright();
                        dc.getBrightnessSettings().colorCorrection = getColorCorrection();
                        dc.doBrightness(props);
                        // GlobalInfos.incNumUpTo is called only when the run was not cancelled.
                        if (!props.isCancelled()) GlobalInfos.incNumUpTo(30,1);
                        fw.dispose();
                        // Clears the foreground window set before processing, whether or not the
                        // run was cancelled.
                        ew.setForegroundWindow(null);
                    }
                };
                t.start();
            }
        });

        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                BrightnessWindow.this.dispose();
            }
        });

        btnPreview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
        
                // The preview targets a third of the screen in each direction, shaped to the image
                // aspect by Utils.getSize; size[0] is used as the width and size[1] as the height.
                int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width/3;
                int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height/3;

                float imageAspect = (float)dc.getImage().getWidth()/dc.getImage().getHeight();

                int[] size = Utils.getSize(screenWidth, screenHeight, imageAspect);
                int pwWidth = size[0];
                int pwHeight = size[1];

                // Created once and reused while open; the generator reads the current control
                // values on every call, so a redraw shows the latest settings. It opens at this
                // window's right edge, with the same top.
                if (previewWindow == null) previewWindow = new PreviewWindow(lang,new IPreviewGenerator() {
                                public Image getPreviewImage(int imageWidth, int imageHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY) {
                                    return dc.getBrightnessPreviewImage(imageWidth, imageHeight, viewportWidth, viewportHeight, viewportX, viewportY, getEqualize(), getManDark(), getManBright(), getColorCorrection());
                                }
                },imageAspect, pwWidth, pwHeight, BrightnessWindow.this.getX() + BrightnessWindow.this.getWidth(), BrightnessWindow.this.getY());

                previewWindow.addWindowListener(new WindowListener() {
                    public void windowOpened(WindowEvent e) {}
                    public void windowClosing(WindowEvent e) {}
                    public void windowClosed(WindowEvent e) {
                        // Cleared so the next Preview click builds a new window and change events
                        // stop redrawing a closed one.
                        previewWindow = null;
                    }
                    public void windowIconified(WindowEvent e) {}
                    public void windowDeiconified(WindowEvent e) {}
                    public void windowActivated(WindowEvent e) {}
                    public void windowDeactivated(WindowEvent e) {}
                });

                previewWindow.setVisible(true);
            }
        });
        contentPane.add(buttons, BorderLayout.SOUTH);

        // The first pack gives each button its natural size; all three are then widened to the
        // widest, so 60, 80 and 90 pixels all become 90, and the second pack lays them out at that
        // width.
        this.pack();

        int maxWidth = Math.max(btnOK.getWidth(), Math.max(btnCancel.getWidth(),btnPreview.getWidth()));
        Dimension dimOK = new Dimension(maxWidth,btnOK.getHeight());
        Dimension dimCancel = new Dimension(maxWidth,btnCancel.getHeight());
        Dimension dimPreview = new Dimension(maxWidth,btnPreview.getHeight());
        btnOK.setSize(dimOK);
        btnCancel.setSize(dimCancel);
        btnPreview.setSize(dimPreview);
        btnOK.setPreferredSize(dimOK);
        btnCancel.setPreferredSize(dimCancel);
        btnPreview.setPreferredSize(dimPreview);
        
        this.pack();

        // Centered vertically; dividing the spare width by 2.2 instead of 2 places the window left
        // of center, so a 400 pixel window on a 1920 pixel screen lands at x 690 rather than 760.
        this.setLocation((int) ((screenWidth - this.getWidth()) / 2.2), (screenHeight - this.getHeight()) / 2);

    }

    /**
     * These getters feed both the preview generator and the OK thread, reading the controls live.
     */
    public boolean getEqualize() {
        return chkEqualize.isSelected();
    }

    public int getManDark() {
        return sldDark.getValue();
    }

    public int getManBright() {
        return sldBright.getValue();
    }
    
    public boolean getColorCorrection() {
        return chkColor.isSelected();
    }

    private void checkOK() {
        
        // Redraws an open preview with the same aspect as the change listener, then enables OK and
        // Preview unconditionally.
        if (previewWindow != null) previewWindow.redraw((float)dc.getImage().getWidth()/dc.getImage().getHeight());
        btnOK.setEnabled(true);
        btnPreview.setEnabled(true);
    }

}
