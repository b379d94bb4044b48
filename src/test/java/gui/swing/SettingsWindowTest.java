package gui.swing;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import resources.Text;
import testutil.Overview;
import testutil.Pages;
import utils.Preferences;

/**
 * The settings of the overview: the brightness levels are stored as the sliders hold them.
 */
public class SettingsWindowTest {
    @Test public void typedLevelBeyondTheSliderIsStoredClampedAndTheWindowOpensAgain() throws Exception {
        Preferences prefs = Overview.prefs();
        SettingsWindow[] w = new SettingsWindow[1];
        SwingUtilities.invokeAndWait(() -> {
            w[0] = new SettingsWindow(0, prefs);
            // The first text field is the dark level of the brightness tab.
            Pages.all(w[0], JTextField.class).get(0).setText("150");
        });
        Pages.press(w[0], Text.LABEL_OK[0]);
        assertEquals(100, prefs.get("Cam2Scan.LevelDark"));
        SwingUtilities.invokeAndWait(() -> new SettingsWindow(0, prefs).dispose());
    }
}
