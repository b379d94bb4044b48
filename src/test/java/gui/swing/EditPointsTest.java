/*
 * Checks the editor's outline points through the EditorCase fixture: tracing when a photo opens,
 * mouse and key editing in the overview panel, the point properties window, setting the traced
 * points again, and saving and loading outline files, including an older list of ExtendedPoint.
 * Points are read through app.getPoints, cast to ExtendedPointV2, and traced positions are
 * compared within a tolerance since they come from edge detection on a drawn page. CORNERS is
 * scaled to pixels by each test for its image size.
 */
package gui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.ApplicationCore;
import data.ExtendedPoint;
import data.ExtendedPointV2;
import data.ProgressProperties;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import resources.GlobalInfos;
import resources.Text;
import testutil.Overview;
import testutil.Pages;

/**
 * The editor on the outline points: open and trace, editing in the overview, the point
 * properties window, setting the traced points again, and outline files.
 */
public class EditPointsTest extends EditorCase {
    /** The page corners Pages.drawPage draws, in percent, in the core's corner order. */
    private static final int[][] CORNERS = { { 12, 10 }, { 88, 13 }, { 15, 87 }, { 85, 90 } };

    /**
     * The cast expects the core to hold ExtendedPointV2 objects; any other class fails the test
     * with a ClassCastException.
     */
    private ExtendedPointV2 point(int i) {
        return (ExtendedPointV2) app.getPoints().get(i);
    }

    /**
     * The tolerance applies to x and y separately, in image pixels.
     */
    private void assertNear(int x, int y, ExtendedPointV2 p, float tolerance) {
        assertEquals(x, p.getX(), tolerance);
        assertEquals(y, p.getY(), tolerance);
    }

    /**
     * Counts must match and each point must match in order, within 0.01.
     */
    private void assertPoints(List<ExtendedPointV2> expected) {
        assertEquals(expected.size(), app.getNumberOfPoints());
        for(int i = 0;i < expected.size();i++) {
            assertEquals(expected.get(i).getX(), point(i).getX(), 0.01f);
            assertEquals(expected.get(i).getY(), point(i).getY(), 0.01f);
        }
    }

    @Test
    public void openTracesThePage() throws Exception {
        File f = Pages.drawPage(tmp.newFile("page.jpg"), 1000, 750);
        ew.loadImage(f.getPath());
        // The title ending with the file name shows the load has finished.
        assertTrue(Pages.waitFor(() -> ew.getTitle().endsWith("page.jpg"), 20000));
        assertEquals(ApplicationCore.TRACE_OK, app.getTraceState());
        assertEquals(Text.MESSAGE_IMAGE_OK, dc.getTraceText());
        assertTrue(app.getNumberOfPoints() >= 4);
        // On 1000 x 750, percent becomes pixels as x * 10 and y * 15 / 2 in integers; e.g. { 88,
        // 13 } gives (880, 97).
        for(int i = 0;i < 4;i++) assertNear(CORNERS[i][0] * 10, CORNERS[i][1] * 15 / 2, point(i), 6);
        // a file no reader takes leaves the photo, its points and the title
        BufferedImage img = dc.getImage();
        // A copy of the list, compared with the core's points after the failed load.
        List<ExtendedPointV2> points = new ArrayList<ExtendedPointV2>(app.getPoints());
        File text = tmp.newFile("c.jpg");
        Files.write(text.toPath(), "not an image".getBytes());
        // The second load starts only once the first has released loadLock.
        assertTrue(Pages.waitFor(() -> !(Boolean) Overview.get(ew, "loadLock"), 20000));
        // Closes the dialog the unreadable file brings up; join waits for it.
        Thread t = answer(null);
        ew.loadImage(text.getPath());
        t.join();
        // The title must not change within a second.
        assertFalse(Pages.waitFor(() -> ew.getTitle().endsWith("c.jpg"), 1000));
        assertSame(img, dc.getImage());
        assertPoints(points);
    }

