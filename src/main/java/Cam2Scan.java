import app.ApplicationCore;

import gui.generic.EditorDialogCore;
import gui.swing.EditWindow;
import gui.swing.OverviewWindow;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import resources.GlobalInfos;
import resources.Text;

import utils.FileUtils;
import utils.GUIUtils;
import utils.Preferences;

/**
 * Main class of Cam2Scan.
 * 
 */
public class Cam2Scan {

    /**
     * Number of languages known by the program.
     */
    private final static int numOfLanguages= 2;

    /**
     * List of image file names which are given as command line parameters.
     */
    private static List loadFiles= new ArrayList();

    /**
     * MRJ version; only set when running on Mac OS.
     */
    private static String mrj= System.getProperty("mrj.version");

    /**
     * Program entry point.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        ApplicationCore appCore;
        EditorDialogCore edc;
        EditWindow ew;
        OverviewWindow ow;
        Preferences prefs;
        File f;
        int i;
        int lang= -1;
        String installInfo= "";

        // Store command line arguments.
        checkArgs(args);

        // Load host specific look-and-feel.
        setLookAndFeel();

        // Tell Mac OS to use system menu instead of Java menu.
        if (mrj != null) {
            System.setProperty("apple.laf.useScreenMenuBar", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Show program splash.
        GUIUtils.showSplashScreen(ClassLoader.getSystemResource("resources/Cam2Scan.png"), 3000); //$NON-NLS-1$

        // Get preferences from file.
        prefs= new Preferences(new File("./preferences")); //$NON-NLS-1$

        Object value;
        // Read the file "InstallInfo.txt" left by the installer, which may
        // contain a language code, and delete it afterwards.
        f= new File("./InstallInfo.txt"); //$NON-NLS-1$
        if (f.exists()) {
            try {
                installInfo= FileUtils.readTextFile(f);
            } catch (FileNotFoundException exc) {
                // Do nothing, just skip this.
            } catch (IOException exc) {
                // Do nothing, just skip this.
            }
        }
        // Deleting after the read means the installer language only overrides the stored
        // preference on the first start. Later starts keep whatever is stored.
        f.delete();
        // Extract the language code from "InstallInfo.txt" and get the
        // corresponding index from the language list.
        i= getLanguage(installInfo);
        // A language found in the install info replaces any stored language preference.
        if (i != -1) {
            prefs.put("Cam2Scan.Language", new Integer(i)); //$NON-NLS-1$
        }
        // Get default locale from preferences.
        value= prefs.get("Cam2Scan.Language"); //$NON-NLS-1$
        if (value != null) {
            // The stored language is expected to be an Integer.
            lang= ((Integer)value).intValue();
        } else {
            // If no default locale was found let the user choose his one.
            lang= selectLanguage(prefs);
        }
        // From here on, lang indexes the per-language Text arrays. selectLanguage keeps it within
        // 0 to numOfLanguages - 1.
        GlobalInfos.setLanguage(lang);
        // The demo dialog sets the program type, so it must run before any of the type-dependent
        // defaults below read GlobalInfos.getType().
        if (GlobalInfos.isDemo()) {
            // Show welcome message of demo version.
            demoMessage(lang);
        }

        // Read stored values and insert defaults where applicable.
        value= prefs.get("Cam2Scan.UpgradeVersionFound"); //$NON-NLS-1$
        value= prefs.get("Cam2Scan.DetailZoomLevel"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.DetailZoomLevel", new Integer(60)); //$NON-NLS-1$
        }
        // If we are in standard version always output jpg files
        // independent of preferences.
        // The file format option is deactivated.
        if (GlobalInfos.getType() < 3) {
            // Types below 3 always get JPG output, whatever was stored before. The types set in
            // demoMessage are 2 (standard), 3 (advanced) and 5 (professional).
            prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_JPG, Preferences.ACCESS_TEMPORARY_ONLY); //$NON-NLS-1$
            prefs.put("Cam2Scan.UseDefaultFormat", new Boolean(true), Preferences.ACCESS_TEMPORARY_ONLY); //$NON-NLS-1$
        } else {
            value= prefs.get("Cam2Scan.OutputFileFormat"); //$NON-NLS-1$
            if (value == null) {
                prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_ACC_OPENED); //$NON-NLS-1$
            }
            value= prefs.get("Cam2Scan.UseDefaultFormat"); //$NON-NLS-1$
            if (value == null) {
                prefs.put("Cam2Scan.UseDefaultFormat", new Boolean(false)); //$NON-NLS-1$
            }
        }
        value= prefs.get("Cam2Scan.DefaultRotMode"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.DefaultRotMode", new Integer(GlobalInfos.NO_ROTATE)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.DefaultMirMode"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.DefaultMirMode", new Integer(GlobalInfos.NO_MIRROR)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.DefaultResolution"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.DefaultResolution", new Integer(5)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.DefaultFormat"); //$NON-NLS-1$
        // Language index 0 defaults to letter paper, every other language to A4. This only applies
        // when no format is stored yet.
        if (value == null && lang == 0) {
            prefs.put("Cam2Scan.DefaultFormat", Text.FORMAT_LETTER); //$NON-NLS-1$
        } else if (value == null) {
            prefs.put("Cam2Scan.DefaultFormat", Text.FORMAT_A4); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.DefaultOrientation"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.DefaultOrientation", new Integer(GlobalInfos.ORIENTATION_AUTO)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.DefaultPrintMode"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.DefaultPrintMode", new Integer(GlobalInfos.PRINTMODE_FIT_WHEN_LARGER)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.EdgeDetectBehaviour"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.EdgeDetectBehaviour", new Integer(GlobalInfos.ED_DEFAULT)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.EditMode"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.EditMode", new Integer(GlobalInfos.EM_ASK)); //$NON-NLS-1$
        }
        // Histogram equalization may only be set in professional mode.
        if (GlobalInfos.getType() <= 3) {
            prefs.put("Cam2Scan.Equalize", new Boolean(false), Preferences.ACCESS_TEMPORARY_ONLY); //$NON-NLS-1$
        } else {
            value= prefs.get("Cam2Scan.Equalize"); //$NON-NLS-1$
            if (value == null) {
                prefs.put("Cam2Scan.Equalize", new Boolean(true)); //$NON-NLS-1$
            }
        }
        // Manual level control may only be set in advanced or professional
        // mode.
        if (GlobalInfos.getType() <= 2) {
            prefs.put("Cam2Scan.LevelDark", new Integer(0), Preferences.ACCESS_TEMPORARY_ONLY); //$NON-NLS-1$
            prefs.put("Cam2Scan.LevelBright", new Integer(0), Preferences.ACCESS_TEMPORARY_ONLY); //$NON-NLS-1$
        } else {
            value= prefs.get("Cam2Scan.LevelDark"); //$NON-NLS-1$
            if (value == null) {
                prefs.put("Cam2Scan.LevelDark", new Integer(0)); //$NON-NLS-1$
            }
            value= prefs.get("Cam2Scan.LevelBright"); //$NON-NLS-1$
            if (value == null) {
                prefs.put("Cam2Scan.LevelBright", new Integer(0)); //$NON-NLS-1$
            }
        }
        value= prefs.get("Cam2Scan.ColorCorrection"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.ColorCorrection", new Boolean(true)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.OutDirSameAsSource"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.OutDirSameAsSource", new Boolean(false)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.OutputDirectory"); //$NON-NLS-1$
        if (value == null) {
            // The default directory and label depend on lang, so they must be set after the
            // language is known.
            prefs.put("Cam2Scan.OutputDirectory", Text.TEXT_SAMPLEDIR[lang]); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.LabelOutputFiles"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.LabelOutputFiles", new Boolean(true)); //$NON-NLS-1$
        }
        value= prefs.get("Cam2Scan.FileLabel"); //$NON-NLS-1$
        if (value == null) {
            prefs.put("Cam2Scan.FileLabel", Text.TEXT_SAMPLEFILE[lang]); //$NON-NLS-1$
        }

        // Start the GUI.
        if (GlobalInfos.getType() >= 3) {
            ow= new OverviewWindow(lang, prefs);
            ow.setVisible(true);
            if (mrj != null) {
                // This constructor leaves the editor fields null, so the menu handlers act on the
                // overview window only.
                MacApplication ma= new MacApplication(ow, lang);
                ma.addApplicationListener();
            }
            List files= new ArrayList();
            Iterator it= loadFiles.iterator();
            while (it.hasNext()) {
                // loadFiles holds path strings, which are converted to File objects here.
                files.add(new File((String)it.next()));
            }
            ow.loadImages(files);
        } else {
            appCore= new ApplicationCore();
            edc= new EditorDialogCore(appCore, lang, prefs, null);
            ew= new EditWindow(lang, edc, null);
            appCore.addObserver(ew);
            if (mrj != null) {
                MacApplication ma= new MacApplication(ew, edc, lang);
                ma.addApplicationListener();
            }
            if (loadFiles.size() > 0) {
                // The editor window takes one image, so only the last readable command line file
                // is opened.
                ew.loadImage((String)loadFiles.get(loadFiles.size() - 1));
            }
        }
    }

    /**
     * This method lets the user choose from a list with all supported languages.
     * 
     * @param prefs All user preferences.
     * @return The code of the selected language.
     */
    private static int selectLanguage(Preferences prefs) {
        JComboBox selection;
        Container panel;
        StringBuffer message;
        String code;
        int lang= 0;

        // Create the dialog to initially select the used language.
        panel= new Container();
        panel.setLayout(new BorderLayout(10, 10));
        message= new StringBuffer("<html>"); //$NON-NLS-1$
        // Each prompt line is in its own language, joined with <br>. The <html> wrapper makes
        // JLabel render them as separate lines.
        for (int i= 0; i < numOfLanguages; ++i) {
            message.append(Text.MISC_SELECT_LANGUAGE[i]);
            if (i < (numOfLanguages - 1)) {
                message.append("<br>"); //$NON-NLS-1$
            }
        }
        message.append("</html>"); //$NON-NLS-1$
        panel.add(new JLabel(message.toString()), BorderLayout.NORTH);
        // The combo box index is used directly as the language index. Text.MISC_LANGUAGE_NAME must
        // therefore be in the same order as Text.MISC_LANGUAGE_CODE.
        selection= new JComboBox(Text.MISC_LANGUAGE_NAME);
        // Preselect the entry for the users system language.
        code= Locale.getDefault().getLanguage();
        int i= getLanguage(code);
        if (i != -1) {
            // Only select if a valid language was found.
            selection.setSelectedIndex(i);
        }
        panel.add(selection, BorderLayout.CENTER);
        // The dialog is modal. Even when it is closed instead of confirmed, the current combo box
        // selection is used.
        JOptionPane.showMessageDialog(null, panel, "", JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$
        lang= selection.getSelectedIndex();
        // getSelectedIndex returns -1 when nothing is selected. Out-of-range values fall back to
        // index 0.
        if (lang < 0 || lang >= numOfLanguages) {
            lang= 0;
        }
        // Storing the choice means the dialog is not shown again on later starts.
        prefs.put("Cam2Scan.Language", new Integer(lang)); //$NON-NLS-1$

        // Return the language to be used for this session.
        return lang;
    }

    /**
     * Display a welcome message as default action when starting the demo version.
     * Select which version of the program (professional/advanced/standard) should
     * be started.
     * 
     * @param lang Language index.
     */
    private static void demoMessage(int lang) {
        Container panel;
        StringBuffer message;
        int option;

        panel= new Container();
        panel.setLayout(new BorderLayout(10, 10));
        message= new StringBuffer("<html>"); //$NON-NLS-1$
        message.append(Text.MESSAGE_DEMO[lang]);
        message.append("</html>"); //$NON-NLS-1$
        panel.add(new JLabel(message.toString()), BorderLayout.CENTER);
        // With custom options the return value is the index of the chosen button: 0 professional,
        // 1 advanced, 2 standard. It is -1 when the dialog is closed.
        option= JOptionPane.showOptionDialog(null, panel, Text.LABEL_TITLE[lang], JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new Object[] {Text.LABEL_PROFESSIONAL[lang], Text.LABEL_ADVANCED[lang], Text.LABEL_STANDARD[lang]}, Text.LABEL_PROFESSIONAL[lang]);
        switch (option) {
            case 0:
                // Professional version.
                GlobalInfos.setType(5);
                break;
            case 1:
                // Advanced version.
                GlobalInfos.setType(3);
                break;
            case 2:
                // Standard version.
                GlobalInfos.setType(2);
                break;
            default:
                // Something (perhaps user hit close button) happened.
                // Start professional version.
                GlobalInfos.setType(5);
        }

    }

    /**
     * Set the system look-and-feel.
     */
    private static void setLookAndFeel() {

        try {
            // On any failure the JVM's default look-and-feel stays active.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exc) {
            // Use default look-and-feel of the JVM
        }

    }

    /**
     * Check command line parameters for file and store them as names in "loadFiles".
     * 
     * @param args File names in an array of strings from the command line.
     */
    private static void checkArgs(String[] args) {
        File f;
        for (int i= 0; i < args.length; ++i) {
            f= new File(args[i]);
            // Missing or unreadable files are skipped without notice. The remaining paths keep
            // their command line order.
            if (f.exists() && f.canRead()) {
                loadFiles.add(f.getPath());
            }
        }
    }

    /**
     * Searches the given text for a known language code and returns the
     * corresponding index from the language list.
     * 
     * @param code Text with possible language code.
     * @return Index of a valid language for use withing the program.
     *         -1 if no language code could be found.
     */
    private static int getLanguage(String code) {
        // Locate the language code within the text.
        int i;
        // The first code found anywhere in the text wins, so the order of Text.MISC_LANGUAGE_CODE
        // decides ties. Matching is by substring, not by whole word.
        for (i= 0; i < Text.MISC_LANGUAGE_CODE.length; ++i) {
            if (code.indexOf(Text.MISC_LANGUAGE_CODE[i]) > -1) {
                // A valid language code was found.
                break;
            }
        }
        // The index only reaches the array length when the loop ended without a match.
        if (i >= Text.MISC_LANGUAGE_CODE.length) {
            // Language code not found or invalid.
            return -1;
        }
        return i;
    }

    /**
     * Lets the user select a directory and checks whether it contains a valid
     * installer file for an upgrade.
     * 
     * @param lang Language index.
     * @return True if a valid installer file was found.
     */
    private static boolean checkUpgrade(int lang) {
        int option= 0;
        JFileChooser fc;
        int result;
        File[] files;
        File f;

        option= JOptionPane.showOptionDialog(null, "<html>" + Text.MESSAGE_UPGRADE_WELCOME[lang] + "</html>", Text.LABEL_UPGRADE[lang], JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, new Object[] {Text.LABEL_NEXT[lang], Text.LABEL_CANCEL[lang]}, Text.LABEL_NEXT[lang]); //$NON-NLS-1$
        // Only "Next" (index 0) continues. "Cancel" or closing the dialog returns false.
        if (option != 0) {
            return false;
        }
        fc= new JFileChooser();
        fc.setDialogTitle(Text.LABEL_UPGRADE[lang]);
        fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        result= fc.showDialog(null, Text.LABEL_SELECT[lang]);
        if (result == JFileChooser.APPROVE_OPTION) {
            f= fc.getSelectedFile();
            // If a plain file was chosen, its whole directory is searched.
            if (!f.isDirectory()) {
                f= f.getParentFile();
            }
            files= f.listFiles();
            for (int i= 0; i < files.length; ++i) {
                // The first matching file is enough to return true.
                if (checkFile(files[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether the given file could be a valid installer file.
     * Check by comparing name and file size with original installer.
     * 
     * @param f File to check.
     * @return True if name and size match an installer file.
     */
    private static boolean checkFile(File f) {
        // A file with this exact name must also have exactly this size. A wrong size returns false
        // at once, without trying the other name checks.
        if (f.getName().equals("Cam2Scan.zip")) { //$NON-NLS-1$
            if (f.length() == 12554377) {
                return true;
            }
            return false;
        }
        // An advanced installer only counts when the current type is above 3. Its size must lie
        // within a window 10000 bytes wide, 8986500 to 8996500 inclusive.
        if (f.getName().startsWith("CamToScan_Version2_Advanced") && GlobalInfos.getType() > 3) { //$NON-NLS-1$
            if (f.length() >= 8986500 && f.length() <= 8996500) {
                return true;
            }
            return false;
        }
        // A standard installer only counts when the current type is above 2. Its size must lie
        // between 8835000 and 8845000 bytes inclusive.
        if (f.getName().startsWith("CamToScan_Version2_Standard") && GlobalInfos.getType() > 2) { //$NON-NLS-1$
            if (f.length() >= 8835000 && f.length() <= 8845000) {
                return true;
            }
            return false;
        }
        return false;
    }

}
