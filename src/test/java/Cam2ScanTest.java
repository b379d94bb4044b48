import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

import gui.swing.EditWindow;
import gui.swing.ProgressWindow;
import resources.Text;
import testutil.Pages;
import utils.Preferences;

/**
 * Starts the program from its main class in the test's working folder.
 */
public class Cam2ScanTest {

    static File startWithLanguage(String... args) throws Exception {
        Preferences prefs = new Preferences(new File("./preferences"));
        prefs.put("Cam2Scan.Language", Integer.valueOf(0));
        prefs.save();
        Cam2Scan.main(args);
        return new File("photo.jpg");
    }

    private static Frame find(Class<?> type) {
        for(Frame f : Frame.getFrames()) if(type.isInstance(f) && f.isShowing()) return f;
        return null;
    }

    private static boolean showsText(Container c, String text) {
        for(JLabel label : Pages.all(c, JLabel.class)) if(String.valueOf(label.getText()).contains(text)) return true;
        return false;
    }

    /** True when the editor shows the photo with its outline traced, fully or in part, and has closed its progress window. */
    static boolean traced(Frame editor) {
        return editor.getTitle().endsWith("photo.jpg") && find(ProgressWindow.class) == null
            && (showsText(editor, Text.MESSAGE_IMAGE_OK[0]) || showsText(editor, Text.MESSAGE_TRACE_INCOMPLETE[0]));
    }

    @Test
    public void startOpensTheCommandLineImageTracedInTheEditor() throws Exception {
        Pages.drawPage(new File("photo.jpg"), 800, 600);
        startWithLanguage("photo.jpg");
        Frame editor = Pages.window(EditWindow.class);
        assertTrue(Pages.waitFor(() -> traced(editor), 20000));
    }
}
