/*
 * Builds a settings window that shows stored preferences in widgets grouped into tabs, and writes
 * the widget values back to the shared Preferences object only when OK is pressed. All of the work
 * happens in the constructor. It creates each widget, preselects it from prefs and wires its
 * listeners, then adds rows to the tabs according to GlobalInfos.getType(). The inner
 * ComboBoxSelector pairs a label with a combobox bound to one preference key: it reads the stored
 * index on creation and, in savePrefs, writes back either the index or a mapped value. Cancel and
 * closing the window both dispose it without saving, while OK stores every tab, calls prefs.save()
 * and then disposes.
 */
package gui.swing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.Preferences;

/**
 *
 * Settings dialog window.
 *
 */

public class SettingsWindow extends JFrame {
    // Number of columns in grid layout:
    private int gridColumns;

    // Number of rows in grid layout:
    private int gridRows;

    // Flag whether widget values are currently changed in code rather than by user's input:
    private boolean brightnessTextLock = false;

    // Map of supported output file formats:
    private Map formats;


    /*
     * Create the settings dialog.
     *
     * @param lang      selected language as index in corresponding arrays in {@link resources.Text}
     * @param prefs     {@link utils.Preferences} object passed to method
     */
    public SettingsWindow(final int lang, final Preferences prefs) {
        // Initialize window settings
        setResizable(false);
        // Closing through the title bar only disposes the window, so it behaves like Cancel and
        // nothing is written to prefs.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(Text.LABEL_PREFS[lang]);
        setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());
        // The screen size is read once here and used after the final pack to center the window.
        final int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
        final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        gridColumns = 1;
        // The extra row is needed because at type 3 or higher the general tab holds six rows:
        // language, image format, default-format checkbox, edit mode, print mode and edge
        // detection. At lower types it holds at most three.
        if (GlobalInfos.getType() >= 3)
            gridRows = 6;
        else
            gridRows = 5;

        // Initialize map of supported file formats:
        formats = GlobalInfos.getFormats();

