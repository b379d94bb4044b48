/*
 * Runs OverviewDialogCore inside a real overview window built by the Overview helper from
 * testutil. The load helper draws 1200 x 900 pages into a temporary folder, with trace argument 3
 * for names starting "ok", 2 for "part" and 1 otherwise; names starting "notes" become a plain
 * text file. Tests then act through the core's methods, through window fields read by
 * Overview.get, or through clicks and mouse events. They check counts, selection, order, printed
 * pages and saved resolution. Printing runs on its own thread while the test closes the dialogs it
 * opens. The after hook disposes all windows, so later lookups by class find only new ones.
 */
package gui.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.EditorInstance;
import app.PrintHandler;
import data.ProgressProperties;
import gui.swing.EditWindow;
import gui.swing.PerspectiveCorrectionWindow;
import gui.swing.ProgressWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resources.Text;
import testutil.Overview;
import testutil.Pages;

/**
 * Loading, filter, selection, rotate, remove, edit and print all in the overview.
 */
public class OverviewDialogCoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Overview o;

    @After public void close() {
        for(Window w : Window.getWindows()) w.dispose();
    }

    /** Loads a well traced, an incomplete and an untraced page (or a text file for "notes") into a new overview. */
    private OverviewDialogCore load(String... names) throws Exception {
        // The files keep the order of the names, and the drag and range tests depend on that
        // order, for example ok.jpg staying first in the full list.
        File[] f = new File[names.length];
        for(int i = 0;i < names.length;i++)
            f[i] = names[i].startsWith("notes") ? Files.writeString(tmp.newFile(names[i]).toPath(), "notes").toFile()
                 : Overview.draw(tmp.newFile(names[i]), 1200, 900, names[i].startsWith("ok") ? 3 : names[i].startsWith("part") ? 2 : 1);
        o = new Overview(f);
        return o.core;
    }

    private void filter(int index) throws Exception {
        // The combo box index picks the filter: index 0 shows all three test pages, 1 hides the
        // well traced one, and 2 leaves one of the three.
        JComboBox cbx = (JComboBox)Overview.get(o.window, "cbxFilter");
        SwingUtilities.invokeAndWait(() -> cbx.setSelectedIndex(index));
    }

    private EditorInstance image(String name) {
        // A click with both modifier flags false selects only this image, which
        // getSingleSelectedImage then returns.
        o.click(name, false, false);
        return o.core.getSingleSelectedImage();
    }

    @Test public void loadShrinksTracesCountsAndStraightensWellTracedPages() throws Exception {
        // the message for the text file is closed; the images after it are loaded
        Overview.answer(null, JOptionPane.OK_OPTION);
        OverviewDialogCore c = load("notes.jpg", "ok.jpg", "part.jpg", "none.jpg");
        // Four files go in but only three images load, because the text file is skipped; each of
        // the three trace states is then counted once.
        assertEquals(3, c.imageCount());
        assertEquals(1, c.getTraceOKCount());
        assertEquals(1, c.getTraceWarnCount());
        assertEquals(1, c.getTraceFaultCount());
        // The warning label starts with the count, padded by spaces, so " 1 " matches one warning.
        assertTrue(((JLabel)Overview.get(o.window, "lblWarnCount")).getText().startsWith(" 1 "));
        assertTrue(image("ok.jpg").isScaled());
        assertTrue(image("ok.jpg").getAppCore().getStates().size() > 0);
        // Only the well traced page has states after loading, so the incomplete page was not
        // straightened.
        assertEquals(0, image("part.jpg").getAppCore().getStates().size());
    }

    @Test public void filterShowsImagesUpToTheChosenTraceState() throws Exception {
        OverviewDialogCore c = load("ok.jpg", "part.jpg", "none.jpg");
        filter(1);
        // With filter 1 two of the three images are shown and the OK count drops to zero, so the
        // counts follow the filter.
        assertEquals(2, c.filteredImageCount());
        assertEquals(0, c.getTraceOKCount());
        filter(2);
        assertEquals(1, c.filteredImageCount());
        filter(0);
        assertEquals(3, c.filteredImageCount());
        // Filters never change imageCount: it stays 3 while filteredImageCount goes 2, 1 and back
        // to 3.
        assertEquals(3, c.imageCount());
    }

    @Test public void tooltipNamesTheImageUnderThePointerAfterScrolling() throws Exception {
        load("none1.jpg", "none2.jpg", "none3.jpg", "none4.jpg");
        JScrollPane pane = (JScrollPane)Overview.get(o.window, "imageScrollPane");
        // The zoom is set before find runs, so the positions below are measured at that zoom.
        SwingUtilities.invokeAndWait(() -> ((JSlider)Overview.get(o.window, "sldZoom")).setValue(0));
        // found, scrolled and moved in one go, so that no paint of the zoomed pane moves the thumbnails in between
        SwingUtilities.invokeAndWait(() -> {
            int[] p = o.find("none3.jpg");
            pane.getViewport().setViewPosition(new Point(0, p[1]));
            // Near the end of the content the viewport can stop short of p[1], so y is the offset
            // that remains inside the viewport rather than zero.
            int y = p[1] - pane.getViewport().getViewPosition().y;
            pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, p[0], y, 0, false));
        });
        assertEquals("none3.jpg", pane.getToolTipText());
    }

    @Test public void rotateTurnsTheSelectedImagesOnly() throws Exception {
        OverviewDialogCore c = load("none1.jpg", "none2.jpg");
        image("none2.jpg");
        // Only none2 was selected by the click above. The bound of 600 lies between the loaded
        // page's two sides, so it tells the turned image from the untouched one whatever scale
        // loading used.
        c.rotateSelection(1);
        assertTrue(image("none2.jpg").getAppCore().getImage().getHeight() > 600);
        assertTrue(image("none1.jpg").getAppCore().getImage().getHeight() < 600);
    }

    @Test public void editAfterRemovingTheSecondImageOpensTheFirst() throws Exception {
        OverviewDialogCore c = load("none1.jpg", "none2.jpg");
        image("none2.jpg");
        c.removeSelection();
        assertEquals(1, c.imageCount());
        // a Shift-click starts a new range instead of one from the removed image
        o.click("none1.jpg", true, false);
        assertEquals(1, c.selectedImageCount());
        c.startEditor(o.window, new ProgressProperties(true, false), false);
        assertTrue(Pages.window(EditWindow.class).getTitle().endsWith("none1.jpg"));
    }

    @Test public void editAfterRubberBandOpensTheImageInTheBand() throws Exception {
        OverviewDialogCore c = load("none1.jpg", "none2.jpg");
        image("none1.jpg");
        int[] p = o.find("none2.jpg");
        // The band starts on none2 and reaches 6 pixels down and right, so it covers only none2
        // and replaces the earlier selection of none1.
        c.registerImagesMousePressed(p[0], p[1]);
        c.registerImagesMouseDragged(p[0] + 6, p[1] + 6);
        c.registerImagesMouseReleased();
        assertEquals(1, c.selectedImageCount());
        assertEquals("none2.jpg", c.getSingleSelectedImage().getFile().getName());
    }

    @Test public void rubberBandDraggedAboveAndLeftOfThePaneSelectsFromTheFirstImage() throws Exception {
        OverviewDialogCore c = load("none1.jpg", "none2.jpg");
        int[] p = o.find("none2.jpg");
        c.registerImagesMousePressed(p[0], p[1]);
        // The drag goes above and left of the pane, so the band reaches from none2 back to the
        // first image and selects both before any release.
        c.registerImagesMouseDragged(-20, -20);
        assertEquals(2, c.selectedImageCount());
    }

    /** Drags the first named image by its middle to the left part of the second, before it. */
    private void drag(OverviewDialogCore c, String name, String before) {
        // The press is offset 40 and 50 from the point that find returns, to hit the thumbnail's
        // middle; the drop keeps the target's x, so it lands on its left part and the image goes
        // before it.
        int[] from = o.find(name), to = o.find(before);
        c.registerImagesMousePressed(from[0] + 40, from[1] + 50);
        c.registerImagesMouseDragged(to[0], to[1] + 50);
        c.registerImagesMouseReleased();
    }

    @Test public void dragWhileAFilterHidesAnImageMovesItAmongTheShownOnly() throws Exception {
        OverviewDialogCore c = load("ok.jpg", "none1.jpg", "none2.jpg");
        // Filter 1 hides ok.jpg. Dropping none2 before none1 therefore gives the full order ok,
        // none2, none1.
        filter(1);
        drag(c, "none2.jpg", "none1.jpg");
        // allImageEditors holds every loaded image whatever the filter, so it shows where the
        // hidden ok.jpg stays.
        List all = (List)Overview.get(c, "allImageEditors");
        assertEquals("ok.jpg", ((EditorInstance)all.get(0)).getFile().getName());
        assertEquals("none2.jpg", ((EditorInstance)all.get(1)).getFile().getName());
    }

    @Test public void shiftClickAfterADragRangesFromTheClickedImage() throws Exception {
        OverviewDialogCore c = load("none1.jpg", "none2.jpg", "none3.jpg");
        image("none1.jpg");
        // After the drag the order is none3, none1, none2. A Shift-click on none2 that ranges from
        // the clicked none1 gives two images; a range from none3 would give three.
        drag(c, "none3.jpg", "none1.jpg");
        o.click("none2.jpg", true, false);
        assertEquals(2, c.selectedImageCount());
    }

    @Test public void filterKeepsTheClickedImageForEdit() throws Exception {
        OverviewDialogCore c = load("part1.jpg", "ok.jpg", "part2.jpg");
        image("part2.jpg");
        // Filter 1 hides only the well traced page, so part2 stays shown and remains the one
        // selected image.
        filter(1);
        assertEquals(1, c.selectedImageCount());
        assertEquals("part2.jpg", c.getSingleSelectedImage().getFile().getName());
    }

    /** Runs Print all with the given progress, as the overview window does, and gives its print handler. */
    private PrintHandler printAll(OverviewDialogCore c, ProgressProperties props) throws Exception {
        // doPrint runs on its own thread because the dialogs block it. The checked exception is
        // wrapped so that the lambda fits Runnable, and throwing it ends only that thread.
        Thread t = new Thread(() -> {
            try {
                c.doPrint(props);
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        // No printer here: the page setup and print dialogs each show a message, which is closed. Closed
        // dialogs are closed again, as one closed before its show() waits for it keeps that waiting.
        while(t.isAlive()) {
            for(Window w : Window.getWindows()) if(w instanceof JDialog) SwingUtilities.invokeAndWait(w::dispose);
            Thread.sleep(100);
        }
        // printHandler is read once the thread has ended, so it holds the pages of this run.
        return (PrintHandler)Overview.get(c, "printHandler");
    }

    @Test public void printAllPrintsOnePagePerShownImage() throws Exception {
        OverviewDialogCore c = load("ok.jpg", "part.jpg", "none.jpg");
        filter(1);
        // Filter 1 leaves two of the three images shown, so pages 0 and 1 exist and page 2 does
        // not.
        PrintHandler h = printAll(c, new ProgressProperties(true, true));
        // 612 x 792 points is the US Letter paper of a default PageFormat.
        BufferedImage sheet = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        PageFormat pf = new PageFormat();
        assertEquals(Printable.PAGE_EXISTS, h.print(sheet.getGraphics(), pf, 0));
        assertEquals(Printable.PAGE_EXISTS, h.print(sheet.getGraphics(), pf, 1));
        assertEquals(Printable.NO_SUCH_PAGE, h.print(sheet.getGraphics(), pf, 2));
    }

    @Test public void printAllAfterACancelledOnePrintsEveryPage() throws Exception {
        OverviewDialogCore c = load("ok.jpg", "part.jpg");
        ProgressProperties cancelled = new ProgressProperties(true, true);
        printAll(c, cancelled);
        // The first run's properties are cancelled only after that run ends, and the second run
        // gets new properties, so both of its pages must be drawn.
        cancelled.setCancelled(true);
        PrintHandler h = printAll(c, new ProgressProperties(true, true));
        for(int page = 0; page < 2; page++) {
            BufferedImage sheet = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
            assertEquals(Printable.PAGE_EXISTS, h.print(sheet.getGraphics(), new PageFormat(), page));
            // A new TYPE_INT_RGB sheet starts all black, so a centre pixel that is not black shows
            // the page was drawn there.
            assertNotEquals(Color.BLACK.getRGB(), sheet.getRGB(306, 396));
        }
    }

    @Test public void squarePageKeepsItsResolutionForPrintAndSave() throws Exception {
        o = new Overview(Overview.draw(tmp.newFile("square.png"), 1200, 1200, 3));
        BufferedImage sheet = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics g = sheet.getGraphics();
        g.setColor(Color.WHITE);
        // This sheet is filled white first, so the centre check looks for any drawing that is not
        // white.
        g.fillRect(0, 0, 612, 792);
        printAll(o.core, new ProgressProperties(true, true)).print(g, new PageFormat(), 0);
        assertNotEquals(Color.WHITE.getRGB(), sheet.getRGB(306, 396));
        assertTrue(savedResolution("square.png") > 0);
    }

    /** Saves the named image as png, as Save all does, and gives the pixels per metre it carries. */
    private int savedResolution(String name) throws Exception {
        File out = tmp.newFile();
        image(name).runCommandQueue(new ProgressProperties(true, true), out, "png");
        try(ImageInputStream in = ImageIO.createImageInputStream(out)) {
            ImageReader r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            // In the PNG native metadata the pHYs node holds the physical pixel density, which is
            // read as pixels per metre.
            IIOMetadataNode tree = (IIOMetadataNode)r.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
            // When no pHYs node was written, item(0) is null and reading its attribute throws,
            // which fails the calling test.
            return Integer.parseInt(((IIOMetadataNode)tree.getElementsByTagName("pHYs").item(0)).getAttribute("pixelsPerUnitXAxis"));
        }
    }

    /** Opens the named image in Quick edit or Fine edit and applies the perspective wizard there. */
    private void wizard(OverviewDialogCore c, String name, boolean fine) throws Exception {
        image(name);
        c.startEditor(o.window, new ProgressProperties(true, false), fine);
        EditWindow ew = Pages.window(EditWindow.class);
        // The wizard gets the editor's dc core and the editor as owner, and it is built and shown
        // on the event thread.
        SwingUtilities.invokeAndWait(() -> new PerspectiveCorrectionWindow(0, (EditorDialogCore)Overview.get(ew, "dc"), ew).setVisible(true));
        Pages.press(Pages.window(PerspectiveCorrectionWindow.class), Text.LABEL_APPLY[0]);
        // Up to 60 seconds are allowed for every progress window to close, which marks the
        // wizard's work as finished.
        assertTrue(Pages.waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof ProgressWindow && w.isShowing()), 60000));
        ew.dispose();
    }

    @Test public void wizardGivesTheSameResolutionInQuickAndFineEdit() throws Exception {
        OverviewDialogCore c = load("part1.jpg", "part2.jpg");
        wizard(c, "part1.jpg", false);
        wizard(c, "part2.jpg", true);
        int fine = savedResolution("part2.jpg");
        // The tolerance is a fiftieth of the Fine edit value; for example, 2835 pixels per metre
        // allows a difference of up to 56.
        assertEquals(fine, savedResolution("part1.jpg"), fine / 50);
    }
}
