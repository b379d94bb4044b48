package testutil;

import static org.junit.Assert.fail;

import gui.generic.OverviewDialogCore;
import gui.swing.OverviewWindow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import resources.GlobalInfos;
import utils.Preferences;

/**
 * An overview window of the program started behind the check as edition 5, and helpers to drive it.
 */
public class Overview {
    private static Preferences prefs;
    public final OverviewWindow window;
    public final OverviewDialogCore core;

    /**
     * The preferences of the program, started once per test JVM (with a stored language and no image).
     */
    public static Preferences prefs() throws Exception {
        if(prefs == null) {
            GlobalInfos.setType(5);
            new File("preferences").delete();
            Preferences p = new Preferences(new File("preferences"));
            p.put("Cam2Scan.Language", 0);
            p.save();
            Class.forName("Cam2Scan").getMethod("main", String[].class).invoke(null, (Object)new String[0]);
            OverviewWindow w = Pages.window(OverviewWindow.class);
            prefs = (Preferences)get(w, "prefs");
            w.dispose();
        }
        return prefs;
    }

    /**
     * Opens an overview window on the program's preferences and loads the files into it, as the start
     * does with command line files.
     */
    public Overview(File... files) throws Exception {
        prefs();
        window = new OverviewWindow(0, prefs);
        window.setVisible(true);
        core = (OverviewDialogCore)get(window, "odc");
        window.loadImages(Arrays.asList(files));
        if(!Pages.waitFor(() -> !(Boolean)get(window, "loadLock"), 90000))
            fail("loading did not end");
    }

    /**
     * Draws a page (see Pages.drawPage) that traces well (3), incomplete (2, a notch cut into its top
     * edge) or not at all (1, blank).
     */
    public static File draw(File f, int w, int h, int trace) throws IOException {
        Pages.drawPage(f, w, h);
        if(trace == 3) return f;
        BufferedImage b = ImageIO.read(f);
        Graphics g = b.getGraphics();
        g.setColor(new Color(40, 40, 50));
        if(trace == 2) g.fillRect(w * 4 / 10, 0, w / 10, h / 2);
        else g.fillRect(0, 0, w, h);
        ImageIO.write(b, f.getName().substring(f.getName().lastIndexOf('.') + 1), f);
        return f;
    }

    /** Clicks the thumbnail of the named file as the overview pane passes clicks on. */
    public void click(String name, boolean shift, boolean ctrl) {
        int[] p = find(name);
        core.registerImagesClick(p[0], p[1], shift, ctrl);
    }

    /** The first point, near the top left, at which the pane shows the named file's tooltip. */
    public int[] find(String name) {
        for(int y = 10;y < 3000;y += 20) for(int x = 10;x < 3000;x += 10)
            if(core.getImageToolTipText(x, y).equals(name)) return new int[] { x, y };
        fail("no thumbnail " + name);
        return null;
    }

    /** Reads a private field, as the window holds its parts. */
    public static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch(ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers the next option pane that shows, from another thread: gives the input (if not null) and
     * closes it with the value.
     */
    public static void answer(Object input, Object value) {
        new Thread(() -> {
            try {
                JOptionPane p = Pages.all(Pages.dialog(JDialog.class), JOptionPane.class).get(0);
                SwingUtilities.invokeAndWait(() -> {
                    if(input != null) p.setInputValue(input);
                    p.setValue(value);
                });
            } catch(Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
