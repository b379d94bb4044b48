package app;

import java.awt.Image;

public interface IPreviewGenerator {
	
	/**
	 * The size of the whole image is passed alongside the size and position of the viewport.
	 */
	public Image getPreviewImage(int imageWidth, int imageHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY);

}
