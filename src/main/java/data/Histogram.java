/*
 * Counts red, green and blue values over a grid of pixel samples taken from a rectangle, with
 * about 50 samples per axis.
 */
package data;

import java.awt.image.BufferedImage;

public class Histogram {

	private int totalCount = 0;
	private int[][] histogram = new int[256][3];

	public Histogram(BufferedImage img, int startX, int startY, int stopX,
			int stopY) {

		// A span of 200 gives step 4 and 50 samples; a span of 30 gives 0, which is raised to 1.
		int stepX = Math.max((stopX - startX) / 50, 1);
		int stepY = Math.max((stopY - startY) / 50, 1);

		totalCount = 0;
		for (int x = startX; x < stopX; x += stepX) {
			for (int y = startY; y < stopY; y += stepY) {

				int[] color = splitRGB(img.getRGB(x, y));
				for (int j = 0; j < 3; j++) {
					// The row is the value from 0 to 255; the column is the channel (0 red, 1
					// green, 2 blue).
					histogram[color[j]][j]++;
				}
				totalCount++;

			}
		}
	}

	public int getCount(int index, int channel){
		return histogram[index][channel];
	}

	public int getTotalCount() {
		return totalCount;
	}

	private static int[] splitRGB(int color) {
		return new int[] { (color >> 16) & 255, (color >> 8) & 255,
				color & 255 };
	}
}
