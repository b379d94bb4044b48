package app;

import java.awt.Image;

public interface IPreviewGenerator {
	
	/**
	 * The original size is passed alongside the requested preview size.
	 */
	public Image getPreviewImage(int origWidth, int origHeight, int requestWidth, int requestHeight, int centerX, int centerY);

}
