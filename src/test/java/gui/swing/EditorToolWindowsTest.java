package gui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import resources.Text;
import testutil.Overview;
import testutil.Pages;

/**
 * The editor's tool windows: a photo opened while one is open, closing the lens wizard, and the
 * straighten window's quarter turn.
 */
public class EditorToolWindowsTest extends EditorCase {

    /** A drop (as the host's Open file) while the outline window is open leaves the photo under it. */
    @Test
    public void loadWhileTheOutlineWindowIsOpenKeepsThePhoto() throws Exception {
        open("page.png");
        BufferedImage photo = dc.getImage();
        SwingUtilities.invokeAndWait(() -> menuItem(Text.LABEL_OUTLINE[LANG]).doClick());
        File other = Pages.drawPage(tmp.newFile("other.png"), 600, 800);
        SwingUtilities.invokeAndWait(() -> ew.loadImage(other.getPath()));
        Pages.waitFor(() -> !(Boolean) Overview.get(ew, "loadLock"), 20000);
        assertSame(photo, dc.getImage());
    }

    /** The lens wizard closed by its close control withdraws the grid, as Cancel does. */
    @Test
    public void lensWizardClosedByTheCloseControlWithdrawsTheGrid() throws Exception {
        open("page.png");
        SwingUtilities.invokeAndWait(() -> {
            LensCorrectionWindow w = new LensCorrectionWindow(LANG, dc);
            Pages.all(w, JSlider.class).get(0).setValue(50);
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        assertFalse((Boolean) Overview.get(dc, "lensSet"));
    }

    /** Landscape flips to Portrait while a quarter turn is on, and back when the turn is switched off. */
    @Test
    public void quarterTurnSwitchedOffAgainRestoresLandscape() throws Exception {
        open("page.png");
        prefs.put("Cam2Scan.DefaultOrientation", 2);
        SwingUtilities.invokeAndWait(() -> menuItem(Text.LABEL_STRAIGHTEN[LANG]).doClick());
        StraightenWindow w = Pages.window(StraightenWindow.class);
        JComboBox orientation = (JComboBox) Overview.get(w, "cbxOrientation");
        JToggleButton left = (JToggleButton) Overview.get(w, "btnRotLeft");
        SwingUtilities.invokeAndWait(left::doClick);
        assertEquals(Text.LABEL_PORTRAIT[LANG], orientation.getSelectedItem());
        SwingUtilities.invokeAndWait(left::doClick);
        assertEquals(Text.LABEL_LANDSCAPE[LANG], orientation.getSelectedItem());
    }
}
