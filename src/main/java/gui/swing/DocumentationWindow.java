package gui.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import resources.Text;

/**
 * A rather simple browser-like help and documentation window.
 */

public class DocumentationWindow extends JFrame {

  private JEditorPane index, contents;
  
  
  /**
   * Creates a new Documentation window.
   * 
   * @param language The index of the language to present text and doc in.
   * @param startPage The file name of the document to present when opening the window.
   * @throws Exception When reading a doc file fails.
   */
  public DocumentationWindow(int language, String startPage) throws Exception {
    // Initial settings
    setResizable(true);
    setTitle(Text.LABEL_DOC[language]);
    setIconImage(new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png")).getImage());

    // Get HTML content for nav and contents pane.
    // The index and the start page come from the doc folder of the chosen language's code. Each
    // is read completely before the window uses it; the page's URL resolves its links.
    URL page = ClassLoader.getSystemResource("doc/" + Text.MISC_LANGUAGE_CODE[language] + "/nav.html");
    index = new JEditorPane("text/html", "");
    index.read(page.openStream(), page);
    page = ClassLoader.getSystemResource("doc/" + Text.MISC_LANGUAGE_CODE[language] + "/" + startPage);
    contents = new JEditorPane("text/html", "");
    contents.read(page.openStream(), page);
    
    index.setEditable(false);
    contents.setEditable(false);
    index.setMargin(new Insets(5, 5, 5, 5));
    contents.setMargin(new Insets(5, 5, 5, 5));
    // Activating a link in the index loads its target into the contents pane; the index itself
    // never changes page.
    index.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
          try {
            contents.setPage(event.getURL());
          } catch (IOException ex) {
            // Unavailable pages are silently ignored.
          }
      }
    });
    JScrollPane indexPane = new JScrollPane(index);
    JScrollPane contentsPane = new JScrollPane(contents);

    // Patch scroll pane size.
    indexPane.setPreferredSize(new Dimension(150 + (int)indexPane.getVerticalScrollBar().getPreferredSize().getWidth(),
                                             indexPane.getPreferredSize().height));
    
    // Layout window
    getContentPane().add(indexPane, BorderLayout.WEST);
    getContentPane().add(contentsPane, BorderLayout.CENTER);

    // Detect screen size.
    int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
    int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;

    // Final sizing and positioning.
    pack();
    // At most 820 wide and 80% of screen height, anchored to the right edge, 10% down.
    setSize(Math.min(screenWidth, 820), screenHeight * 8 / 10);
    setLocation(Math.max(0, screenWidth - 820), screenHeight / 10);
  }
  
}
