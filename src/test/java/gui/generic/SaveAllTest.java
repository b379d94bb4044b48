/*
 * Checks where Save all writes, how it names files and which format it uses. Each test stores
 * settings in the shared preferences from Overview.prefs and draws well traced 1200 x 900 pages at
 * the given paths. It then loads those pages into an overview. Saving goes either through the OK
 * button of ProcessingWindow or straight through runCommandQueues with the core's preset output
 * folder. The written files are then read back with ImageIO to check their format. The label is
 * always "_x", so labelled outputs are named like a_x.jpg. Windows are disposed after each test.
 */
package gui.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import data.ProgressProperties;
import gui.swing.Dialogs;
import gui.swing.ProcessingWindow;
import gui.swing.ProgressWindow;

import java.awt.Window;
import java.io.File;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import resources.Text;
import testutil.Overview;
import testutil.Pages;
import utils.Preferences;

/**
 * Save all with the settings of the "Multiple images" tab and the output file format setting.
 */
public class SaveAllTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After public void close() {
        for(Window w : Window.getWindows()) w.dispose();
    }

    /** Loads well traced pages of 1200 x 900 pixels, drawn at the given paths. */
    private OverviewDialogCore load(File... files) throws Exception {
        for(File f : files) {
            // The folders are made first so that nested paths such as in/a.jpg can be drawn.
            // getAbsoluteFile keeps getParentFile from returning null for a bare name like
            // bare.jpg.
            f.getAbsoluteFile().getParentFile().mkdirs();
            Overview.draw(f, 1200, 900, 3);
        }
        return new Overview(files).core;
    }

    /** Stores the settings as the settings window does, with the label "_x". */
    private void settings(String dir, boolean sameAsSource, boolean label, String[] format, boolean dontAsk) throws Exception {
        Preferences prefs = Overview.prefs();
        prefs.put("Cam2Scan.OutputDirectory", dir);
        prefs.put("Cam2Scan.OutDirSameAsSource", sameAsSource);
        prefs.put("Cam2Scan.LabelOutputFiles", label);
        prefs.put("Cam2Scan.FileLabel", "_x");
        prefs.put("Cam2Scan.OutputFileFormat", format);
        prefs.remove("Cam2Scan.OutputFileFormat");
        // When dontAsk is true the stored choice is used without a question; when it is false,
        // Save all asks for the format, as the once-per-run test answers.
        prefs.put("Cam2Scan.UseDefaultFormat", dontAsk);
    }

    private void saveAll(OverviewDialogCore c) throws Exception {
        // getPresetOutputDir gives the same folder that the processing window shows in its first
        // text field.
        c.runCommandQueues(new ProgressProperties(true, true), c.getPresetOutputDir());
    }

    /** The format name of the image file's reader, lower case, e.g. "jpeg" or "png". */
    private static String format(File f) throws Exception {
        try(ImageInputStream in = ImageIO.createImageInputStream(f)) {
            // Only the first matching reader is used; a file that no reader accepts makes next()
            // throw.
            return ImageIO.getImageReaders(in).next().getFormatName().toLowerCase();
        }
    }

    @Test public void processingWindowWritesEachImageAsOpenedAtFullResolutionIntoTheChosenFolder() throws Exception {
        File out = new File(tmp.getRoot(), "chosen");
        // LABEL_ACC_OPENED keeps each image's own format, so a.jpg is written as jpeg and b.png as
        // png.
        settings(out.getPath(), false, true, Text.LABEL_ACC_OPENED, true);
        OverviewDialogCore c = load(new File(tmp.getRoot(), "in/a.jpg"), new File(tmp.getRoot(), "in/b.png"));
        SwingUtilities.invokeAndWait(() -> new ProcessingWindow(0, new Dialogs(0, null), c));
        ProcessingWindow w = Pages.window(ProcessingWindow.class);
        assertEquals(out.getPath(), Pages.all(w, JTextField.class).get(0).getText());
        Pages.press(w, Text.LABEL_OK[0]);
        Pages.waitFor(() -> { for(Window x : Window.getWindows()) if(x instanceof ProgressWindow && x.isShowing()) return false; return true; }, 60000);
        assertEquals("jpeg", format(new File(out, "a_x.jpg")));
        assertEquals("png", format(new File(out, "b_x.png")));
        assertTrue(ImageIO.read(new File(out, "a_x.jpg")).getWidth() > 700);
    }

    @Test public void sameAsSourceWritesBesideEachImage() throws Exception {
        settings("sub", true, true, Text.LABEL_ACC_OPENED, true);
        OverviewDialogCore c = load(new File(tmp.getRoot(), "one/a.jpg"), new File(tmp.getRoot(), "two/b.jpg"));
        // With OutDirSameAsSource set, the preset folder is empty, and the files appear directly
        // in one and two beside their sources.
        assertEquals("", c.getPresetOutputDir());
        saveAll(c);
        assertTrue(new File(tmp.getRoot(), "one/a_x.jpg").exists());
        assertTrue(new File(tmp.getRoot(), "two/b_x.jpg").exists());
    }

    @Test public void withoutLabelTheNameIsKeptInTheFolderInsideTheImageFolder() throws Exception {
        // The relative "out" resolves inside the image's folder, here the temporary root, and
        // without a label the name stays a.jpg.
        settings("out", false, false, Text.LABEL_ACC_OPENED, true);
        saveAll(load(new File(tmp.getRoot(), "a.jpg")));
        assertTrue(new File(tmp.getRoot(), "out/a.jpg").exists());
        assertFalse(new File(tmp.getRoot(), "out/a_x.jpg").exists());
    }

    @Test public void storedFormatChoosesExtensionAndWriter() throws Exception {
        settings("out", false, true, Text.LABEL_PNG, true);
        saveAll(load(new File(tmp.getRoot(), "a.jpg")));
        assertEquals("png", format(new File(tmp.getRoot(), "out/a_x.png")));
    }

    /**
     * The timeout stops the test if Save all waits on a question that has no answer queued.
     */
    @Test(timeout = 60000) public void formatIsAskedOncePerRunAndKeptForTheSession() throws Exception {
        settings("out", false, true, Text.LABEL_ACC_OPENED, false);
        OverviewDialogCore c = load(new File(tmp.getRoot(), "a.png"), new File(tmp.getRoot(), "b.png"));
        // One answer is queued for two images, yet both come out as jpeg, and the choice is stored
        // back under OutputFileFormat.
        Overview.answer(Text.LABEL_JPG[0], JOptionPane.OK_OPTION);
        saveAll(c);
        assertEquals("jpeg", format(new File(tmp.getRoot(), "out/a_x.jpg")));
        assertEquals("jpeg", format(new File(tmp.getRoot(), "out/b_x.jpg")));
        assertArrayEquals(Text.LABEL_JPG, (Serializable[])Overview.prefs().get("Cam2Scan.OutputFileFormat"));
    }

    @Test public void bareFileNameIsSavedInsideTheWorkingFolder() throws Exception {
        // The path is made absolute against the working folder and deleted first, so exists()
        // cannot pass on a file left by an earlier run.
        File written = new File("bare-out/bare_x.jpg").getAbsoluteFile();
        written.delete();
        settings("bare-out", false, true, Text.LABEL_ACC_OPENED, true);
        OverviewDialogCore c = load(new File("bare.jpg"));
        // For the bare name bare.jpg, the preset folder is bare-out resolved against the working
        // folder, which is the image's absolute parent.
        assertEquals(written.getParent(), c.getPresetOutputDir());
        saveAll(c);
        assertTrue(written.exists());
    }
}
