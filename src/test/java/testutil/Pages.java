package testutil;

import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Test images and waiting helpers shared by the tests.
 */
public class Pages {

    /**
     * Draws a photo of a light, slightly skewed page with text lines on a dark background.
     * @param file - the image file to write (jpg or png by its extension)
     * @param w - the width
     * @param h - the height
     * @return the file
     */
    public static File drawPage(File file, int w, int h) throws IOException {
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(new Color(40, 40, 50));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(235, 230, 220));
        g.fillPolygon(new int[] { w * 12 / 100, w * 88 / 100, w * 85 / 100, w * 15 / 100 },
                      new int[] { h * 10 / 100, h * 13 / 100, h * 90 / 100, h * 87 / 100 }, 4);
        g.setColor(Color.DARK_GRAY);
        for(int y = h / 5;y < h * 4 / 5;y += h / 20) g.fillRect(w / 4, y, w / 2, 3);
        g.dispose();
        String name = file.getName();
        ImageIO.write(b, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    /**
     * Lets the event thread finish what is queued.
     */
    public static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Waits until the condition holds, at most the given time.
     * @return whether it holds
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while(!condition.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        return condition.getAsBoolean();
    }

    /** Finds the showing window of the class, waiting for it. */
    public static <T extends Window> T window(Class<T> c) throws Exception {
        Window[] found = new Window[1];
        Pages.waitFor(() -> {
            for(Window w : Window.getWindows()) if(c.isInstance(w) && w.isShowing()) found[0] = w;
            return found[0] != null;
        }, 20000);
        if(found[0] == null) fail("no " + c.getSimpleName());
        return c.cast(found[0]);
    }

    /**
     * Finds the showing dialog of the class once it has been up a moment: a modal dialog shown from
     * another thread and closed before its show() waits for it, waits forever.
     */
    public static <T extends Window> T dialog(Class<T> c) throws Exception {
        T d = window(c);
        Thread.sleep(300);
        return d;
    }

    /** The components of the class inside the container, in depth-first order. */
    public static <T> List<T> all(Container c, Class<T> cls) {
        List<T> l = new ArrayList<T>();
        for(Component x : c.getComponents()) {
            if(cls.isInstance(x)) l.add(cls.cast(x));
            if(x instanceof Container) l.addAll(all((Container)x, cls));
        }
        return l;
    }

    /** Clicks the button with the text in the container, on the event thread. */
    public static void press(Container c, String text) throws Exception {
        for(JButton b : all(c, JButton.class)) if(text.equals(b.getText())) {
            SwingUtilities.invokeAndWait(b::doClick);
            return;
        }
        fail("no button " + text);
    }
}
