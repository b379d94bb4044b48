package utils;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * GUI tools
 */
public class GUIUtils {

    /**
     * Gives all components the size of the largest one (width and height).
     * @param widgets - a list of components
     * @return - the common size
     */
    public static Dimension equalizeWidgets(List widgets) {
        Dimension max = new Dimension(0, 0);
        for(Iterator i = widgets.iterator();i.hasNext();) {
            Dimension d = ((Component)i.next()).getPreferredSize();
            max.width = Math.max(max.width, d.width);
            max.height = Math.max(max.height, d.height);
        }
        for(Iterator i = widgets.iterator();i.hasNext();) {
            Component c = (Component)i.next();
            c.setSize(max);
            c.setPreferredSize(max);
        }
        return max;
    }

    /**
     * Gives all components the width or the height of the largest one.
     * @param widgets - a list of components
     * @param extraWidth - pixels added to the width
     * @param extraHeight - pixels added to the height
     * @param axis - 1 for the width, 2 for the height
     */
    public static void equalizeWidgets(List widgets, int extraWidth, int extraHeight, int axis) {
        int max = 0;
        for(Iterator i = widgets.iterator();i.hasNext();) {
            Dimension d = ((Component)i.next()).getPreferredSize();
            max = Math.max(max, axis == 1 ? d.width : d.height);
        }
        for(Iterator i = widgets.iterator();i.hasNext();) {
            Component c = (Component)i.next();
            Dimension d = c.getPreferredSize();
            if(axis == 1) d.width = max;
            else d.height = max;
            d.width += extraWidth;
            d.height += extraHeight;
            c.setPreferredSize(d);
            c.setSize(d);
        }
    }

    /**
     * Shows an image centred on the screen in a window without decorations for some time.
     * @param url - the image; null shows nothing
     * @param millis - the time to show it
     */
    public static void showSplashScreen(URL url, int millis) {
        if(url == null) return;
        JWindow splash = new JWindow();
        splash.getContentPane().add(new JLabel(new ImageIcon(url)));
        splash.pack();
        splash.setLocationRelativeTo(null);
        splash.setVisible(true);
        try {
            Thread.sleep(millis);
        } catch(InterruptedException e) {
        }
        splash.dispose();
    }

    /**
     * Loads an image and waits until it is complete.
     * @param url - the image
     * @return the image
     */
    public static Image loadImage(URL url) {
        Image image = Toolkit.getDefaultToolkit().getImage(url);
        MediaTracker mt = new MediaTracker(new Canvas());
        mt.addImage(image, 0);
        try {
            mt.waitForID(0);
        } catch(InterruptedException e) {
        }
        return image;
    }

    /**
     * Returns the union of the bounds of all screens.
     * @return - the bounds
     */
    public static Rectangle getMultiScreenBounds() {
        Rectangle bounds = new Rectangle();
        GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for(int i = 0;i < screens.length;i++) {
            bounds = bounds.union(screens[i].getDefaultConfiguration().getBounds());
        }
        return bounds;
    }

    /**
     * Opens a web page in the system browser.
     * @param url - the address
     */
    public static void openURL(String url) {
        try {
            if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                Runtime.getRuntime().exec(new String[] { "xdg-open", url });
            }
        } catch(Exception e) {
            // No browser could be started; the page stays closed.
        }
    }
}
