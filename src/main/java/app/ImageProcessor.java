package app;

import data.Histogram;
import data.Outline;
import data.ProgressProperties;
import data.TypeRating;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import resources.GlobalInfos;

public class ImageProcessor {

	// enhancement algorithm
	private static final float HISTOGRAM_LIMIT_TOP_MIN = 0.0005f; // minimum
																	// allowed
																	// percentage
																	// for top
																				// border
																				// of
																				// blackpoint
	private static final float HISTOGRAM_LIMIT_TOP_MAX = 0.4f; // maximum
																// allowed
																// percentage
																// for top
																				// border
																				// of
																				// blackpoint
	private static final float HISTOGRAM_HIGHEST_RATIO_MIN_MAX = 0.8f; // minimum
																		// ratio
																		// between
																		// HISTOGRAM_LIMIT_TOP_MIN
																		// and
																		// HISTOGRAM_LIMIT_TOP_MAX
																										// to
																										// indicate
																										// negative
																										// film
	private static final float HISTOGRAM_LOWEST_RATIO_MIN_MAX = 0.65f; // maximum
																		// ratio
																		// between
																		// HISTOGRAM_LIMIT_TOP_MIN
																		// and
																		// HISTOGRAM_LIMIT_TOP_MAX
																										// to
																										// indicate
																										// negative
																										// film
	private static final float RAISE_LOWER_LEVEL = 0.2f; // this factor
															// determines
															// how much
															// dark areas of
															// negative films
															// will be
															// brightened
	private static final float LOWER_UPPER_LEVEL = 0.1f; // this factor
															// determines
															// how much
															// bright areas of
															// negative films
															// will be darkened
	private static final float HISTOGRAM_LIMIT_BOTTOM = 0.001f; // maximum
																// allowed
																	// percentage
																	// for top
																				// border
																				// of
																				// whitepoint
	private static final int DIFFERENCE_TRESHOLD = 10; // maximum allowed
														// difference between
														// neighbouring
														// whitepoints/blackpoints
	// field detection
	private static final float INVALID_DIFF_FACTOR = 0.4f; // minimum allowed
															// blackpoint/whitepoint
															// difference
															// compared to 1x1
															// fields for field
															// detection
	// caching
	private static int oldFieldsX = 0, oldFieldsY = 0;
	private static boolean oldEqualize = false;
	private static String imgString = "";
	private static int[][][] bottoms, tops, bottomsCorrected, topsCorrected;
	private static TypeRating[][] ratings;

	public static BufferedImage straighten(BufferedImage in, int w, int h, double[] edgeX, double[] edgeY, Outline o,
			ProgressProperties props, int rotMode, int mirMode) {
		return straighten(in, w, h, w, h, 0, 0, edgeX, edgeY, o, props, rotMode, mirMode);
	}