        // Create content pane:
        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());


        // Tab: general settings
        final Container generalSettings = new Container();
        // Every tab uses this single-column grid, with one FlowLayout container per row, so rows
        // share the height evenly.
        generalSettings.setLayout(new GridLayout(gridRows, gridColumns));

        // -> Language
        final ComboBoxSelector language = new ComboBoxSelector("Cam2Scan.Language", Text.LABEL_LANGUAGE[lang],
                Text.MISC_LANGUAGE_NAME, prefs);

        // -> File format
        final JLabel lblImageFormat = new JLabel(Text.LABEL_FILE_FORMAT[lang]);
        lblImageFormat.setBorder(new EmptyBorder(0, 0, 0, 5));
        lblImageFormat.setHorizontalAlignment(SwingConstants.TRAILING);
        final JComboBox cbxImageFormat = new JComboBox(new String[] {Text.LABEL_ACC_OPENED[lang], Text.LABEL_JPG[lang], Text.LABEL_PNG[lang]});
        final Container imageFormat = new Container();
        imageFormat.setLayout(new FlowLayout(FlowLayout.LEFT));
        imageFormat.add(lblImageFormat);
        imageFormat.add(cbxImageFormat);
        // The stored value is an array with one entry per language. Only the entry for the current
        // language is used, and it is selected only if it equals one of the three localized labels
        // above.
        final String[] preselection = (String[]) prefs.get("Cam2Scan.OutputFileFormat");
        cbxImageFormat.setSelectedItem(preselection[lang]);
        final JLabel lblSaveSpacer = new JLabel(" ");
        // The Boolean preference sets the checkbox's initial state; unboxing it fails if the entry
        // is missing.
        final JCheckBox chkUseAsDefaultFormat = new JCheckBox(Text.LABEL_DONT_ASK[lang], ((Boolean) prefs.get("Cam2Scan.UseDefaultFormat")).booleanValue());
        final Container defaultFormat = new Container();
        defaultFormat.setLayout(new FlowLayout(FlowLayout.LEFT));
        // A blank label fills the label column so that the checkbox starts at the same position as
        // the comboboxes once the labels are equalized further below.
        defaultFormat.add(lblSaveSpacer);
        defaultFormat.add(chkUseAsDefaultFormat);

        // -> Edit image after scanning
        final ComboBoxSelector editMode = new ComboBoxSelector("Cam2Scan.EditMode", Text.LABEL_EDITMODE[lang],
                new String[] {Text.LABEL_ALWAYS_ASK[lang], Text.LABEL_QUICK_EDIT[lang], Text.LABEL_FINE_EDIT[lang]}, prefs);

        // -> Print scaling
        final ComboBoxSelector printMode = new ComboBoxSelector("Cam2Scan.DefaultPrintMode", Text.LABEL_PRINT_OUTPUT[lang],
                new String[] {Text.LABEL_ALWAYS_FIT[lang], Text.LABEL_FIT_WHEN_LARGER[lang], Text.LABEL_KEEP_SIZE[lang]}, prefs);

        // -> edge detection behaviour
        final ComboBoxSelector edgeDetection = new ComboBoxSelector("Cam2Scan.EdgeDetectBehaviour", Text.LABEL_EDGE_DETECTION[lang],
                new String[] {Text.LABEL_ED_DEFAULT[lang], Text.LABEL_ED_WITH_SHIFT[lang]}, prefs);

        // Language and edge detection are always shown. Image format, default format and edit mode
        // appear only at type 3 or higher, and print mode at type 2 or higher.
        generalSettings.add(language);
        if (GlobalInfos.getType() >= 3) {
            generalSettings.add(imageFormat);
            generalSettings.add(defaultFormat);
            generalSettings.add(editMode);
        }
        if (GlobalInfos.getType() >= 2) {
            generalSettings.add(printMode);
        }
        generalSettings.add(edgeDetection);


        // Tab: Straighten settings
        final Container straightenSettings = new Container();
        straightenSettings.setLayout(new GridLayout(gridRows, gridColumns));

        // -> Default Rotation
        final Map rotMap = new HashMap();
        // Each localized label maps to the rotation constant from GlobalInfos, so savePrefs stores
        // that constant instead of the combobox index.
        rotMap.put(Text.LABEL_DONT_ROTATE[lang], new Integer(GlobalInfos.NO_ROTATE));
        rotMap.put(Text.LABEL_ROTATE_LEFT[lang], new Integer(GlobalInfos.ROTATE_LEFT));
        rotMap.put(Text.LABEL_ROTATE_RIGHT[lang], new Integer(GlobalInfos.ROTATE_RIGHT));
        rotMap.put(Text.LABEL_ROTATE_180[lang], new Integer(GlobalInfos.ROTATE_180));
        // The order of this options array is the order shown in the combobox.
        final ComboBoxSelector rotate = new ComboBoxSelector("Cam2Scan.DefaultRotMode", Text.LABEL_ROTATE[lang],
                new String[] {Text.LABEL_DONT_ROTATE[lang], Text.LABEL_ROTATE_LEFT[lang], Text.LABEL_ROTATE_RIGHT[lang], Text.LABEL_ROTATE_180[lang]}, prefs, rotMap);

        // -> Default Mirroring
        final Map mirMap = new HashMap();
        // Works the same way as the rotation map: each localized label maps to the mirroring
        // constant that gets stored.
        mirMap.put(Text.LABEL_DONT_MIRROR[lang], new Integer(GlobalInfos.NO_MIRROR));
        mirMap.put(Text.LABEL_MIRROR_HORIZONTAL[lang], new Integer(GlobalInfos.MIRROR_HORIZONTAL));
        mirMap.put(Text.LABEL_MIRROR_VERTICAL[lang], new Integer(GlobalInfos.MIRROR_VERTICAL));
        mirMap.put(Text.LABEL_MIRROR_HV[lang], new Integer(GlobalInfos.MIRROR_HV));
        final ComboBoxSelector mirror = new ComboBoxSelector("Cam2Scan.DefaultMirMode", Text.LABEL_MIRROR[lang],
                new String[] {Text.LABEL_DONT_MIRROR[lang], Text.LABEL_MIRROR_HORIZONTAL[lang], Text.LABEL_MIRROR_VERTICAL[lang], Text.LABEL_MIRROR_HV[lang]}, prefs, mirMap);

        // -> Default Format
        final JLabel lblFormat = new JLabel(Text.LABEL_DEFAULT_FORMAT[lang]);
        lblFormat.setBorder(new EmptyBorder(0,0,0,5));
        lblFormat.setHorizontalAlignment(SwingConstants.TRAILING);
        // The combobox shows the keys of the formats map, and the OK handler looks the selected
        // key up again in the same map.
        final JComboBox cbxFormat = new JComboBox(formats.keySet().toArray());
        final Container format = new Container();
        format.setLayout(new FlowLayout(FlowLayout.LEFT));
        format.add(lblFormat);
        format.add(cbxFormat);
        // The default format preference is read as an array indexed by language, and the entry for
        // the current language is preselected.
        cbxFormat.setSelectedItem(((String[]) prefs.get("Cam2Scan.DefaultFormat"))[lang]);

        // -> Default paper orientation
        final ComboBoxSelector orientation = new ComboBoxSelector("Cam2Scan.DefaultOrientation", Text.LABEL_ORIENTATION[lang],
                new String[] {Text.LABEL_AUTOMATIC[lang], Text.LABEL_PORTRAIT[lang], Text.LABEL_LANDSCAPE[lang]}, prefs);

        // -> Default measurement resolution
        final JLabel lblResolution = new JLabel(Text.LABEL_RESOLUTION[lang]);
        lblResolution.setBorder(new EmptyBorder(0,0,0,5)); lblResolution.setHorizontalAlignment(SwingConstants.TRAILING);
        // The slider runs from 1 to RES_LEVELS, starts at 5 and snaps to whole ticks, so every
        // value is a valid detail row.
        final JSlider sldResolution = new JSlider(1, GlobalInfos.RES_LEVELS, 5); sldResolution.setMajorTickSpacing(1); sldResolution.setMajorTickSpacing(1); sldResolution.setSnapToTicks(true);
        Dimension dim = new Dimension(1, sldResolution.getPreferredSize().height); // minimal slider width; widened to the combobox width further below
        sldResolution.setPreferredSize(dim); sldResolution.setSize(dim);
        final JLabel lblResDetails = new JLabel("");
        lblResDetails.setBorder(new EmptyBorder(0,0,0,5));
        final Container resolution = new Container();
        resolution.setLayout(new FlowLayout(FlowLayout.LEFT));
        resolution.add(lblResolution);
        resolution.add(sldResolution);
        resolution.add(lblResDetails);
        // A slider value v selects row v - 1 of LABEL_RES_DETAIL; for example, value 1 shows row 0
        // in the current language.
        sldResolution.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int res = sldResolution.getValue();
                lblResDetails.setText(Text.LABEL_RES_DETAIL[res - 1][lang]);
            }
        });
        // The listener is attached first so that changing the value updates the details label.
        sldResolution.setValue(((Integer) prefs.get("Cam2Scan.DefaultResolution")).intValue());
        // This explicit update is needed because setValue fires no change event when the stored
        // value equals the initial 5, which would leave the details label empty.
        lblResDetails.setText(Text.LABEL_RES_DETAIL[sldResolution.getValue() - 1][lang]);

        // The straighten tab always gets these five rows in this order, regardless of type.
        straightenSettings.add(rotate);
        straightenSettings.add(mirror);
        straightenSettings.add(format);
        straightenSettings.add(orientation);
        straightenSettings.add(resolution);


        // Tab: Brightness settings
        final Container brightnessSettings = new Container();
        brightnessSettings.setLayout(new GridLayout(gridRows, gridColumns));

        // -> Equalize background:
        final Container equalize = new Container();
        equalize.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel lblEqualizeSpacer = new JLabel(" ");
        // The background-equalizing checkbox starts from the stored Boolean and is saved on OK
        // even at types where its row is hidden.
        final JCheckBox chkEqualize = new JCheckBox(Text.LABEL_COMPENSATE_UNEQUAL_LIGHTING[lang], ((Boolean) prefs.get("Cam2Scan.Equalize")).booleanValue());
        equalize.add(lblEqualizeSpacer);
        equalize.add(chkEqualize);

        // -> Set levels for darkest and brightest pixel:
        final int levelDark = ((Integer) prefs.get("Cam2Scan.LevelDark")).intValue();
        final int levelBright = ((Integer) prefs.get("Cam2Scan.LevelBright")).intValue();
        final Container dark = new Container();
        dark.setLayout(new FlowLayout());
        final JLabel lblDark = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjDark.png")));
        dark.add(lblDark);
        final JSlider sldDark = new JSlider(-100, 100, levelDark);
        sldDark.setOpaque(true);
        dark.add(sldDark);
        final JLabel lblNormal1 = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjNormal.png")));
        dark.add(lblNormal1);
        dark.add(new JLabel("   "));
        final JTextField txtDark = new JTextField(4);
        // The text field is filled directly because the slider-to-text listener is attached only
        // later.
        txtDark.setText(String.valueOf(levelDark));
        dark.add(txtDark);
        dark.add(new JLabel("%"));
        final Container bright = new Container();
        bright.setLayout(new FlowLayout());
        final JLabel lblNormal2 = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjNormal.png")));
        bright.add(lblNormal2);
        final JSlider sldBright = new JSlider(-100, 100, levelBright);
        sldBright.setOpaque(true);
        bright.add(sldBright);
        final JLabel lblBright = new JLabel(new ImageIcon(ClassLoader.getSystemResource("resources/AdjBright.png")));
        bright.add(lblBright);
        bright.add(new JLabel("   "));
        final JTextField txtBright = new JTextField(4);
        txtBright.setText(String.valueOf(levelBright));
        bright.add(txtBright);
        bright.add(new JLabel("%"));
        // This one listener rewrites both text fields from both sliders. It is skipped while
        // brightnessTextLock is set, meaning while a slider is being moved from typed text. That
        // keeps input such as "12.7" from being replaced by "12" while the user is still typing.
        final ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!brightnessTextLock) {
                    txtDark.setText(String.valueOf(sldDark.getValue()));
                    txtBright.setText(String.valueOf(sldBright.getValue()));
                }
            }
        };
        // The same listener serves both sliders, so moving either slider refreshes both fields.
        sldDark.addChangeListener(cl); sldBright.addChangeListener(cl);
        // A caret event fires on every edit and every caret move, so the slider follows the text
        // as it is typed.
        txtDark.addCaretListener(new CaretListener() {
            public void caretUpdate(final CaretEvent event) {
                try {
                    // The cast truncates toward zero, so "-3,5" becomes -3.5 and then -3. Empty
                    // text or a lone "-" throws and is ignored below, which leaves the slider
                    // unchanged.
                    int dark = (int) Float.parseFloat(txtDark.getText().replaceAll(",", ".")); // accept , and . as decimal separator
                    dark = Math.max(-100, Math.min(dark, 100)); // correct value if too big or small
                    // The lock is raised only around setValue, so the slider's listener leaves the
                    // typed text alone. As a result, "250" moves the slider to 100 but stays "250"
                    // in the field; on OK only the slider value is saved.
                    brightnessTextLock = true; sldDark.setValue(dark); brightnessTextLock = false;
                } catch (NumberFormatException nfe) { }
            }
        });
        txtBright.addCaretListener(new CaretListener() {
            public void caretUpdate(final CaretEvent event) {
                try {
                    // Uses the same parsing, truncation and clamping as the dark-level field:
                    // "1e2" parses to 100 and "-400" clamps to -100.
                    int bright = (int) Float.parseFloat(txtBright.getText().replaceAll(",", ".")); // accept , and . as decimal separator
                    bright = Math.max(-100, Math.min(bright, 100)); // correct value if too big or small
                    // The same lock protects the bright field from being rewritten while it is
                    // edited.
                    brightnessTextLock = true; sldBright.setValue(bright); brightnessTextLock = false;
                } catch (NumberFormatException nfe) { }
            }
        });

        // -> Do color correction
        final Container color = new Container();
        color.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel lblColorSpacer = new JLabel(" ");
        final JCheckBox chkColorCorrection = new JCheckBox(Text.LABEL_COLOR_CORRECTION[lang], ((Boolean) prefs.get("Cam2Scan.ColorCorrection")).booleanValue());
        color.add(lblColorSpacer);
        color.add(chkColorCorrection);

        // The equalize row needs type above 3 and the level rows need type above 2, while color
        // correction is always shown. Hidden rows are still saved on OK with the values read from
        // prefs.
        if (GlobalInfos.getType() > 3)
            brightnessSettings.add(equalize);
        if (GlobalInfos.getType() > 2) {
            brightnessSettings.add(dark);
            brightnessSettings.add(bright);
        }
        brightnessSettings.add(color);


        // Tab: Multiple Images settings
        final Container multiSettings = new Container();
        multiSettings.setLayout(new GridLayout(gridRows, gridColumns));

        // -> Output directory
        final Container outDir1 = new Container();
        outDir1.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel lblOutDir = new JLabel(Text.LABEL_OUTPUT_FOLDER[lang]);
        lblOutDir.setBorder(new EmptyBorder(0, 0, 0, 5));
        lblOutDir.setHorizontalAlignment(SwingConstants.TRAILING);
        // When this checkbox is selected the output-folder field and the browse button are
        // disabled, and the folder is not saved on OK.
        final JCheckBox chkLikeInputDir = new JCheckBox(Text.LABEL_SAME_AS_SOURCE_FILES[lang], ((Boolean) prefs.get("Cam2Scan.OutDirSameAsSource")).booleanValue());
        outDir1.add(lblOutDir);
        outDir1.add(chkLikeInputDir);
        final Container outDir2 = new Container();
        outDir2.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel lblDirSpacer = new JLabel(" ");
        final JTextField txtOutDir = new JTextField(18);
        // The output directory preference is read as a String; a null entry leaves the field
        // empty.
        txtOutDir.setText((String) prefs.get("Cam2Scan.OutputDirectory"));
        final JButton btnDir = new JButton(Text.LABEL_BROWSE[lang]);
        outDir2.add(lblDirSpacer);
        outDir2.add(txtOutDir);
        outDir2.add(btnDir);

        // -> Labelling of output files
        final Container labelFiles1 = new Container();
        labelFiles1.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel lblFileLabel = new JLabel(Text.LABEL_LABEL[lang]);
        lblFileLabel.setBorder(new EmptyBorder(0, 0, 0, 5));
        lblFileLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        final JCheckBox chkLabelFiles = new JCheckBox(Text.LABEL_LABEL_FILES[lang], ((Boolean) prefs.get("Cam2Scan.LabelOutputFiles")).booleanValue());
        labelFiles1.add(lblFileLabel);
        labelFiles1.add(chkLabelFiles);
        final Container labelFiles2 = new Container();
        labelFiles2.setLayout(new FlowLayout(FlowLayout.LEFT));
        final JLabel lblText = new JLabel(Text.LABEL_TEXT[lang]);
        lblText.setBorder(new EmptyBorder(0, 0, 0, 5));
        lblText.setHorizontalAlignment(SwingConstants.TRAILING);
        final JTextField txtFileLabel = new JTextField(10);
        txtFileLabel.setText((String) prefs.get("Cam2Scan.FileLabel"));
        // The preview joins LABEL_EG, LABEL_MYIMAGE1, the current label text and ".jpg"; the caret
        // listener below rebuilds it the same way.
        final JLabel lblFileLabelExample = new JLabel("(" + Text.LABEL_EG[lang] + " " + Text.LABEL_MYIMAGE1[lang] + txtFileLabel.getText() + ".jpg)");
        labelFiles2.add(lblText);
        labelFiles2.add(txtFileLabel);
        labelFiles2.add(lblFileLabelExample);

        // Actions:
        txtOutDir.setEnabled(!chkLikeInputDir.isSelected());
        btnDir.setEnabled(!chkLikeInputDir.isSelected());
        txtFileLabel.setEnabled(chkLabelFiles.isSelected());
        lblFileLabelExample.setEnabled(chkLabelFiles.isSelected());
        chkLikeInputDir.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                txtOutDir.setEnabled(!chkLikeInputDir.isSelected());
                btnDir.setEnabled(!chkLikeInputDir.isSelected());
            }
        });
        chkLabelFiles.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                txtFileLabel.setEnabled(chkLabelFiles.isSelected());
                lblFileLabelExample.setEnabled(chkLabelFiles.isSelected());
            }
        });
        btnDir.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                final JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(Text.LABEL_OUTPUT_FOLDER[lang]);
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // The chooser is modal over this window, with its approve button labeled
                // LABEL_SELECT.
                final int result = fc.showDialog(SettingsWindow.this, Text.LABEL_SELECT[lang]);
                if (result == JFileChooser.APPROVE_OPTION) {
                    File selected = fc.getSelectedFile();
                    // If the chosen path is not an existing directory, its parent directory goes
                    // into the field instead.
                    if (!selected.isDirectory())
                        selected = selected.getParentFile();
                    txtOutDir.setText(selected.toString());
                }
            }
        });
        // Rebuilds the example after every edit, so typing "_scan" shows LABEL_MYIMAGE1 followed
        // by "_scan.jpg".
        txtFileLabel.addCaretListener(new CaretListener() {
            public void caretUpdate(final CaretEvent event) {
                lblFileLabelExample.setText("(" + Text.LABEL_EG[lang] + " " + Text.LABEL_MYIMAGE1[lang] + txtFileLabel.getText() + ".jpg)");
            }
        });

        // The multiple-images tab has four rows, which fit the five or six grid rows.
        multiSettings.add(outDir1);
        multiSettings.add(outDir2);
        multiSettings.add(labelFiles1);
        multiSettings.add(labelFiles2);


        // Tabbed presentation of settings
        final JTabbedPane tabPane = new JTabbedPane();
        tabPane.addTab(Text.LABEL_GENERAL[lang], null, generalSettings, Text.LABEL_TOOLTIP_GENERAL[lang]);
        tabPane.addTab(Text.LABEL_STRAIGHTEN[lang], null, straightenSettings, Text.LABEL_TOOLTIP_STRAIGHTEN[lang]);
        tabPane.addTab(Text.LABEL_BRIGHTNESS[lang], null, brightnessSettings, Text.LABEL_TOOLTIP_BRIGHTNESS[lang]);
        // This tab is added only at type 3 or higher; below that its widgets still exist and are
        // saved on OK.
        if (GlobalInfos.getType() >= 3) {
            tabPane.addTab(Text.LABEL_MULTIPLE_IMAGES[lang], null, multiSettings, Text.LABEL_TOOLTIP_MULTIPLE_IMAGES[lang]);
        }
        contentPane.add(tabPane, BorderLayout.CENTER);

        // OK and Cancel button
        final Container buttons = new Container();
        buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        final JButton btnOK = new JButton(Text.LABEL_OK[lang]);
        final JButton btnCancel = new JButton(Text.LABEL_CANCEL[lang]);
        buttons.add(btnOK);
        buttons.add(btnCancel);
        // Pressing Enter anywhere in the window triggers OK.
        getRootPane().setDefaultButton(btnOK);
        contentPane.add(buttons, BorderLayout.SOUTH);

        // This first pack lays out the window, giving the widgets real sizes before they are
        // equalized.
        pack();

        // Make all labels the same width:
        final ArrayList widgets = new ArrayList();
        widgets.add(language.getLabel());
        widgets.add(lblImageFormat);
        widgets.add(lblSaveSpacer);
        widgets.add(editMode.getLabel());
        widgets.add(printMode.getLabel());
        widgets.add(edgeDetection.getLabel());
        widgets.add(rotate.getLabel());
        widgets.add(mirror.getLabel());
        widgets.add(lblFormat);
        widgets.add(orientation.getLabel());
        widgets.add(lblResolution);
        widgets.add(lblEqualizeSpacer);
        widgets.add(lblColorSpacer);
        widgets.add(lblOutDir);
        widgets.add(lblDirSpacer);
        widgets.add(lblFileLabel);
        widgets.add(lblText);
        GUIUtils.equalizeWidgets(widgets, 0, 0, 1);

        // Match resolution slider to orientation combobox, and make both buttons the same size:
        widgets.clear();
        widgets.add(orientation.getComboBox());
        widgets.add(sldResolution);
        // The slider was given a preferred width of 1 above so that this call can widen it to the
        // orientation combobox.
        GUIUtils.equalizeWidgets(widgets, 0, 0, 1);
        widgets.clear();
        widgets.add(btnOK);
        widgets.add(btnCancel);
        GUIUtils.equalizeWidgets(widgets, 0, 0, 1);

        // Resize and center window:
        pack();
        // Centers the packed window; for example, a 1920-pixel-wide screen and a 500-pixel-wide
        // window give x = 710.
        setLocation((screenWidth - getWidth()) / 2, (screenHeight - getHeight()) / 2);

        // Set actions for OK and Cancel button:
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // General settings
                boolean langChanged = language.settingChanged();
                language.savePrefs();
                // The localized selection is matched against each format label, and the whole
                // per-language array is stored, matching how the constructor reads this entry
                // back.
                if (cbxImageFormat.getSelectedItem().equals(Text.LABEL_ACC_OPENED[lang]))
                    prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_ACC_OPENED);
                else if (cbxImageFormat.getSelectedItem().equals(Text.LABEL_PNG[lang]))
                    prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_PNG);
                else if (cbxImageFormat.getSelectedItem().equals(Text.LABEL_JPG[lang]))
                    prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_JPG);
                // The checkbox state is stored as a Boolean, the type the constructor unboxes.
                prefs.put("Cam2Scan.UseDefaultFormat", new Boolean(chkUseAsDefaultFormat.isSelected()));
                editMode.savePrefs();
                printMode.savePrefs();
                edgeDetection.savePrefs();
                prefs.remove("Cam2Scan.OutputFileFormat");
                // Straighten settings
                rotate.savePrefs();
                mirror.savePrefs();
                // Element 3 of the selected key's array in formats is stored. The constructor
                // reads this preference back as a String[] indexed by language.
                Object newFormat = ((Object[]) formats.get(cbxFormat.getSelectedItem()))[3];
                prefs.put("Cam2Scan.DefaultFormat", (Serializable) newFormat);
                orientation.savePrefs();
                // The slider value is in 1..RES_LEVELS, the range the details lookup relies on.
                prefs.put("Cam2Scan.DefaultResolution", new Integer(sldResolution.getValue()));
                // Brightness settings
                prefs.put("Cam2Scan.Equalize", new Boolean(chkEqualize.isSelected()));
                prefs.put("Cam2Scan.LevelDark", new Integer(sldDark.getValue()));
                prefs.put("Cam2Scan.LevelBright", new Integer(sldBright.getValue()));
                prefs.put("Cam2Scan.ColorCorrection", new Boolean(chkColorCorrection.isSelected()));
                // Multiple images settings
                prefs.put("Cam2Scan.OutDirSameAsSource", new Boolean(chkLikeInputDir.isSelected()));
                // The directory is written only when the field is in use; otherwise the previously
                // stored directory stays unchanged.
                if (!chkLikeInputDir.isSelected())
                    prefs.put("Cam2Scan.OutputDirectory", txtOutDir.getText());
                prefs.put("Cam2Scan.LabelOutputFiles", new Boolean(chkLabelFiles.isSelected()));
                // The label text is written only when labelling is enabled, so a disabled field
                // never overwrites the stored label.
                if (chkLabelFiles.isSelected())
                    prefs.put("Cam2Scan.FileLabel", txtFileLabel.getText());

                // Save settings:
                prefs.save();

                // Inform user that changing language works only on restart:
                if (langChanged) {
                    // The notice is modal with no parent, so the settings window is disposed only
                    // after the user closes it.
                    JOptionPane.showMessageDialog(null, Text.MESSAGE_LANGUAGE_RESTART[lang], Text.LABEL_NOTICE[lang], JOptionPane.INFORMATION_MESSAGE);
                }
                // Close window:
                dispose();
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                dispose();
            }
        });
    }




    /*
     * Class encapsulating a label and a combobox for selecting one of a list of options.
     */
    private class ComboBoxSelector extends Container {
        // Associated label:
        private JLabel lblItem;

        // Associated combobox:
        private JComboBox cbxItem;

        // Name of the associated preferences entry:
        private String prefKey;

        // Associated preferences object:
        private Preferences prefs;

        // Map from text in the combobox to the value of the associated setting (default: null, selected index = setting):
        private Map prefMap = null;

        /*
         * Constructor.
         * @param prefKey       name of the preferences entry that is associated to this setting
         * @param labelText     text to be displayed next to the combobox
         * @param options       array of Objects to be displayed in the combobox
         * @param prefs         associated preferences instance
         */
        public ComboBoxSelector(final String prefKey, final String labelText, final Object[] options, final Preferences prefs) {
            // A null map puts the selector in index mode, where the combobox index itself is the
            // stored value.
            this(prefKey, labelText, options, prefs, null);
        }

        /*
         * Constructor.
         * @param prefKey       name of the preferences entry that is associated to this setting
         * @param labelText     text to be displayed next to the combobox
         * @param options       array of Objects to be displayed in the combobox
         * @param prefs         associated preferences instance
         * @param prefMap       Map from text shown in the combobox selection to corresponding Preferences entries. If null (= default), the index of the combobox selection is used as the preferences entry.
         */
        public ComboBoxSelector(final String prefKey, final String labelText, final Object[] options, final Preferences prefs, final Map prefMap) {
            // The preferences object is shared with the enclosing window, so savePrefs writes into
            // the same store that the OK handler saves.
            this.prefs = prefs;
            this.prefKey = prefKey;
            this.prefMap = prefMap;

            lblItem = new JLabel(labelText); lblItem.setBorder(new EmptyBorder(0, 0, 0, 5)); lblItem.setHorizontalAlignment(SwingConstants.TRAILING);
            // Options appear in array order, and their positions are the indices used in index
            // mode.
            cbxItem = new JComboBox(options);
            setLayout(new FlowLayout(FlowLayout.LEFT));
            add(lblItem); add(cbxItem);
            // The stored Integer is used directly as the selected index, even when a prefMap is
            // given. It must lie between -1 and the option count minus one, otherwise
            // setSelectedIndex throws IllegalArgumentException; -1 clears the selection.
            cbxItem.setSelectedIndex(((Integer) prefs.get(prefKey)).intValue());
        }

        /*
         * Update preferences entry to value in combobox.
         */
        public void savePrefs() {
            // In index mode the selection index is stored; otherwise the map value for the
            // selected text is stored, so choosing the rotate-left label stores
            // GlobalInfos.ROTATE_LEFT.
            if (prefMap == null)
                prefs.put(prefKey, new Integer(cbxItem.getSelectedIndex()));
            else
                prefs.put(prefKey, (Serializable) prefMap.get(cbxItem.getSelectedItem()));
        }

        /*
         * Check whether current selection in combobox is different from preferences entry.
         */
        public boolean settingChanged() {
            // The selected index is autoboxed before comparing; for example, a stored 0 with the
            // third option selected gives true. In map mode the stored Integer is compared with
            // the mapped value instead.
            if (prefMap == null)
                return !((Integer) prefs.get(prefKey)).equals(cbxItem.getSelectedIndex());
            else
                 return !((Integer) prefs.get(prefKey)).equals(prefMap.get(cbxItem.getSelectedItem()));
        }

        /*
         * Get associated label
         */
        public JLabel getLabel() {
            // The enclosing window collects this label so that all label columns get the same
            // width.
            return lblItem;
        }

        /*
         * Get associated combobox
         */
        public JComboBox getComboBox() {
            // The enclosing window uses this combobox to size the resolution slider to the same
            // width.
            return cbxItem;
        }
    }
}
