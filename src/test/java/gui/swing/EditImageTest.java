/*
 * Checks the editor's image operations through the EditorCase fixture: most tests draw an 800x600
 * page photo with open, run one operation on the dialog core dc, and read the result back from dc,
 * the application core app, written files or the print handler. The print test changes the print
 * mode through the shared prefs between calls to the same handler. Light and dark are judged with
 * the brightness helper, so a pixel counts as page or background by its mean channel value.
 */
package gui.swing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import app.ImageProcessor;
import app.PrintHandler;
import data.ProgressProperties;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

import resources.Text;
import testutil.Pages;
import utils.Preferences;

/**
 * The editor on the image: straighten, brightness, rotate, undo and redo, saving, printing and
 * the settings window.
 */
public class EditImageTest extends EditorCase {
    /**
     * The same progress settings, built with both flags false, go to each long operation in these
     * tests.
     */
    private static final ProgressProperties NO_PROGRESS = new ProgressProperties(false, false);

    /**
     * Mean of the three channels, 0 to 255; e.g. pure red (255, 0, 0) gives 255 / 3 = 85.
     */
    private static int brightness(BufferedImage img, int x, int y) {
        Color c = new Color(img.getRGB(x, y));
        return (c.getRed() + c.getGreen() + c.getBlue()) / 3;
    }

    @Test
    public void straightenGivesThePageAtThePresetSize() throws Exception {
        open("page.jpg");
        int w = app.getStraightenSettings().width;
        int h = app.getStraightenSettings().height;
        // The preset size is read before straightening and the result must match it exactly.
        dc.doStraighten(NO_PROGRESS);
        BufferedImage img = dc.getImage();
        assertEquals(w, img.getWidth());
        assertEquals(h, img.getHeight());
        // Points three pixels in from each edge; w - 4 is the fourth pixel from the right, as
        // indices end at w - 1, and each must be bright enough (over 180) to lie on the page.
        int[][] corners = { { 3, 3 }, { w - 4, 3 }, { 3, h - 4 }, { w - 4, h - 4 } };
        for(int[] c : corners) assertTrue(brightness(img, c[0], c[1]) > 180);
        assertEquals(0, app.getNumberOfPoints());
    }

    /**
     * Puts four points on a w by h rectangle with its top left at (100, 50), in the order top
     * left, top right, bottom left, bottom right, then calls getStraightenPresets so the settings
     * read through app.getStraightenSettings follow this outline.
     */
    private void page(int w, int h) {
        dc.doResetOutline();
        app.addPoint(100, 50, 0, 0);
        app.addPoint(100 + w, 50, 0, 0);
        app.addPoint(100, 50 + h, 0, 0);
        app.addPoint(100 + w, 50 + h, 0, 0);
        dc.getStraightenPresets(null);
    }

    /** Letter (11 x 8.5 in) is kept for a page of its shape, another shape gets its own pixels. */
    @Test
    public void straightenPresetsFollowTheFormat() throws Exception {
        open("page.png");
        // 660 x 510 has the Letter ratio: 660 / 11 = 60 and 510 / 8.5 = 60, so Letter is kept at
        // 60 pixels per inch.
        page(660, 510);
        assertEquals(60, app.getStraightenSettings().res);
        assertEquals(660, app.getStraightenSettings().width);
        assertEquals(510, app.getStraightenSettings().height);
        // 660 x 280 fits no such ratio, so width and height are the outline's own pixels.
        page(660, 280);
        assertEquals(660, app.getStraightenSettings().width);
        assertEquals(280, app.getStraightenSettings().height);
    }

    @Test
    public void brightnessLightensThePage() throws Exception {
        open("page.png");
        BufferedImage before = dc.getImage();
        dc.doBrightness(NO_PROGRESS);
        // Brightness yields a new image object, and the edit counts as one state step.
        assertNotSame(before, dc.getImage());
        assertTrue(brightness(dc.getImage(), 400, 140) > brightness(before, 400, 140));
        assertEquals(1, dc.getStateIndex());
    }

    /** A grid with a flat field is dropped: equalize then works on the single field as without it. */
    @Test
    public void equalizeFallsBackFromAnInvalidGrid() throws Exception {
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // The top left quarter is a flat gray 0x808080; the rest is a ramp along x + y, e.g. x + y
        // = 200 gives 100 * 0x10101, level 100 in each channel.
        for(int x = 0;x < 200;x++) for(int y = 0;y < 200;y++) img.setRGB(x, y, x < 100 && y < 100 ? 0x808080 : (x + y) * 0x10101 / 2);
        BufferedImage plain = ImageProcessor.enhance(img, false, 0, 0, true, NO_PROGRESS);
        // The two calls differ only in the second argument; the results are compared on a grid
        // every 7 pixels, 29 by 29 samples.
        BufferedImage equalized = ImageProcessor.enhance(img, true, 0, 0, true, NO_PROGRESS);
        for(int x = 0;x < 200;x += 7) for(int y = 0;y < 200;y += 7) assertEquals(plain.getRGB(x, y), equalized.getRGB(x, y));
    }

