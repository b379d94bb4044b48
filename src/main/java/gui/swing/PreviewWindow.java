package gui.swing;

import app.IPreviewGenerator;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import resources.Text;

/**
 * This frame shows a window with a preview image. The user can zoom in and out
 * by clicking and scroll by dragging. Everything is done by the PreviewPanel
 * class.
 * 
 * @see gui.swing.PreviewPanel
 */
public class PreviewWindow extends JFrame {
	/**
	 * Set in the constructor; the getters and redraw depend on it.
	 */
	PreviewPanel preview = null;
	
	/**
	 * Creates a window with an image preview.
	 * @param lang index for the GUI language
	 * @param gen a preview image generator
	 * @param aspectRatio a starting aspect ratio (may be changed by redraw())
	 * @param width of the window in pixels
	 * @param height of the window in pixels
	 * @param x location of the left edge of the window
	 * @param y location of the upper edge of the window
	 */
	public PreviewWindow(int lang, IPreviewGenerator gen, float aspectRatio, int width, int height, int x, int y) {
		this.setResizable(true);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setTitle(Text.LABEL_PREVIEW[lang]);
		this.setIconImage((new ImageIcon(ClassLoader.getSystemResource("resources/Cam2ScanIcon.png"))).getImage());
		// Only the width is needed; the bottom edge is not limited.
		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width;
		this.getContentPane().setLayout(new BorderLayout());
		
		preview = new PreviewPanel(gen, aspectRatio);
		this.getContentPane().add(preview, BorderLayout.CENTER);
		
		// tooltip with help message. suppressed by first mouse press
		preview.setToolTipText(Text.MESSAGE_PREVIEW[lang]);
		// Clearing the tooltip on the first press keeps the help text from covering the image once
		// the user interacts.
		preview.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {}

			@Override
			public void mousePressed(MouseEvent e) {
				preview.setToolTipText(null);
			}

			@Override
			public void mouseReleased(MouseEvent e) {}

			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseExited(MouseEvent e) {}
 		});

		// set dimensions of the window
		this.setSize(width, height);
		// Pulls the window left so its right edge stays on screen and keeps its top at or below 0;
		// a window wider than the screen gets a negative x.
		this.setLocation(Math.min(x, screenWidth - width), Math.max(0, y));
	}
	
	/** Returns width of the actual preview drawing area */
	public int getPanelWidth() {
		// Zero until the window has been laid out.
		return preview.getWidth();
	}

	/** Returns height of the actual preview drawing area */
	public int getPanelHeight() {
		return preview.getHeight();
	}
	
	/**
	 * Triggers a repaint event for the preview panel.
	 * @param aspectRatio new aspect ratio of the image to display
	 */
	public void redraw(float aspectRatio) {
		preview.redraw(aspectRatio);
	}
}
