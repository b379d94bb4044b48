package gui.swing;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.Test;

import resources.Text;
import testutil.Pages;

/**
 * Help > Documentation opens at once with the index and the main page,
 * also on a busy machine, and the index's Tips link opens the tips.
 */
public class DocumentationWindowTest extends EditorCase {
    private static String text(JEditorPane pane) throws Exception {
        return pane.getDocument().getText(0, pane.getDocument().getLength());
    }

    @Test public void helpShowsIndexAndMainPageAndTheTipsLinkOpensTips() throws Exception {
        // a busy machine: Swing's ten background workers are all taken for now
        CountDownLatch busy = new CountDownLatch(1);
        for(int i = 0;i < 10;i++) new SwingWorker<Object, Object>() {
            protected Object doInBackground() throws Exception {
                busy.await();
                return null;
            }
        }.execute();
        SwingUtilities.invokeAndWait(menuItem(Text.LABEL_DOC[LANG])::doClick);
        List<JEditorPane> panes = Pages.all(Pages.window(DocumentationWindow.class), JEditorPane.class);
        JEditorPane index = panes.get(0), contents = panes.get(1);
        String links = text(index);
        assertTrue(links.contains("Documentation") && links.contains("Tips"));
        assertTrue(text(contents).contains("Open a photo"));
        busy.countDown();
        Rectangle r = index.modelToView2D(links.indexOf("Tips") + 1).getBounds();
        dispatch(index, new MouseEvent(index, MouseEvent.MOUSE_CLICKED, 0, 0, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        assertTrue(Pages.waitFor(() -> contents.getText().contains("Photograph the page"), 20000));
    }
}
