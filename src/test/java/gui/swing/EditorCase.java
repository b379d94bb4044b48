package gui.swing;

import app.ApplicationCore;
import gui.generic.EditorDialogCore;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import resources.GlobalInfos;
import resources.Text;
import testutil.Pages;
import utils.Preferences;

/**
 * The editor as Cam2Scan.main builds it for English, with the preference defaults main puts
 * there, plus helpers to drive its overview panel and answer its dialogs.
 */
public abstract class EditorCase {
    protected static final int LANG = 0;
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Preferences prefs;
    protected ApplicationCore app;
    protected EditorDialogCore dc;
    protected EditWindow ew;

    @Before
    public void startEditor() {
        new File("preferences").delete();
        prefs = new Preferences(new File("./preferences"));
        Object[] defaults = { "Language", 0, "DetailZoomLevel", 60, "OutputFileFormat", Text.LABEL_JPG,
            "UseDefaultFormat", true, "DefaultRotMode", 0, "DefaultMirMode", 0, "DefaultResolution", 5,
            "DefaultFormat", Text.FORMAT_LETTER, "DefaultOrientation", 0, "DefaultPrintMode", 1,
            "EdgeDetectBehaviour", 0, "EditMode", 0, "Equalize", false, "LevelDark", 0, "LevelBright", 0,
            "ColorCorrection", true, "OutDirSameAsSource", false, "OutputDirectory", Text.TEXT_SAMPLEDIR[LANG],
            "LabelOutputFiles", true, "FileLabel", Text.TEXT_SAMPLEFILE[LANG] };
        for(int i = 0;i < defaults.length;i += 2) prefs.put("Cam2Scan." + defaults[i], (Serializable) defaults[i + 1]);
        GlobalInfos.setLanguage(LANG);
        app = new ApplicationCore();
        dc = new EditorDialogCore(app, LANG, prefs, null);
        ew = new EditWindow(LANG, dc, null);
        app.addObserver(ew);
    }

    @After
    public void closeWindows() {
        for(Window w : Window.getWindows()) w.dispose();
    }

    /** Draws a 800x600 page photo and opens it as the editor's worker does. */
    protected File open(String name) throws Exception {
        File f = Pages.drawPage(tmp.newFile(name), 800, 600);
        dc.doLoad(f.toURI());
        return f;
    }

    /** Sends a mouse event to the overview panel at image coordinates. */
    protected void mouse(int id, double x, double y, int modifiers, int button) throws Exception {
        JPanel p = ew.pnlOverview;
        SwingUtilities.invokeAndWait(() -> {
            BufferedImage img = dc.getImage();
            // paint once at the panel's size so the core maps as the shown panel does
            p.paint(new BufferedImage(p.getWidth(), p.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            float s = Math.min((p.getWidth() - 40f) / img.getWidth(), (p.getHeight() - 40f) / img.getHeight());
            int px = (p.getWidth() - (int) (img.getWidth() * s)) / 2 + Math.round((float) x * s);
            int py = (p.getHeight() - (int) (img.getHeight() * s)) / 2 + Math.round((float) y * s);
            p.dispatchEvent(new MouseEvent(p, id, System.currentTimeMillis(), modifiers, px, py, 1, false, button));
        });
    }

    protected void click(double x, double y, int modifiers, int button) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, x, y, modifiers, MouseEvent.NOBUTTON);
        mouse(MouseEvent.MOUSE_PRESSED, x, y, modifiers, button);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, modifiers, button);
    }

    protected void dispatch(Component c, AWTEvent e) throws Exception {
        SwingUtilities.invokeAndWait(() -> c.dispatchEvent(e));
    }

    /**
     * Starts a thread that waits for the next modal dialog and presses its button with the given
     * text, or closes it if text is null.
     */
    protected Thread answer(String text) {
        Thread t = new Thread(() -> {
            try {
                Dialog d = Pages.dialog(Dialog.class);
                SwingUtilities.invokeAndWait(() -> {
                    for(AbstractButton b : Pages.all(d, AbstractButton.class)) {
                        if(text != null && text.equals(b.getText())) {
                            b.doClick();
                            return;
                        }
                    }
                    d.dispose();
                });
            } catch(Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    /** The menu item with the given text. */
    protected JMenuItem menuItem(String text) {
        for(int m = 0;m < ew.getJMenuBar().getMenuCount();m++) {
            JMenu menu = ew.getJMenuBar().getMenu(m);
            for(int i = 0;i < menu.getItemCount();i++) {
                if(menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
            }
        }
        return null;
    }
}
