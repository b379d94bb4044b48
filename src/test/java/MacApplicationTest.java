import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import javax.swing.SwingUtilities;

import org.junit.Test;

import gui.swing.EditWindow;
import gui.swing.SettingsWindow;
import testutil.Pages;

/**
 * Delivers the host's application menu events to the listener that the program registers when
 * it runs on Mac OS (mrj.version set).
 */
public class MacApplicationTest {

    @Test
    public void macMenuOpensAFileAndTheSettings() throws Exception {
        System.setProperty("mrj.version", "1");
        File photo = Cam2ScanTest.startWithLanguage();
        Pages.drawPage(photo, 800, 600);
        Frame editor = Pages.window(EditWindow.class);
        ApplicationListener listener = Application.listeners.get(Application.listeners.size() - 1);
        // The host delivers its events on the event thread.
        SwingUtilities.invokeAndWait(() -> listener.handleOpenFile(new ApplicationEvent(this, photo.getPath())));
        assertTrue(Pages.waitFor(() -> Cam2ScanTest.traced(editor), 20000));
        SwingUtilities.invokeAndWait(() -> listener.handlePreferences(new ApplicationEvent(this, null)));
        assertNotNull(Pages.window(SettingsWindow.class));
    }
}
