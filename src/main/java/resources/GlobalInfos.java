package resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import utils.GUIUtils;

/**
 * Global application data
 */
public class GlobalInfos {

    // Availble languages
    public static final int LANGUAGE_EN = 0;
    public static final int LANGUAGE_DE = 1;

    // Application types
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_LITE = 1;
    public static final int TYPE_STANDARD = 2;
    public static final int TYPE_ADVANCED = 3;
    public static final int TYPE_DEMO = 4;
    public static final int TYPE_PROFESSIONAL = 5;

    public static final int LITE_MAX_POINTS = 10;

    // Demo limitations
    public static final int LIMIT = 30;
    public static final int EXTRA = 5;

    // Resolution levels
    public static final int RES_LEVELS = 5;

    // Drop result status
    public static final int DROP_CLEAR = 0;
    public static final int DROP_OK = 1;
    public static final int DROP_REJECTED = 2;

    // Rotation setting
    public static final int NO_ROTATE = 0;
    public static final int ROTATE_LEFT = 1;
    public static final int ROTATE_RIGHT = 2;
    public static final int ROTATE_180 = 3;

    // Mirror setting
    public static final int NO_MIRROR = 0;
    public static final int MIRROR_HORIZONTAL = 1;
    public static final int MIRROR_VERTICAL = 2;
    public static final int MIRROR_HV = 3;

    // Printing orientation settings
    public static final int ORIENTATION_AUTO = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;

    // Printing scaling settings
    public static final int PRINTMODE_ALWAYS_FIT = 0;
    public static final int PRINTMODE_FIT_WHEN_LARGER = 1;
    public static final int PRINTMODE_KEEP_SIZE = 2;

    // Edit modes
    public static final int ED_DEFAULT = 0;
    public static final int ED_WITH_SHIFT = 1;

    // Editor modes
    public static final int EM_ASK = 0;
    public static final int EM_QUICK = 1;
    public static final int EM_FINE = 2;

    // The maximum number of unscaled app cores
    public static final int MAX_UNSCALED_APPCORES = 5;
    public static int maxUnscaledAppcores = MAX_UNSCALED_APPCORES;

    // Application type
    private static int type;

    // Language
    private static int lang;

    /**
     * Sets the language used
     * @param language
     */
    public static void setLanguage(int language) {
        // lang indexes every Text.*[] array, so it must be one of the LANGUAGE_* values; any other
        // value makes getFormats and the demo message throw an index error.
        lang = language;
    }

    /**
     * Returns a sorted map of common page formats.
     * @return - A map keyed by the localized format names, corresponding to
     * entries of the form {width, height, unit, labels}
     */
    public static Map getFormats() {
        // A TreeMap orders the entries by their localized names, so the order changes with the
        // language. Each value holds width, height, unit label and the whole name array, so the
        // name can be looked up again in another language.
        Map formats = new TreeMap();
        // Dimensions are strings in the unit of the third element; pixel formats use whole
        // numbers.
        formats.put(Text.FORMAT_A1[lang], new Object[] { "84.1", "59.4", Text.LABEL_CM[lang], Text.FORMAT_A1 });
        formats.put(Text.FORMAT_A2[lang], new Object[] { "59.4", "42.0", Text.LABEL_CM[lang], Text.FORMAT_A2 });
        formats.put(Text.FORMAT_A3[lang], new Object[] { "42.0", "29.7", Text.LABEL_CM[lang], Text.FORMAT_A3 });
        formats.put(Text.FORMAT_A4[lang], new Object[] { "29.7", "21.0", Text.LABEL_CM[lang], Text.FORMAT_A4 });
        formats.put(Text.FORMAT_A5[lang], new Object[] { "21.0", "14.8", Text.LABEL_CM[lang], Text.FORMAT_A5 });
        formats.put(Text.FORMAT_A6[lang], new Object[] { "14.8", "10.5", Text.LABEL_CM[lang], Text.FORMAT_A6 });
        formats.put(Text.FORMAT_INVOICE[lang], new Object[] { "8.5", "5.5", Text.LABEL_INCHES[lang], Text.FORMAT_INVOICE });
        formats.put(Text.FORMAT_EXECUTIVE[lang], new Object[] { "10.5", "7.5", Text.LABEL_INCHES[lang], Text.FORMAT_EXECUTIVE });
        formats.put(Text.FORMAT_LEGAL[lang], new Object[] { "14", "8.5", Text.LABEL_INCHES[lang], Text.FORMAT_LEGAL });
        formats.put(Text.FORMAT_LETTER[lang], new Object[] { "11", "8.5", Text.LABEL_INCHES[lang], Text.FORMAT_LETTER });
        formats.put(Text.FORMAT_TABLOID[lang], new Object[] { "17", "11", Text.LABEL_INCHES[lang], Text.FORMAT_TABLOID });
        formats.put(Text.FORMAT_FLIPCHART[lang], new Object[] { "40", "26", Text.LABEL_INCHES[lang], Text.FORMAT_FLIPCHART });
        formats.put(Text.FORMAT_MONITOR_43[lang], new Object[] { "1600", "1200", Text.LABEL_PIXELS[lang], Text.FORMAT_MONITOR_43 });
        formats.put(Text.FORMAT_MONITOR_169[lang], new Object[] { "1920", "1080", Text.LABEL_PIXELS[lang], Text.FORMAT_MONITOR_169 });
        formats.put(Text.FORMAT_UNKNOWN[lang], new Object[] { "0", "0", Text.LABEL_PIXELS[lang], Text.FORMAT_UNKNOWN });
        return formats;
    }