    @Test
    public void pointsAreAddedMovedAndDeletedInTheOverview() throws Exception {
        open("page.png");
        // The confirmation is answered with the look and feel's Yes label; invokeLater is used as
        // the modal dialog would hold an invokeAndWait until answered.
        Thread t = answer(UIManager.getString("OptionPane.yesButtonText"));
        SwingUtilities.invokeLater(() -> menuItem(Text.LABEL_CLEAR_POINTS[LANG]).doClick());
        t.join();
        Pages.flushEvents();
        assertEquals(0, app.getNumberOfPoints());
        // Shift adds the point where clicked, a plain click scans for the edge
        click(400, 300, InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
        assertNear(400, 300, point(0), 1);
        click(400, 62, 0, MouseEvent.BUTTON1);
        // A plain click at y 62 ends near y 71, where the scan finds the page's top edge.
        assertNear(400, 71, point(1), 3);
        // drag the first point
        mouse(MouseEvent.MOUSE_MOVED, 400, 300, 0, MouseEvent.NOBUTTON);
        mouse(MouseEvent.MOUSE_PRESSED, 400, 300, 0, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, 430, 320, 0, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, 430, 320, 0, MouseEvent.BUTTON1);
        assertNear(430, 320, point(0), 2);
        assertEquals(2, app.getNumberOfPoints());
        // rubber band around both, then Delete
        mouse(MouseEvent.MOUSE_MOVED, 300, 30, 0, MouseEvent.NOBUTTON);
        mouse(MouseEvent.MOUSE_PRESSED, 300, 30, 0, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_DRAGGED, 500, 400, 0, MouseEvent.BUTTON1);
        mouse(MouseEvent.MOUSE_RELEASED, 500, 400, 0, MouseEvent.BUTTON1);
        assertTrue(dc.isAnyPointSelected());
        // Delete on the panel removes both selected points.
        dispatch(ew.pnlOverview, new KeyEvent(ew.pnlOverview, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DELETE,
                KeyEvent.CHAR_UNDEFINED));
        assertEquals(0, app.getNumberOfPoints());
    }

    /**
     * Boxes come in the window's component order: index 0 is the type, index 1 the position, as
     * the asserts below read them.
     */
    private JComboBox[] boxes(PointPropertiesWindow w) {
        return Pages.all(w, JComboBox.class).toArray(new JComboBox[0]);
    }

    @Test
    public void pointPropertiesShowTypeAndPositionAndDelete() throws Exception {
        open("page.png");
        int count = app.getNumberOfPoints();
        ExtendedPointV2 p = point(4);
        // The fifth traced point is right-clicked, which opens its properties window.
        click(p.getX(), p.getY(), 0, MouseEvent.BUTTON3);
        PointPropertiesWindow w = Pages.window(PointPropertiesWindow.class);
        assertEquals(Text.LABEL_AUTODETECT[LANG], boxes(w)[0].getSelectedItem());
        SwingUtilities.invokeAndWait(() -> w.dispose());
        // what the window's boxes call; changed with the window closed, as the window's own
        // updates run on the validator thread too
        dc.setSelectedPointType(Text.LABEL_CORNER[LANG]);
        dc.setSelectedPointPosition(Text.LABEL_TOPLEFT[LANG]);
        assertEquals(ExtendedPoint.TYPE_CORNER, p.getType());
        // Top left is stored as the two position flags combined.
        assertEquals(ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_TOP, p.getPosition());
        Thread.sleep(300);
        // The menu item reopens the window on the same point, now showing the values set through
        // dc.
        SwingUtilities.invokeAndWait(() -> menuItem(Text.LABEL_POINT_PROPERTIES[LANG]).doClick());
        PointPropertiesWindow w2 = Pages.window(PointPropertiesWindow.class);
        assertEquals(Text.LABEL_CORNER[LANG], boxes(w2)[0].getSelectedItem());
        assertEquals(Text.LABEL_TOPLEFT[LANG], boxes(w2)[1].getSelectedItem());
        // Delete removes the point and closes the window.
        Pages.press(w2, Text.LABEL_DELETE[LANG]);
        assertEquals(count - 1, app.getNumberOfPoints());
        assertFalse(app.getPoints().contains(p));
        assertFalse(w2.isDisplayable());
    }

    @Test
    public void setOutlinePointsRestoresTheTrace() throws Exception {
        open("page.png");
        List<ExtendedPointV2> before = new ArrayList<ExtendedPointV2>(app.getPoints());
        dc.doResetOutline();
        // After the reset the traced points can be set again; once set, no longer.
        assertTrue(dc.canSetPoints());
        dc.setOutlinePoints();
        assertPoints(before);
        assertFalse(dc.canSetPoints());
    }

    @Test
    public void outlineFileIsSavedAndLoaded() throws Exception {
        // Both outline file tests set the standard edition type before opening the photo.
        GlobalInfos.setType(GlobalInfos.TYPE_STANDARD);
        open("page.png");
        List<ExtendedPointV2> before = new ArrayList<ExtendedPointV2>(app.getPoints());
        File f = tmp.newFile("outline.c2s");
        // Saved, cleared and loaded again, the points must match the ones before in order and
        // position.
        dc.doSaveOutline(f.toURI());
        dc.doResetOutline();
        dc.doLoadOutline(f.toURI());
        assertPoints(before);
    }

    /** An old file's corner keeps its type and position. */
    @Test
    public void oldOutlineFileKeepsCornerTypeAndPosition() throws Exception {
        GlobalInfos.setType(GlobalInfos.TYPE_STANDARD);
        open("page.png");
        // One position per corner in CORNERS order; the first, 3, is read back unchanged.
        int[] positions = { 3, 9, 6, 12 };
        ArrayList<ExtendedPoint> old = new ArrayList<ExtendedPoint>();
        // Corners scaled to the 800 x 600 photo: x * 8 and y * 6.
        for(int i = 0;i < 4;i++) old.add(new ExtendedPoint(CORNERS[i][0] * 8, CORNERS[i][1] * 6, ExtendedPoint.TYPE_CORNER, positions[i]));
        File f = tmp.newFile("old.pnt");
        try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            // The older file is a plain serialized ArrayList of ExtendedPoint.
            out.writeObject(old);
        }
        dc.doLoadOutline(f.toURI());
        assertEquals(4, app.getNumberOfPoints());
        assertEquals(ExtendedPoint.TYPE_CORNER, point(0).getType());
        assertEquals(3, point(0).getPosition());
        // Straightening from the loaded corners returns an empty list.
        assertEquals(0, app.doStraighten(new ProgressProperties(false, false), true).size());
        // a list of other objects is refused before any of them is made
        try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(new ArrayList<Object>(List.of(new Point(1, 2))));
        }
        // Loading a list of Point is refused with InvalidClassException.
        assertThrows(InvalidClassException.class, () -> app.loadOutline(f.toURI()));
    }
}