	public static BufferedImage straighten(BufferedImage in, int w, int h, int viewportWidth, int viewportHeight,
			int viewportX, int viewportY, double[] edgeX, double[] edgeY, Outline o, ProgressProperties props,
			int rotMode, int mirMode) {
		// find out image dimension
		int imgWidth = Math.min(w, viewportWidth), imgHeight = Math.min(h, viewportHeight);
		// limit viewport such that the maximum will be visible
		viewportX = (int) limit(viewportX, 0, Math.max(w - viewportWidth, 0));
		viewportY = (int) limit(viewportY, 0, Math.max(h - viewportHeight, 0));
		// create output black, empty image
		BufferedImage out = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_3BYTE_BGR);
		double[] targetX = new double[4];
		double[] targetY = new double[4];
		int outX = 0, outY = 0;
		int inXmax = in.getWidth() - 1, inYmax = in.getHeight() - 1;
		/*
		 * use iterators with different step sizes their purpose is to iterate
		 * along the points (outX, outY) of the output image such that the
		 * maximum original x/y values will appear in the output picture
		 */
		double stepA = 1.0, stepB = 1.0;
		// Rotations 1 and 2 swap the output axes, so the step sizes are swapped too. Each step
		// then moves about one output pixel.
		switch (rotMode) {
		case GlobalInfos.NO_ROTATE:
		case GlobalInfos.ROTATE_180:
			stepA = 1.0 / w;
			stepB = 1.0 / h;
			break;
		case GlobalInfos.ROTATE_LEFT:
		case GlobalInfos.ROTATE_RIGHT:
			stepA = 1.0 / h;
			stepB = 1.0 / w;
			break;
		}
		double aMin = 1.0, aMax = 0.0;
		double bMin = 1.0, bMax = 0.0;
		double a = 0.0, b = 0.0;
		/*
		 * only one loop will reach the end, but the other one will end a bit
		 * earlier. this is because the resulting edge is curved in one
		 * direction in case of no rotation, for example. we find the needed
		 * original image values by first iterating in a- and b-direction to
		 * find the minimum and maximum a and b values. later we iterate again,
		 * only through the small area defined by the minimum and maximum a and
		 * b value. This is done in order to get the smallest possible aMax-aMin
		 * and bMax-bMin difference, without this, no picture is visible
		 */
		for (; a <= 1.0 || b <= 1.0; a += stepA, b += stepB) {
			// find out where to paint our pixel in the output image
			switch (rotMode) {
			case GlobalInfos.NO_ROTATE:
				outX = (int) Math.round(a * w);
				outY = (int) Math.round(b * h);
				break;
			case GlobalInfos.ROTATE_LEFT:
				outX = (int) Math.round(b * w);
				outY = (int) Math.round((1.0 - a) * h) - 1;
				break;
			case GlobalInfos.ROTATE_RIGHT:
				outX = (int) Math.round((1.0 - b) * w) - 1;
				outY = (int) Math.round(a * h);
				break;
			case GlobalInfos.ROTATE_180:
				outX = (int) Math.round((1.0 - a) * w) - 1;
				outY = (int) Math.round((1.0 - b) * h) - 1;
				break;
			}
			// consider mirror mode
			if ((mirMode & GlobalInfos.MIRROR_HORIZONTAL) > 0)
				outY = h - outY;
			if ((mirMode & GlobalInfos.MIRROR_VERTICAL) > 0)
				outX = w - outX;
			// get minimum and maximum values
			switch (rotMode) {
			case GlobalInfos.NO_ROTATE:
			case GlobalInfos.ROTATE_180:
				if (outX >= viewportX && outX < imgWidth + viewportX) {
					aMin = Math.min(aMin, a);
					aMax = Math.max(aMax, a);
				}
				if (outY >= viewportY && outY < imgHeight + viewportY) {
					bMin = Math.min(bMin, b);
					bMax = Math.max(bMax, b);
				}
				break;
			case GlobalInfos.ROTATE_LEFT:
			case GlobalInfos.ROTATE_RIGHT:
				if (outX >= viewportX && outX < imgWidth + viewportX) {
					bMin = Math.min(bMin, b);
					bMax = Math.max(bMax, b);
				}
				if (outY >= viewportY && outY < imgHeight + viewportY) {
					aMin = Math.min(aMin, a);
					aMax = Math.max(aMax, a);
				}
				break;
			}
		}
		// now we got the required aMin, aMax, bMin, bMax values, start loop for
		// interpolation
		for (a = aMin; a <= aMax; a += stepA) {
			// update progress, if requested
			if (props != null) {
				if (a * w % 10 < 1)
					props.setProgress((float) a * 100f);
				if (props.isCancelled())
					return null;
			}
			for (b = bMin; b <= bMax; b += stepB) {
				// do all the stuff done in the detection part, only including
				// interpolation. This time, we know the exact a/b values, so
				// that we do not need to check for min/max values anymore
				switch (rotMode) {
				case GlobalInfos.NO_ROTATE:
					outX = (int) Math.round(a * w);
					outY = (int) Math.round(b * h);
					break;
				case GlobalInfos.ROTATE_LEFT:
					outX = (int) Math.round(b * w);
					outY = (int) Math.round((1.0 - a) * h) - 1;
					break;
				case GlobalInfos.ROTATE_RIGHT:
					outX = (int) Math.round((1.0 - b) * w) - 1;
					outY = (int) Math.round(a * h);
					break;
				case GlobalInfos.ROTATE_180:
					outX = (int) Math.round((1.0 - a) * w) - 1;
					outY = (int) Math.round((1.0 - b) * h) - 1;
					break;
				}
				if ((mirMode & GlobalInfos.MIRROR_HORIZONTAL) > 0)
					outY = h - outY;
				if ((mirMode & GlobalInfos.MIRROR_VERTICAL) > 0)
					outX = w - outX;
				outX -= viewportX;
				outY -= viewportY;
				// interpolation
				double topX = a * (edgeX[1] - edgeX[0]) + edgeX[0];
				double topY = o.getTop(topX);
				double bottomX = a * (edgeX[3] - edgeX[2]) + edgeX[2];
				double bottomY = o.getBottom(bottomX);
				double leftY = b * (edgeY[2] - edgeY[0]) + edgeY[0];
				double leftX = o.getLeft(leftY);
				double rightY = b * (edgeY[3] - edgeY[1]) + edgeY[1];
				double rightX = o.getRight(rightY);
				double inX = 0, inY = 0;
				targetX[0] = leftX + (topX - edgeX[0]);
				targetX[1] = rightX - (edgeX[1] - topX);
				targetX[2] = leftX + (bottomX - edgeX[2]);
				targetX[3] = rightX - (edgeX[3] - bottomX);
				targetY[0] = topY + (leftY - edgeY[0]);
				targetY[1] = topY + (rightY - edgeY[1]);
				targetY[2] = bottomY - (edgeY[2] - leftY);
				targetY[3] = bottomY - (edgeY[3] - rightY);
				// Bilinear blend of the four target corners, using a as the horizontal weight and
				// b as the vertical weight.
				inX = (1.0 - a) * (b * (targetX[2] - targetX[0]) + targetX[0]) + a
						* (b * (targetX[3] - targetX[1]) + targetX[1]);
				inY = (1.0 - a) * (b * (targetY[2] - targetY[0]) + targetY[0]) + a
						* (b * (targetY[3] - targetY[1]) + targetY[1]);
				// Clamping to the last index keeps the Math.ceil reads in getRGB inside the image.
				inX = limit(inX, 0, inXmax);
				inY = limit(inY, 0, inYmax);
				// now we got our necessary inX and inY values for
				// interpolation
				if (outX >= 0 && outX < imgWidth && outY >= 0 && outY < imgHeight)
					out.setRGB(outX, outY, getRGB(inX, inY, in, true));
			}
		}
		return out;
	}

	public static BufferedImage enhance(BufferedImage in, boolean equalize, int manDark, int manBright,
			boolean colorCorrection, ProgressProperties props) {
		return enhance(in, in.getWidth(), in.getHeight(), in.getWidth(), in.getHeight(), 0, 0, equalize, manDark,
				manBright, colorCorrection, props);
	}

	public static BufferedImage enhance(BufferedImage in, int outputWidth, int outputHeight, int viewportWidth,
			int viewportHeight, int viewportX, int viewportY, boolean equalize, int manDark, int manBright,
			boolean colorCorrection, ProgressProperties props) {
		// set fields on 1, only auto detection/enhancing will update this
		int fieldsX = 1, fieldsY = 1;
		// default value
		int maxdiff = 255;
		// find out image dimension
		int w = in.getWidth(null), h = in.getHeight(null);
		int imgWidth = Math.min(outputWidth, viewportWidth), imgHeight = Math.min(outputHeight, viewportHeight);
		// limit viewport such that the maximum will be visible
		viewportX = (int) limit(viewportX, 0, Math.max(outputWidth - viewportWidth, 0));
		viewportY = (int) limit(viewportY, 0, Math.max(outputHeight - viewportHeight, 0));
		// check bounds for manDark/manBright
		manDark = (int) limit(manDark, -100, 100);
		manBright = (int) limit(manBright, -100, 100);
		// create new empty output image
		BufferedImage out = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_3BYTE_BGR);
		/*
		 * check if we have an image in the cache (image description is the
		 * internal java toString representation)
		 */
		if (in.toString().equals(imgString) && oldFieldsX != 0 && oldFieldsY != 0 && oldEqualize == equalize) {
			fieldsX = oldFieldsX;
			fieldsY = oldFieldsY;
			// no histogram detection and no field detection needed anymore
		} else {
			// set new imgString
			imgString = in.toString();
			oldEqualize = equalize;
			/*
			 * now determine where to break the image, we have to find the
			 * appropriate fields X and Y we use in the image for histogram -
			 * tops and bottoms of red, green and blue this is done until the
			 * program reaches a number of fields where an invalid difference
			 * threshold is exceeded. we start at 1x1 and increase the number
			 * of fields by one in each step
			 */
			boolean stop = false;
			// the arrays of the last valid grid, taken back when a grid is invalid
			int[][][] validBottoms = null, validTops = null;
			TypeRating[][] validRatings = null;
			while (!stop && fieldsX <= 20) {
				validBottoms = bottoms;
				validTops = tops;
				validRatings = ratings;
				Histogram[][] histograms = new Histogram[fieldsX][fieldsY];
				// create one histogram per field
				ArrayList<Histogram> histogramList = new ArrayList<Histogram>();
				for (int x = 0; x < fieldsX; x++) {
					for (int y = 0; y < fieldsY; y++) {
						histograms[x][y] = new Histogram(in, x * w / fieldsX, y * h / fieldsY, (x + 1) * w / fieldsX,
								(y + 1) * h / fieldsY);
					}
				}
				bottoms = new int[fieldsX + 1][fieldsY + 1][3];
				tops = new int[fieldsX + 1][fieldsY + 1][3];
				ratings = new TypeRating[fieldsX + 1][fieldsY + 1];
				// Values are computed per grid point, (fieldsX+1) x (fieldsY+1) of them. Each
				// point pools the up to four fields touching it: corners use one field and border
				// points use two.
				for (int x = 0; x < fieldsX + 1; x++) {
					for (int y = 0; y < fieldsY + 1; y++) {
						histogramList.clear();
						if (x - 1 >= 0 && y - 1 >= 0)
							histogramList.add(histograms[x - 1][y - 1]);
						if (x - 1 >= 0 && y < fieldsY)
							histogramList.add(histograms[x - 1][y]);
						if (x < fieldsX && y - 1 >= 0)
							histogramList.add(histograms[x][y - 1]);
						if (x < fieldsX && y < fieldsY)
							histogramList.add(histograms[x][y]);
						ratings[x][y] = new TypeRating();
						// get tops and bottoms of historgram
						bottoms[x][y] = getBottom(histogramList);
						tops[x][y] = getTop(histogramList, ratings[x][y]);
						// check whether the blackpoint/whitepoint range of
						// this point falls below a fraction of the range at
						// 1x1 fields
						int diff = ((tops[x][y][0] - bottoms[x][y][0]) + (tops[x][y][1] - bottoms[x][y][1])
								+ (tops[x][y][2] - bottoms[x][y][2])) / 3;
						// The 1x1 pass sets the reference range. Later passes stop once any
						// point's range drops below 40% of it.
						if (fieldsX == 1 && fieldsY == 1)
							maxdiff = diff;
						if (diff < INVALID_DIFF_FACTOR * (float) maxdiff) // invalid
																			// difference
						{
							stop = true;
						}
					}
				}
				// an invalid grid gives way to the one before it
				if (stop && fieldsX > 1) {
					bottoms = validBottoms;
					tops = validTops;
					ratings = validRatings;
					fieldsX--;
					fieldsY--;
				}
				// if no equalization is needed, stop detection as well
				if (!equalize && fieldsX == 1 && fieldsY == 1)
					stop = true;
				fieldsX++;
				fieldsY++;
			}
			// decrement both indices, undoing the loop's last increment
			fieldsX--;
			fieldsY--;
			// store these values into the cache together with the corresponding
			// imgString
			oldFieldsX = fieldsX;
			oldFieldsY = fieldsY;
		}
		/*
		 * we have now the values for the number of fields we want to take for
		 * the image. now we immediately check if there are blackpoints or
		 * whitepoints which differ too much from their neighbouring values
		 */
		bottomsCorrected = new int[fieldsX + 1][fieldsY + 1][3];
		topsCorrected = new int[fieldsX + 1][fieldsY + 1][3];
		for (int x = 0; x < fieldsX + 1; x++) {
			for (int y = 0; y < fieldsY + 1; y++) {
				for (int c = 0; c < 3; c++) {
					// c: 0: red, 1: green, 2: blue
					// determine neighbouring whitepoints/blackpoints
					int count = 0, avgBot = 0, avgTop = 0;
					for (int dX = -1; dX <= 1; dX++) {
						for (int dY = -1; dY <= 1; dY++) {
							if (x + dX >= 0 && x + dX <= fieldsX && y + dY >= 0 && y + dY <= fieldsY
									&& (dX != 0 || dY != 0)) {
								// do not calculate the value itself
								avgBot += bottoms[x + dX][y + dY][c];
								avgTop += tops[x + dX][y + dY][c];
								count++;
							}
						}
					}
					// count is at least 3, since the grid always has at least 2x2 points, so this
					// never divides by zero.
					avgBot /= count;
					avgTop /= count;
					// finally check for invalid differences
					if (Math.abs(bottoms[x][y][c] - avgBot) > DIFFERENCE_TRESHOLD)
						// invalid difference, take average value instead
						bottomsCorrected[x][y][c] = avgBot;
					else
						// valid difference, do not change
						bottomsCorrected[x][y][c] = bottoms[x][y][c];
					if (Math.abs(tops[x][y][c] - avgTop) > DIFFERENCE_TRESHOLD)
						topsCorrected[x][y][c] = avgTop;
					else
						topsCorrected[x][y][c] = tops[x][y][c];
				}
			}
		}
		if (!colorCorrection) {
			// apply average of colors to each spectrum to automatically remove
			// color cast for every point
			for (int x = 0; x < fieldsX + 1; x++) {
				for (int y = 0; y < fieldsY + 1; y++) {
					// Grey is weighted 1:2:1. For example tops 200/220/180 give (200+440+180)/4 =
					// 205 for every channel.
					int greyTop = (topsCorrected[x][y][0] + 2 * topsCorrected[x][y][1] + topsCorrected[x][y][2]) / 4;
					int greyBottom = (bottomsCorrected[x][y][0] + 2 * bottomsCorrected[x][y][1]
							+ bottomsCorrected[x][y][2]) / 4;
					for (int c = 0; c < 3; c++) {
						topsCorrected[x][y][c] = greyTop;
						bottomsCorrected[x][y][c] = greyBottom;
					}
				}
			}
		}
		/*
		 * we now have valid values for blackpoints and whitepoints per
		 * specified field. we now interpolate it to every point in a new image
		 * by bilinear interpolation
		 */
		for (int x = viewportX; x < (viewportX + imgWidth); x++) {
			// update progress, if requested
			if (props != null) {
				if (x % 10 < 1)
					props.setProgress((float) (x - viewportX) / imgWidth * 95f + 5f);
				if (props.isCancelled())
					return null;
			}
			for (int y = viewportY; y < (viewportY + imgHeight); y++) {
				// rearrange offset for indexX and indexY
				float inX = x * ((float) w / outputWidth), inY = y * ((float) h / outputHeight);
				// get array values for splitted RGB
				int[] color = splitRGB(in.getRGB((int) inX, (int) inY));
				// get new array indices for our array - fields map
				int arrayX = (int) Math.floor(inX / w * fieldsX);
				if (arrayX == fieldsX)
					arrayX--; // image border
				int arrayY = (int) Math.floor(inY / h * fieldsY);
				if (arrayY == fieldsY)
					arrayY--; // image border
				// Field bounds use the same integer division as the Histogram construction, so the
				// weight runs 0..1 across one field. For example w=100, fieldsX=3, arrayX=1 and
				// inX=50 give (50-33)/(66-33) ≈ 0.52.
				float weightX = (inX - arrayX * w / fieldsX)
						/ ((arrayX + 1) * w / fieldsX - arrayX * w / fieldsX);
				float weightY = (inY - arrayY * h / fieldsY)
						/ ((arrayY + 1) * h / fieldsY - arrayY * h / fieldsY);
				for (int j = 0; j < 3; j++) // 3 color spectra (r,g,b)
				{
					int top = (int) getBilinearInterpolation(topsCorrected[arrayX][arrayY][j],
							topsCorrected[arrayX + 1][arrayY][j], topsCorrected[arrayX][arrayY + 1][j],
							topsCorrected[arrayX + 1][arrayY + 1][j], weightX, weightY);
					int bottom = (int) getBilinearInterpolation(bottomsCorrected[arrayX][arrayY][j],
							bottomsCorrected[arrayX + 1][arrayY][j], bottomsCorrected[arrayX][arrayY + 1][j],
							bottomsCorrected[arrayX + 1][arrayY + 1][j], weightX, weightY);
					float rating = getBilinearInterpolation(ratings[arrayX][arrayY].typeRating,
							ratings[arrayX + 1][arrayY].typeRating, ratings[arrayX][arrayY + 1].typeRating,
							ratings[arrayX + 1][arrayY + 1].typeRating, weightX, weightY);
					// Mapping of the -100..100 sliders. applyTop falls from 1 at manDark -50 to 0
					// at -100, pulling top toward 255. raiseLowerLevel is 0.2 for manDark 0 and
					// above, and 0 at -50 and below. applyBottom falls from 1 at manBright 50 to 0
					// at 100. lowerUpperLevel is 0.1 for manBright 0 and below, and 0 at 50 and
					// above.
					float applyTop = (limit(manDark, -100, -50) + 100) / 50f;
					float applyBottom = -(limit(manBright, 50, 100) - 100f) / 50f;
					float raiseLowerLevel = (limit(manDark, -50, 0) + 50) / 50f * RAISE_LOWER_LEVEL;
					float lowerUpperLevel = -(limit(manBright, 0, 50) - 50f) / 50f * LOWER_UPPER_LEVEL;
					int addDark = Math.max(0, manDark), addBright = Math.min(manBright, 0) + 100;
					int dark = (int) (raiseLowerLevel * 100 * (1 - rating)
							+ addDark * (1 - raiseLowerLevel + raiseLowerLevel * rating));
					int bright = (int) (addBright * (1 - lowerUpperLevel + lowerUpperLevel * rating));
					// Order matters here: bottom is mixed toward the top that was just moved, not
					// the interpolated one. With manDark = manBright = 0 and rating 0, dark = 20
					// and bright = 90. That moves top 20% toward bottom, then bottom 10% toward
					// the new top. With rating 1 both stay unchanged.
					top = ((100 - dark) * top + dark * bottom) / 100;
					bottom = (bright * bottom + (100 - bright) * top) / 100;
					top = (int) (applyTop * top + (1 - applyTop) * 255);
					bottom = (int) (applyBottom * bottom);
					// check bounds
					color[j] = Math.min(Math.max(0, color[j] - bottom) * 255 / Math.max(1, top - bottom), 255);
				}
				out.setRGB(x - viewportX, y - viewportY, (color[0] << 16) | (color[1] << 8) | color[2]);
			}
		}
		return out;
	}

	public static void resetFields() {
		oldFieldsX = 0;
		oldFieldsY = 0;
	}

	public static BufferedImage rotate(BufferedImage in, int rotMode, ProgressProperties props) {
		BufferedImage out = null;
		switch (rotMode) {
		case GlobalInfos.ROTATE_LEFT:
		case GlobalInfos.ROTATE_RIGHT:
			// Rotations 1 and 2 turn by a quarter, so width and height swap.
			out = new BufferedImage(in.getHeight(), in.getWidth(), BufferedImage.TYPE_3BYTE_BGR);
			break;
		default:
			out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
			break;
		}
		for (int x = 0; x < in.getWidth(); x++) {
			// update progress, if requested
			if (props != null) {
				props.setProgress((float) x / (in.getWidth() - 1) * 100f);
				if (props.isCancelled())
					return null;
			}
			for (int y = 0; y < in.getHeight(); y++) {
				int color = in.getRGB(x, y);
				switch (rotMode) {
				case GlobalInfos.NO_ROTATE:
					out.setRGB(x, y, color);
					break;
				case GlobalInfos.ROTATE_LEFT:
					out.setRGB(y, in.getWidth() - x - 1, color);
					break;
				case GlobalInfos.ROTATE_RIGHT:
					out.setRGB(in.getHeight() - y - 1, x, color);
					break;
				case GlobalInfos.ROTATE_180:
					out.setRGB(in.getWidth() - x - 1, in.getHeight() - y - 1, color);
					break;
				}
			}
		}
		return out;
	}

	private static double limit(double value, double min, double max) {
		if (value < min)
			return min;
		else if (value > max)
			return max;
		else
			return value;
	}

	private static float limit(float value, float min, float max) {
		if (value < min)
			return min;
		else if (value > max)
			return max;
		else
			return value;
	}

	private static int getRGB(double x, double y, BufferedImage img, boolean highQuality) {
		if (highQuality) {
			// bilinear interpolation
			int[] color1 = splitRGB(img.getRGB((int) Math.floor(x), (int) Math.floor(y)));
			int[] color2 = splitRGB(img.getRGB((int) Math.ceil(x), (int) Math.floor(y)));
			int[] color3 = splitRGB(img.getRGB((int) Math.floor(x), (int) Math.ceil(y)));
			int[] color4 = splitRGB(img.getRGB((int) Math.ceil(x), (int) Math.ceil(y)));
			double factorX = x - Math.floor(x);
			double factorY = y - Math.floor(y);
			// now calculate average value
			int[] tempColor1 = new int[3];
			int[] tempColor2 = new int[3];
			int[] resultColor = new int[3];
			for (int i = 0; i < 3; i++) {
				// Each interpolation stage truncates to int, so results can lie up to one level
				// below the exact value.
				tempColor1[i] = (int) (factorX * (color2[i] - color1[i]) + color1[i]);
				tempColor2[i] = (int) (factorX * (color4[i] - color3[i]) + color3[i]);
				resultColor[i] = (int) (factorY * (tempColor2[i] - tempColor1[i]) + tempColor1[i]);
			}
			return (resultColor[0] << 16) | (resultColor[1] << 8) | resultColor[2];
		} else {
			return img.getRGB((int) x, (int) y);
		}
	}

	private static int[] splitRGB(int color) {
		return new int[] { (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff };
	}

	/**
	 * Returns, per channel, the highest level whose cumulative count from 0 is still at most 0.1%
	 * of the pooled pixels. It stays 0 if level 0 alone exceeds that.
	 */
	private static int[] getBottom(List<Histogram> histograms) {
		int[] sum = new int[3];
		int[] bottom = new int[3];
		int pixelCount = 0;
		Iterator<Histogram> it = histograms.iterator();
		while (it.hasNext()) {
			Histogram h = it.next();
			pixelCount += h.getTotalCount();
		}
		for (int i = 0; i < 256; i++) {
			for (int j = 0; j < 3; j++) {
				it = histograms.iterator();
				while (it.hasNext()) {
					Histogram h = it.next();
					sum[j] += h.getCount(i, j);
				}
				if ((float) sum[j] / pixelCount <= HISTOGRAM_LIMIT_BOTTOM)
					bottom[j] = i;
			}
		}
		return bottom;
	}

	private static int[] getTop(List<Histogram> histograms, TypeRating rating) {
		int[] sum = new int[3];
		int[] top = { 255, 255, 255 };
		int[] topHighest = { 255, 255, 255 };
		int pixelCount = 0;
		Iterator<Histogram> it = histograms.iterator();
		while (it.hasNext()) {
			Histogram h = it.next();
			pixelCount += h.getTotalCount();
		}
		for (int i = 255; i >= 0; i--) {
			for (int j = 0; j < 3; j++) {
				it = histograms.iterator();
				while (it.hasNext()) {
					Histogram h = it.next();
					sum[j] += h.getCount(i, j);
				}
				if ((float) sum[j] / pixelCount <= HISTOGRAM_LIMIT_TOP_MIN)
					topHighest[j] = i;
				if ((float) sum[j] / pixelCount <= HISTOGRAM_LIMIT_TOP_MAX) {
					top[j] = i;
					// top is the lowest level whose count from 255 down is still at most 40%, and
					// topHighest the lowest at most 0.05%. Their ratio maps to 1 at 0.65 or below
					// and to 0 at 0.8 or above. For example 150/250 = 0.6 gives factor 1, so top
					// becomes 250. 220/250 = 0.88 gives factor 0, so top stays 220.
					float factor = (float) top[j] / topHighest[j];
					factor = (factor - HISTOGRAM_LOWEST_RATIO_MIN_MAX)
							/ (HISTOGRAM_HIGHEST_RATIO_MIN_MAX - HISTOGRAM_LOWEST_RATIO_MIN_MAX);
					factor = limit(1 - factor, 0, 1);
					top[j] = (int) (top[j] + (topHighest[j] - top[j]) * factor);
					// This is overwritten for every channel and every level that passes, so the
					// rating ends with the value for channel 2 at the last level that passed.
					rating.typeRating = factor;
				}
			}
		}
		return top;
	}

	private static float getBilinearInterpolation(float topLeft, float topRight, float bottomLeft, float bottomRight,
			float weightX, float weightY) {
		float top = (1 - weightX) * topLeft + weightX * topRight;
		float bottom = (1 - weightX) * bottomLeft + weightX * bottomRight;
		return (1 - weightY) * top + weightY * bottom;
	}
}