    /**
     * Returns the application type (one of the TYPE_* constants)
     * @return
     */
    public static int getType() { 
        // The type is cached once it is known. An entry size that matches no case leaves it
        // TYPE_UNDEFINED, so the jar is opened again on every call.
        if(type != TYPE_UNDEFINED) { 
            return type;
        }
        // The type is chosen by the byte size of an icon entry in the jar, so any change to that
        // image changes the detected type. A size of 0 (no jar found) matches no case.
        int size = getSize();
        switch(size) {
            case 26030:
                type = TYPE_LITE;
                break; 
            case 27159:
                type = TYPE_ADVANCED;
                break; 
            case 27233:
                type = TYPE_STANDARD;
                break; 
            case 27549: 
                if(type == TYPE_UNDEFINED) {
                    type = TYPE_PROFESSIONAL; 
                }
                break;
            case 27964:
                type = TYPE_PROFESSIONAL; 
                break;
        }
        return type; 
    } 

    /**
     * Sets the application type (possible values are TYPE_* constants)
     * @param type - the application type
     */ 
    public static void setType(int type) { 
        // After this, getType returns the given value without reading the jar, unless the value is
        // TYPE_UNDEFINED.
        GlobalInfos.type = type;
    } 

    /**
     * Returns true if this is a demo version.
     * @return
     */
    public static boolean isDemo() {
        // This reads the entry size directly and ignores setType, unlike getNum and incNumUpTo,
        // which test type == TYPE_DEMO.
        int size = getSize();
        if(size == 27549) {
            return true;
        }
        return false;
    }

    /**
     * Returns the stored usage counter (for demo version only)
     * @return - the number
     */
    public static int getNum() {
        // The counter is kept in the Java user preferences node for this package, under the key
        // "2.0"; other types always see 0.
        if(type != TYPE_DEMO) return 0;

        return Preferences.userNodeForPackage(GlobalInfos.class).getInt("2.0", 0);
    }

    /**
     * Increases the stored usage counter as long as it does not exceed a limit (for demo version only)
     * @param limit - the maximum value
     * @param step - the increment
     */
    public static void incNumUpTo(int limit, int step) {
        if(type != TYPE_DEMO) return;

        // Clamping to Integer.MAX_VALUE - step keeps num + step from overflowing.
        int num = Math.min(Integer.MAX_VALUE - step, Preferences.userNodeForPackage(GlobalInfos.class).getInt("2.0", 0));
        // A count already above limit is left unchanged.
        if(num > limit) return;

        // The stored value never goes above 36, whatever limit and step are.
        Preferences.userNodeForPackage(GlobalInfos.class).putInt("2.0", Math.min(36, num + step));

        // The message shows only when the count read before the increment equals LIMIT exactly; a
        // step that jumps from below LIMIT to above it never shows it.
        if(num == LIMIT) demoEndMessage();
    }

    /**
     * Returns true if the given file can be accepted by the application (i.e., it is an image file)
     * @param filename - the file name
     * @return - true if it can be accepted
     */
    public static boolean acceptFile(String filename) {
        // Matching is by extension only and ignores case, so "photo.JPG" is accepted and the
        // contents are never checked. A null name throws.
        boolean result = false;
        result |= filename.toLowerCase().endsWith(".jpg");
        result |= filename.toLowerCase().endsWith(".jpeg");
        result |= filename.toLowerCase().endsWith(".png");
        result |= filename.toLowerCase().endsWith(".gif");
        return result;
    }

    /**
     * Tells the user that the demo is over. (for demo version only).
     */
    private static void demoEndMessage() {
        Container c = new Container();
        c.setLayout(new BorderLayout(10, 10));

        // The html wrapper makes JLabel render the text as HTML.
        StringBuffer message = new StringBuffer("<html>");
        message.append(Text.MESSAGE_DEMO_OVER[lang]);
        message.append("</html>");
        JLabel l;
        l = new JLabel(message.toString());
        // A click anywhere on the label opens the website for the current language.
        l.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                GUIUtils.openURL(Text.MISC_WEBSITE_URL[lang]);
            }
            public void mousePressed(MouseEvent e) {
            }
            public void mouseReleased(MouseEvent e) {
            }
            public void mouseEntered(MouseEvent e) {
            }
            public void mouseExited(MouseEvent e) {
            }
        });
        l.setCursor(new Cursor(Cursor.HAND_CURSOR));
        c.add(l, BorderLayout.CENTER);

        // A null parent centres the dialog on the screen. The call blocks until the dialog is
        // closed, so incNumUpTo returns only after that.
        JOptionPane.showMessageDialog(null, c, "", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns the size of the main icon image file (for demo check)
     * @return - the size
     */
    private static int getSize() {
        JarFile j = null;
        try {
            // This works only when the class path is a single jar file; otherwise the jar is
            // looked up by name in the working directory. If both fail, the size is 0.
            j = new JarFile(System.getProperty("java.class.path"));
        } catch (IOException e) {
            try {
                j = new JarFile("Cam2Scan.jar");
            } catch (IOException e1) {
            }
        }
        if(j != null) {
            // The opened jar must contain the icon entry.
            return (int)j.getEntry("resources/Cam2Scan.png").getSize();
        }
        return 0;
    }
}
