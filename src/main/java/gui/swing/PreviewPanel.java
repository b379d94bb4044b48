package gui.swing;

import app.IPreviewGenerator;
import app.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;

import javax.swing.JPanel;

import resources.GlobalInfos;

/**
 * This panel draws a preview image that can be zoomed in and out and scrolled by
 * dragging. It calls a preview generator for image data.
 */
public class PreviewPanel extends JPanel {
	/**
	 * Margin in pixels on each side of the image at zoom 1; the size calculation subtracts it
	 * twice per axis.
	 */
	private final static int IMAGE_INSETS = 20;
	/**
	 * Each click multiplies or divides the zoom by this factor.
	 */
	private final static int ZOOM_STEP = 2;
	
	private IPreviewGenerator gen;
	/**
	 * Top-left corner of the visible area within the zoomed image, in pixels;
	 * limitViewportPosition keeps it between 0 and image size minus panel size.
	 */
	private int viewportX = 0;
	private int viewportY = 0;
	private float zoom = 1;
	private float aspectRatio;
	
	private Image img;
	private int paintWidth;
	private int paintHeight;
	
	// variables that hold temporary information when dragging the image:
	private int mouseX = -1;
	/**
	 * Both coordinates at -1 means no press is recorded, and both listeners then ignore the event.
	 */
	private int mouseY = -1;
	private int mouseDiffX  = 0;
	private int mouseDiffY = 0;
	private boolean dragActive = false;
	
	/**
	 * Creates a preview panel.
	 * @param gen a preview image generator
	 * @param aspectRatio an initial image aspect ratio (may be changed)
	 */
	public PreviewPanel(IPreviewGenerator gen, float aspectRatio) {
		super();
		
		this.gen = gen;
		this.aspectRatio = aspectRatio;
		
		this.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent e) {}

			@Override
			public void mousePressed(MouseEvent e) {
				mouseX = e.getX();
				mouseY = e.getY();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// A release with no recorded press is ignored.
				if (mouseX < 0 && mouseY < 0)
					return;
				
				// Drag or click is decided by the distance from the press point, not by whether
				// drag events arrived.
				if (checkDrag(e.getX(), mouseX, e.getY(), mouseY))
					doDrag(mouseX, mouseY, e);
				else
					doClick(e);
				
				// reset everything
				mouseX = -1;
				mouseY = -1;
				mouseDiffX = 0;
				mouseDiffY = 0;
				dragActive = false;
			}

			@Override
			public void mouseEntered(MouseEvent e) {}

			@Override
			public void mouseExited(MouseEvent e) {}
			
			/**
			 * Executed when a click is made, but not when it is a drag.
			 * Button 1 zooms in, any other button zooms out.
			 * @param e a mouse event
			 */
			private void doClick(MouseEvent e) {
				int button = e.getButton();
				switch (button) {
				// zooming in
				case MouseEvent.BUTTON1:
					// Find out where to zoom in, limit to valid area inside of image
					int clickX = Math.max(0, 
							Math.min(
									e.getX() - (getWidth() - paintWidth) / 2,
									paintWidth));
					int clickY = Math.max(0,
							Math.min(
									e.getY() - (getHeight() - paintHeight) / 2,
									paintHeight));
					// Moves the click point to the panel centre, then scales by the zoom step.
					// Example: panel 400 wide, paintWidth 360, viewportX 0, click at 300 gives
					// clickX 280, viewportX 80, then 160 + 200 = 360, clamped to 720 - 400 = 320.
					viewportX += clickX - getWidth() / 2;
					viewportY += clickY - getHeight() / 2;
					zoom *= ZOOM_STEP;
					viewportX = viewportX * ZOOM_STEP + getWidth() / 2;
					viewportY = viewportY * ZOOM_STEP + getHeight() / 2;
					
					// Runs after the zoom changed, so the bounds use the new image size.
					limitViewportPosition();
					break;
				// zooming out
				default:
					zoom /= ZOOM_STEP;
					// When the image becomes smaller than the panel, the upper bound goes negative
					// and the viewport settles at 0.
					viewportX = (viewportX - getWidth() / 2) / ZOOM_STEP;
					viewportY = (viewportY - getHeight() / 2) / ZOOM_STEP;
					limitViewportPosition();
				}
				repaint();
			}
				