    @Test
    public void rotateLeftAndRight() throws Exception {
        BufferedImage img = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        img.setRGB(10, 5, Color.RED.getRGB());
        dc.setImageAndTrace(img);
        // A quarter turn maps (x, y) to (y, 79 - x) on the 80-wide image, so the red pixel at (10,
        // 5) lands at (5, 69) and the width becomes the old height, 60.
        dc.doRotate(1);
        assertEquals(60, dc.getImage().getWidth());
        assertEquals(Color.RED.getRGB(), dc.getImage().getRGB(5, 69));
        // The opposite turn maps it back to (10, 5) and width 80.
        dc.doRotate(2);
        assertEquals(80, dc.getImage().getWidth());
        assertEquals(Color.RED.getRGB(), dc.getImage().getRGB(10, 5));
    }

    /** A second image starts with no undo step. */
    @Test
    public void undoRedoAndASecondImage() throws Exception {
        open("page.png");
        dc.doStraighten(NO_PROGRESS);
        BufferedImage straightened = dc.getImage();
        dc.doBrightness(NO_PROGRESS);
        BufferedImage brightened = dc.getImage();
        // Original plus two edits give three states with the index on the last.
        assertEquals(2, dc.getStateIndex());
        assertEquals(3, dc.getStates().size());
        dc.doUndo();
        assertEquals(straightened.getWidth(), dc.getImage().getWidth());
        dc.doUndo();
        // Two undos reach the original photo, which open draws 800 wide.
        assertEquals(800, dc.getImage().getWidth());
        dc.doRedo();
        dc.doRedo();
        assertEquals(brightened.getRGB(10, 10), dc.getImage().getRGB(10, 10));
        // Opening another image clears the undo list.
        open("second.png");
        assertEquals(0, dc.getStates().size());
        assertEquals(0, dc.getStateIndex());
    }

    @Test
    public void saveAsJpgAndPngWithResolution() throws Exception {
        open("page.png");
        dc.doStraighten(NO_PROGRESS);
        File jpg = new File(tmp.getRoot(), "out.jpg");
        File png = new File(tmp.getRoot(), "out.png");
        dc.doSave(jpg.toURI(), "jpg");
        dc.doSave(png.toURI(), "png");
        assertEquals(dc.getImage().getWidth(), ImageIO.read(jpg).getWidth());
        try(ImageInputStream in = ImageIO.createImageInputStream(png)) {
            ImageReader r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            assertEquals(dc.getImage().getHeight(), r.getHeight(0));
            IIOMetadataNode tree = (IIOMetadataNode) r.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
            IIOMetadataNode phys = (IIOMetadataNode) tree.getElementsByTagName("pHYs").item(0);
            assertEquals("meter", phys.getAttribute("unitSpecifier"));
            // pHYs stores pixels per meter; times 0.0254 gives dots per inch, e.g. 11811 per meter
            // is about 300.0 dpi, and 0.5 covers rounding to whole pixels per meter.
            assertEquals(app.getOutputDPI(), Integer.parseInt(phys.getAttribute("pixelsPerUnitXAxis")) * 0.0254, 0.5);
        }
    }

    @Test
    public void printDrawsThePageInEachFitMode() throws Exception {
        open("page.png");
        dc.doStraighten(NO_PROGRESS);
        // The thread closes the print dialog, which is modal; join waits until it is gone before
        // the handler is read.
        Thread t = answer(null);
        dc.doPrint();
        t.join();
        Field f = dc.getClass().getDeclaredField("printHandler");
        f.setAccessible(true);
        // The handler that dc.doPrint set up is read from the private field by reflection.
        PrintHandler handler = (PrintHandler) f.get(dc);
        PageFormat pf = new PageFormat();
        int[] widths = new int[3];
        for(int mode = 0;mode < 3;mode++) {
            prefs.put("Cam2Scan.DefaultPrintMode", mode);
            // A new sheet is all black, so only pixels the handler drew count as page in the
            // middle row.
            BufferedImage sheet = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
            assertEquals(Printable.PAGE_EXISTS, handler.print(sheet.getGraphics(), pf, 0));
            for(int x = 0;x < sheet.getWidth();x++) if(brightness(sheet, x, sheet.getHeight() / 2) > 30) widths[mode]++;
        }
        // the page (11 x 8.5 in) is larger than the imageable area
        assertEquals(pf.getImageableWidth(), widths[0], 3);
        // Modes 0 and 1 give the same width for this page, mode 2 the full paper width.
        assertEquals(widths[0], widths[1]);
        assertEquals(pf.getWidth(), widths[2], 0);
    }

    @Test
    public void settingsOkWritesPreferences() throws Exception {
        File file = new File("preferences");
        ew.showSettings();
        // Pressing OK writes the file "preferences" in the working directory.
        Pages.press(Pages.window(SettingsWindow.class), Text.LABEL_OK[LANG]);
        assertTrue(file.exists());
        Preferences stored = new Preferences(file);
        // The stored values are the defaults that EditorCase.startEditor put in.
        assertEquals(0, stored.get("Cam2Scan.Language"));
        assertArrayEquals(Text.FORMAT_LETTER, (String[]) stored.get("Cam2Scan.DefaultFormat"));
        assertEquals(5, stored.get("Cam2Scan.DefaultResolution"));
    }
}
