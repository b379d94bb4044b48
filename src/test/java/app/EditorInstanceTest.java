/*
 * Drives the editor through the Overview helper from testutil. Each test draws one page into a
 * temporary folder, selects it with a click and opens an EditWindow through the core's
 * startEditor. It then acts on that window and checks the ApplicationCore held by the selected
 * EditorInstance. The after hook disposes every window, so that Pages.window in the next test
 * finds only the editor that test opened. Rotation goes through the editor's real Image menu
 * rather than a direct call, so the checks cover the path a user takes.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.ExtendedPoint;
import data.ProgressProperties;
import gui.swing.EditWindow;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resources.Text;
import testutil.Overview;
import testutil.Pages;

/**
 * Editing the selected overview image in the editor window, quick or fine, with Apply or Cancel.
 */
public class EditorInstanceTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Overview o;

    @After public void close() {
        for(Window w : Window.getWindows()) w.dispose();
    }

    /** Loads one image, selects it and opens the editor on it as the overview's Edit does. */
    private EditWindow edit(int w, int h, int trace, boolean fine) throws Exception {
        // The field o keeps the overview window and core for the other helpers, so edited only
        // works after edit has run in the same test.
        o = new Overview(Overview.draw(tmp.newFile("p.jpg"), w, h, trace));
        o.click("p.jpg", false, false);
        // When fine is true the page opens in Fine edit, otherwise in Quick edit; the last test
        // depends on Fine edit for its 2000 x 1500 page.
        o.core.startEditor(o.window, new ProgressProperties(true, false), fine);
        return Pages.window(EditWindow.class);
    }

    /** Rotates left through the editor's Image menu. */
    private void rotate(EditWindow ew) throws Exception {
        JMenuBar bar = ew.getJMenuBar();
        // Each item in each menu whose text equals the first entry of MENU_ROTATE_LEFT is clicked
        // on the event thread, so the lookup depends on the first language's label.
        for(int i = 0;i < bar.getMenuCount();i++) for(Component c : bar.getMenu(i).getMenuComponents())
            if(c instanceof JMenuItem && Text.MENU_ROTATE_LEFT[0].equals(((JMenuItem)c).getText()))
                SwingUtilities.invokeAndWait(((JMenuItem)c)::doClick);
    }

    private EditorInstance edited() throws Exception {
        return o.core.getSingleSelectedImage();
    }

    @Test public void applyKeepsTheEditorsChanges() throws Exception {
        EditWindow ew = edit(1200, 900, 1, false);
        rotate(ew);
        Pages.press(ew, Text.LABEL_APPLY[0]);
        assertFalse(ew.isShowing());
        // Rotating a 1200 x 900 page left makes it portrait, so after Apply the stored image's
        // height is greater than its width.
        assertTrue(edited().getAppCore().getImage().getHeight() > edited().getAppCore().getImage().getWidth());
    }

    @Test public void cancelRestoresTheImage() throws Exception {
        EditWindow ew = edit(1200, 900, 1, false);
        rotate(ew);
        Pages.press(ew, Text.LABEL_CANCEL[0]);
        assertFalse(ew.isShowing());
        // After Cancel the image keeps the landscape shape it was loaded with.
        assertTrue(edited().getAppCore().getImage().getHeight() < edited().getAppCore().getImage().getWidth());
    }

    @Test public void appliedEditorNoLongerSetsItsCursorOnAShiftPress() throws Exception {
        EditWindow ew = edit(1200, 900, 1, false);
        JPanel p = (JPanel)Overview.get(ew, "pnlOverview");
        // the pointer rests on the photo while Apply is given
        SwingUtilities.invokeAndWait(() -> p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_MOVED, 0, 0, p.getWidth() / 2, p.getHeight() / 2, 0, false)));
        Pages.press(ew, Text.LABEL_APPLY[0]);
        SwingUtilities.invokeAndWait(() -> {
            // The cursor is reset before Shift is pressed, so any other cursor seen afterwards
            // could only have been set while handling that key press.
            p.setCursor(Cursor.getDefaultCursor());
            o.window.dispatchEvent(new KeyEvent(o.window, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
        });
        assertEquals(Cursor.getDefaultCursor(), p.getCursor());
    }

    @Test public void fineEditOfAShrunkImageShowsItsOutlineAtFullSize() throws Exception {
        edit(2000, 1500, 2, true);
        ApplicationCore app = edited().getAppCore();
        // A width of 2000 shows that the edited core holds the page at its drawn size.
        assertEquals(2000, app.getImage().getWidth());
        float maxX = 0;
        // The largest x over all outline points is collected; a value above 1200 puts the outline
        // in the 2000-pixel image's coordinates.
        for(Object p : app.getPoints()) maxX = Math.max(maxX, ((ExtendedPoint)p).getX());
        assertTrue("outline reaches x " + maxX, maxX > 1200);
    }
}