			/**
			 * Executed when a drag is done.
			 * @param startX where the mouse button was pressed
			 * @param startY where the mouse button was pressed
			 * @param e the mouse event after the button was released
			 */
			private void doDrag(int startX, int startY, MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
					// Dragging right lowers the viewport, so the image follows the cursor.
					viewportX += startX - e.getX();
					viewportY += startY - e.getY();
					limitViewportPosition();
				}
				repaint();
			}				
		});
		
		this.addMouseMotionListener(new MouseMotionListener() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (mouseX < 0 && mouseY < 0)
					return;
				
				// Difference between image position during press and current position. Used for
				// keeping the image attached to the mouse cursor.
				mouseDiffX = mouseX - e.getX();
				mouseDiffY = mouseY - e.getY();
				
				// Limit the difference to make sure the image doesn't exceed its boundaries.
				// Add 1 to make sure there is still at least one pixel to drag.
				int[] size = getPreviewImageSize();
				// Keeps viewport plus difference between 1 and image size minus panel size; the
				// lower bound wins when the image is narrower than the panel.
				mouseDiffX = Math.max(1 - viewportX,
						Math.min(mouseDiffX,
								size[0] - getWidth() - viewportX));
				mouseDiffY = Math.max(1 - viewportY, 
						Math.min(mouseDiffY,
								size[1] - getHeight() - viewportY));
				
				// Once set, dragActive stays true until release, even if the cursor returns near
				// the press point.
				if (checkDrag(e.getX(), mouseX, e.getY(), mouseY))
					dragActive = true;
				
				// Movements within the click tolerance cause no repaint.
				if (dragActive)
					repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {}				
		});
	}
	
	/**
	 * Triggers a repaint event for the panel.
	 * @param aspectRatio new aspect ratio of the image to display
	 */
	public void redraw(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		repaint();
	}
	
	@Override
	public void paint(Graphics g) {
		g.setColor(new Color(0xFF, 0xFF, 0xFF));
		g.fillRect(0, 0, getWidth(), getHeight());
		
		// Don't try drawing at too small dimensions.
		if (getWidth() <= IMAGE_INSETS + 25 || getHeight() <= IMAGE_INSETS + 25)
			return;
		
		ImageObserver obs = new ImageObserver() {			
			@Override
			public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
				// Asks for further updates unless the flags equal exactly ALLBITS.
				if (infoflags != ALLBITS)
					return true;
				else
					return false;
			}
		};
		
		// Create the preview image if no drag is active or no image exists yet;
		// during a drag the previous image is reused.
		if (!dragActive || img == null) {
			// During a drag the generator is not called; the offset comes from mouseDiffX and
			// mouseDiffY.
			int[] size = getPreviewImageSize();
			img = gen.getPreviewImage(size[0], size[1],
					getWidth(), getHeight(), viewportX, viewportY);
	
			// draw X, if an error occurred
			if (img == null) {
				g.setColor(new Color(0xC0, 0x00, 0x00));
				// A 20 by 20 X centred in the panel; the loop draws it several times shifted by
				// one pixel to thicken it, e.g. x from 187 to 191 for a 400 pixel panel.
				int y = (getHeight() - 20) / 2;
				for (int x = (getWidth() - 25) / 2; x < (getWidth() - 15) / 2; x++) {
					g.drawLine(x, y, x + 20, y + 20);
					g.drawLine(x + 20, y, x, y + 20);
				}
				return;
			}
		}
		
		// doClick maps clicks with these values; after a failed generation they keep the last
		// image's size.
		paintWidth = img.getWidth(obs);
		paintHeight = img.getHeight(obs);
		// mouseDiffX is press minus current position, so moving right makes it negative and shifts
		// the image right.
		int x = (getWidth() - paintWidth) / 2 - mouseDiffX;
		int y = (getHeight() - paintHeight) / 2 - mouseDiffY;
		
		if (!dragActive) {
			// draw shadow
			g.setColor(new Color(0x80, 0x80, 0x80));
			g.fillRect(x + 5, y + 5, paintWidth + 1, paintHeight + 1);
			
			// draw frame
			g.setColor(new Color(0x00, 0x00, 0x00));
			g.drawRect(x - 1, y - 1, paintWidth + 1, paintHeight + 1);
			g.setColor(new Color(0xFF, 0xFF, 0xFF));
			g.fillRect(x, y, paintWidth, paintHeight);
		}
		
		// draw the image
		g.drawImage(img, x, y, paintWidth, paintHeight, obs);
		
		// watermark for demo mode
		if (!dragActive && GlobalInfos.isDemo() && GlobalInfos.getNum() > 30)
			Utils.drawWatermark(g, x, y, paintWidth, paintHeight);
		
		if (dragActive) {
			// white transparent effect when image is dragged
			g.setColor(new Color(0xFF, 0xFF, 0xFF, 0x40));
			g.fillRect(x, y, paintWidth, paintHeight);
		}
	}
	
	/**
	 * Computes dimensions of the preview image. Maintains the aspect ratio.
	 * @return image dimensions in pixels
	 */
	private int[] getPreviewImageSize() {
		// The cast truncates; at zoom 2 on a 400 by 300 panel the box is 720 by 520 before aspect
		// fitting.
		return Utils.getSize(
				(int) ((getWidth() - IMAGE_INSETS * 2) * zoom), 
				(int) ((getHeight() - IMAGE_INSETS * 2) * zoom), 
				aspectRatio);
	}

	/**
	 * Limits viewport coordinates so that it doesn't show areas outside of the image.
	 */
	private void limitViewportPosition() {
		int[] size = getPreviewImageSize();
		// If the image is smaller than the panel, the result is 0.
		viewportX = Math.max(0, Math.min(viewportX, size[0] - getWidth()));
		viewportY = Math.max(0, Math.min(viewportY, size[1] - getHeight()));
	}
	
	/**
	 * Checks whether a previous mouse click was already a drag
	 * or if it should be interpreted as one yet.
	 * @param newX current mouse x position
	 * @param oldX last mouse x position
	 * @param newY current mouse y position
	 * @param oldY last mouse y position
	 * @return true if it should count as a drag
	 */
	private boolean checkDrag(int newX, int oldX, int newY, int oldY) {
		// make small deviations still count as a click
		if (Math.abs(oldX - newX) > 5 || Math.abs(oldY - newY) > 5)
			return true;
		else
			return false;
	}	
}
