/*
 * Finds the outline of an object against its background in an image. autoTrace scans inward from
 * each image border and follows the found edge along adjacent columns or rows, recording top and
 * bottom limits per column and left and right limits per row. Where the horizontal and vertical
 * traces end, their points are merged into four corners. optimize then clears entries outside each
 * side's span and interpolates gaps. Stored values stay in unscaled units; the add and get methods
 * divide or multiply by the scale factors, which lets getScaledInstance reuse the same arrays.
 */
package data;

import java.awt.image.BufferedImage;

public class Outline implements Cloneable {

	public static final int TRACE_FAULT = 0;
	public static final int TRACE_INCOMPLETE = 1;
	public static final int TRACE_OK = 2;

	/**
	 * Percentage that reaches 100 when the horizontal and vertical traces end at exactly the same
	 * corners.
	 */
	private float traceQuality = 0.0f;

	// Parameters for edge finding in picture
	private static final int BRIGHT_DIFF = 40;
	private static final int LOOKAHEAD = 10;
	private static final int LOOKAHEAD_MAX_INVALID = 4;
	private static final int TRACE_FILTER = 2;
	private static final int MEMORY_WEIGHT = 4;
	/**
	 * Remembered brightness may move by at most this much per scan, so a single noisy pixel cannot
	 * reset it.
	 */
	private static final int MAX_CHANGE = 1;
	private static final float EDGE_DIFFERENCE_PERCENT = 1.0f;
	private static final int EDGE_DIFFERENCE_PIXELS = 2;

	/**
	 * These fields are static, so all instances and scanEdge share them. Each trace direction and
	 * each scanEdge call resets the two memories before scanning.
	 */
	private static int memObject = 0;
	private static int memBackground = 0;
	/**
	 * Set by every scan: true when the walk stopped on an edge before reaching its end point.
	 */
	private static boolean edgeOK = false;

	/**
	 * Corners in trace pixels: index 0 is top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
	 */
	private double edgeX[] = new double[4];
	private double edgeY[] = new double[4];

	/**
	 * hmin and hmax hold the top and bottom y for each column; vmin and vmax hold the left and
	 * right x for each row. -1 means no boundary.
	 */
	private double hmin[];
	private double hmax[];
	private double vmin[];
	private double vmax[];

	private int w;
	private int h;
	
	/**
	 * Ratio of caller coordinates to stored coordinates; stored indices and values are divided by
	 * it and results are multiplied by it.
	 */
	private double scaleFactorX = 1;
	private double scaleFactorY = 1;

	public Outline(int width, int height) {
		w = width;
		h = height;
		hmin = new double[width];
		hmax = new double[width];
		vmin = new double[height];
		vmax = new double[height];
		// Every column and row starts with no boundary.
		for (int i = 0; i < w; i++) {
			hmin[i] = -1;
			hmax[i] = -1;
		}
		for (int i = 0; i < h; i++) {
			vmin[i] = -1;
			vmax[i] = -1;
		}
	}

	public void addHorizontal(int x, double y, boolean min) {
		if (min) {
			// Rounding maps a caller x of 201 with factor 2 to column 101 (100.5 rounds up).
			hmin[((int) Math.round(x/scaleFactorX))] = y/scaleFactorY;
		} else {
			hmax[((int) Math.round(x/scaleFactorX))] = y/scaleFactorY;
		}
	}

	public void addVertical(double x, int y, boolean min) {
		if (min) {
			vmin[((int) Math.round(y/scaleFactorY))] = x/scaleFactorX;
		} else {
			vmax[((int) Math.round(y/scaleFactorY))] = x/scaleFactorX;
		}
	}

	/**
	 * Converts the corners to stored units and pins them into the arrays. It blanks entries
	 * outside each side's span and linearly fills gaps between successive recorded points.
	 */
	public void optimize(double _edgeX[], double _edgeY[]) {
		double edgeX[] = new double[_edgeX.length];
		double edgeY[] = new double[_edgeY.length];
		
		for(int i = 0;i<edgeX.length;i++){
			edgeX[i] = _edgeX[i]/scaleFactorX;
		}
		for(int i = 0;i<edgeY.length;i++){
			edgeY[i] = _edgeY[i]/scaleFactorY;
		}
		
		// OUTLINE FORM EDGES
		hmin[(int) Math.ceil(edgeX[0])] = edgeY[0];
		// The left ends use ceil and the right ends use floor, so corner indices stay inside
		// [edgeX[0], edgeX[1]] and the clearing loop below keeps them.
		hmin[(int) Math.floor(edgeX[1])] = edgeY[1];
		hmax[(int) Math.ceil(edgeX[2])] = edgeY[2];
		hmax[(int) Math.floor(edgeX[3])] = edgeY[3];

		vmin[(int) Math.ceil(edgeY[0])] = edgeX[0];
		vmin[(int) Math.floor(edgeY[2])] = edgeX[2];
		vmax[(int) Math.ceil(edgeY[1])] = edgeX[1];
		vmax[(int) Math.floor(edgeY[3])] = edgeX[3];
		

		// The last-seen points start at the corners, so a gap right after a corner is filled from
		// that corner.
		double lastHminX = edgeX[0];
		double lastHminY = edgeY[0];
		double lastHmaxX = edgeX[2];
		double lastHmaxY = edgeY[2];
		double lastVminX = edgeX[0];
		double lastVminY = edgeY[0];
		double lastVmaxX = edgeX[1];
		double lastVmaxY = edgeY[1];

		for (int x = 0; x < hmin.length; x++) {
			if (!(x >= edgeX[0] && x <= edgeX[1])) {
				hmin[x] = -1;
			}
			if (!(x >= edgeX[2] && x <= edgeX[3])) {
				hmax[x] = -1;
			}
			if (x > edgeX[0] && x <= edgeX[1]) {
				if (hmin[x] >= 0) {
					// A gap wider than one column is interpolated: for example, last at 10 and
					// next at 15 fills columns 10 through 15.
					if (lastHminX < x - 1) {
						fill(lastHminX, lastHminY, x, hmin[x], true, true);
					}
					lastHminX = x;
					lastHminY = hmin[x];
				}
			}
			if (x > edgeX[2] && x <= edgeX[3]) {
				if (hmax[x] >= 0) {
					if (lastHmaxX < x - 1) {
						fill(lastHmaxX, lastHmaxY, x, hmax[x], true, false);
					}
					lastHmaxX = x;
					lastHmaxY = hmax[x];
				}
			}
		}

		for (int y = 0; y < vmin.length; y++) {
			if (!(y >= edgeY[0] && y <= edgeY[2])) {
				vmin[y] = -1;
			}
			if (!(y >= edgeY[1] && y <= edgeY[3])) {
				vmax[y] = -1;
			}
			if (y > edgeY[0] && y <= edgeY[2]) {
				if (vmin[y] >= 0) {
					if (lastVminY < y - 1) {
						fill(lastVminX, lastVminY, vmin[y], y, false, true);
					}
					lastVminX = vmin[y];
					lastVminY = y;
				}
			}
			if (y > edgeY[1] && y <= edgeY[3]) {
				if (vmax[y] >= 0) {
					if (lastVmaxY < y - 1) {
						fill(lastVmaxX, lastVmaxY, vmax[y], y, false, false);
					}
					lastVmaxX = vmax[y];
					lastVmaxY = y;
				}
			}
		}
	}

	public double getTop(double x) {
		// Where no boundary is recorded, the result is -1 times the factor.
		return hmin[((int) Math.round(x/scaleFactorX))]*scaleFactorY;
	}

	public double getBottom(double x) {
		return hmax[((int) Math.round(x/scaleFactorX))]*scaleFactorY;
	}

	public double getLeft(double y) {
		return vmin[((int) Math.round(y/scaleFactorY))]*scaleFactorX;
	}

	public double getRight(double y) {
		return vmax[((int) Math.round(y/scaleFactorY))]*scaleFactorX;
	}

	/**
	 * The image must match the array size, otherwise the result is TRACE_FAULT. Each of the four
	 * steps finds one corner from one horizontal and one vertical trace.
	 */
	public int autoTrace(BufferedImage img, int startX, int startY) {

		if (img.getWidth() != w || img.getHeight() != h) {
			return TRACE_FAULT;
		}

		int step = 0;
		boolean incomplete = false;
		int hx[] = new int[4];
		int hy[] = new int[4];
		int vx[] = new int[4];
		int vy[] = new int[4];

		// HORIZONTAL EDGE DETECTION
		for (step = 0; step <= 3; step++) {
			// factor1 gives the walk direction (steps 0 and 2 go left, 1 and 3 go right); factor2
			// gives the side (steps 0 and 1 start at the top, 2 and 3 at the bottom).
			int factor1 = 1 - ((step & 1) << 1);
			int factor2 = 1 - (step & 2);

			int[] xy;
			int x, y;

			memObject = 0;
			memBackground = 0;

			// The start column is used only when it is strictly inside the image; otherwise the
			// middle column is used.
			x = (startX < w && startX > 0) ? startX : w / 2;
			xy = scan(x, factor2 > 0 ? 0 : h, x, factor2 > 0 ? h : 0, img);

			y = xy[1];
			// With h 1000, a top edge found at y 750, or a bottom edge found at y 250, is treated
			// as a failed trace.
			if ((factor2 > 0 && y > 0.7 * h)
					|| (factor2 < 0 && y < 0.3 * h)) {
				return TRACE_FAULT;
			}
			addHorizontal(x, y, factor2 > 0);

			boolean stop = false;
			while (!stop) {
				// Scans 10 pixels either side of the current y in the next column, always moving
				// from outside toward the object.
				xy = scan(x - factor1, y - LOOKAHEAD * factor2, x - factor1, y
						+ LOOKAHEAD * factor2, img);
				// Smoothing with weight 2 on the old value: y 100 and a found edge at 109 give
				// (109+200)/3 = 103.
				int newY = (xy[1] + y * TRACE_FILTER) / (TRACE_FILTER + 1);
				// The trace ends when the short scan finds no edge or x leaves the image; the last
				// position becomes the corner candidate.
				if (edgeOK && x >= 0 && x < w) {
					if (newY != y) {
						addHorizontal(x, newY, factor2 > 0);
					}
					y = newY;
					x -= factor1;
				} else {
					stop = true;
				}
			}
			hx[step] = x;
			hy[step] = y;
		}

		// VERTICAL EDGE DETECTION
		for (step = 0; step <= 3; step++) {
			// Here factor1 moves up for steps 0 and 1 and down for steps 2 and 3; factor2 picks
			// the left side for steps 0 and 2 and the right side for steps 1 and 3, matching the
			// corner indices.
			int factor1 = 1 - (step & 2);
			int factor2 = 1 - ((step & 1) << 1);

			int[] xy;
			int x, y;

			memObject = 0;
			memBackground = 0;

			y = (startY < h && startY > 0) ? startY : h / 2;
			xy = scan(factor2 > 0 ? 0 : w, y, factor2 > 0 ? w : 0, y,
					img);
			x = xy[0];
			if ((factor2 > 0 && x > 0.7 * w)
					|| (factor2 < 0 && x < 0.3 * w)) {
				return TRACE_FAULT;
			}
			addVertical(x, y, factor2 > 0);

			boolean stop = false;
			while (!stop) {
				xy = scan(x - LOOKAHEAD * factor2, y - factor1, x + LOOKAHEAD
						* factor2, y - factor1, img);
				int newX = (xy[0] + x * TRACE_FILTER) / (TRACE_FILTER + 1);
				if (edgeOK && y >= 0 && y < h) {
					if (newX != x) {
						addVertical(newX, y, factor2 > 0);
					}
					x = newX;
					y -= factor1;
				} else {
					stop = true;
				}
			}
			vx[step] = x;
			vy[step] = y;
		}

		boolean[] okX = new boolean[4];
		boolean[] okY = new boolean[4];

		traceQuality = 0;
		for (step = 0; step <= 3; step++) {
			// The tolerance is the larger of 1% of the size and 2 pixels: with w 800 it is 8, with
			// w 100 it is 2.
			okX[step] = Math.abs(hx[step] - vx[step]) < Math.max(
					EDGE_DIFFERENCE_PERCENT / 100.0 * w, EDGE_DIFFERENCE_PIXELS);
			okY[step] = Math.abs(hy[step] - vy[step]) < Math.max(
					EDGE_DIFFERENCE_PERCENT / 100.0 * h, EDGE_DIFFERENCE_PIXELS);

			// Integer averaging: hx 101 and vx 104 give 102.
			edgeX[step] = (hx[step] + vx[step]) / 2;
			edgeY[step] = (hy[step] + vy[step]) / 2;
			if (!okX[step]) {
				// On disagreement, x comes from the vertical trace and y from the horizontal
				// trace.
				edgeX[step] = vx[step];
				incomplete = true;
			}
			if (!okY[step]) {
				edgeY[step] = hy[step];
				incomplete = true;
			}
			traceQuality += Math.abs(hx[step] - vx[step])
					+ Math.abs(hy[step] - vy[step]);
		}
		// This takes the mean of the 8 coordinate differences relative to half the larger
		// dimension: with w 800, h 600 and a total of 40, the mean is 5 and quality is
		// 100*(400-5)/400 = 98.75.
		traceQuality /= 8;
		traceQuality = (100 * ((Math.max(w, h) / 2) - traceQuality) / (Math
				.max(w, h) / 2));
		optimize(edgeX, edgeY);
		return incomplete ?TRACE_INCOMPLETE : TRACE_OK ;
	}
	
	public float getTraceQuality(){
		return traceQuality;
	}
	
	/**
	 * Returns a new array converted to caller coordinates.
	 */
	public double[] getEdgeX(){
		double[] edgeOutX = new double[edgeX.length];
		for(int i = 0; i <edgeOutX.length ; i++){
			edgeOutX[i] = edgeX[i]*scaleFactorX;
		}
		return edgeOutX;
	}
	
	public double[] getEdgeY(){
		double[] edgeOutY = new double[edgeY.length];
		for(int i = 0; i <edgeOutY.length ; i++){
			edgeOutY[i] = edgeY[i]*scaleFactorY;
		}
		return edgeOutY;
	}

	/**
	 * The arrays are shared, not copied, so later writes through either object show in both;
	 * traceQuality is left unchanged.
	 */
	public void setOutline(Outline o) {
		if (o == null || !(o instanceof Outline)) {
			return;
		}
		w = o.w;
		h = o.h;
		edgeX = o.edgeX;
		edgeY = o.edgeY;
		hmax = o.hmax;
		hmin = o.hmin;
		vmax = o.vmax;
		vmin = o.vmin;
		this.scaleFactorX = o.scaleFactorX;
		this.scaleFactorY = o.scaleFactorY;
	}

	@Override
	public Outline clone() {
		// Copies every array, so the clone is independent; traceQuality is not copied and starts
		// at 0.
		Outline o = new Outline(w, h);
		o.edgeX = edgeX.clone();
		o.edgeY = edgeY.clone();
		o.hmax = hmax.clone();
		o.hmin = hmin.clone();
		o.vmax = vmax.clone();
		o.vmin = vmin.clone();
		o.scaleFactorX = this.scaleFactorX;
		o.scaleFactorY = this.scaleFactorY;
		return o;
	}

	/**
	 * The scan starts from empty brightness memories; the result is {-1, -1} when no edge is
	 * found.
	 */
	public static int[] scanEdge(int startX, int startY, int stopX, int stopY,
			BufferedImage img) {
		memObject = 0;
		memBackground = 0;
		int[] xy = scan(startX, startY, stopX, stopY, img);
		if (edgeOK) {
			return xy;
		} else {
			return new int[] { -1, -1 };
		}
	}

	/**
	 * The arrays are copied unchanged and only the scale factors are multiplied. With a new X
	 * factor of 0.5, getTop(200) reads column 400 and halves the stored y.
	 */
	public Outline getScaledInstance(double scaleX, double scaleY) {
		Outline result = new Outline(w, h);
		result.scaleFactorX = this.scaleFactorX * scaleX;
		result.scaleFactorY = this.scaleFactorY * scaleY;
		for (int x = 0; x < w; x++) {
			result.hmin[x] = hmin[x];
			result.hmax[x] = hmax[x];
		}

		for (int y = 0; y < h; y++) {
			result.vmin[y] = vmin[y];
			result.vmax[y] = vmax[y];
		}

		for (int i = 0; i < edgeX.length; i++) {
			result.edgeX[i] = edgeX[i];
			result.edgeY[i] = edgeY[i];
		}
		return result;
	}

	private void fill(double x1, double y1, double x2, double y2,
			boolean horizontal, boolean min) {
		// Using the larger axis distance as the step count keeps consecutive points at most one
		// unit apart: (10,50) to (15,60) takes 10 steps of (0.5, 1) and writes 11 points.
		double steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
		double dx = (x2 - x1) / steps;
		double dy = (y2 - y1) / steps;
		for (int i = 0; i <= steps; i++) {
			if (horizontal) {
				addHorizontal((int) Math.round(dx * i + x1), dy * i + y1, min);
			} else {
				addVertical(dx * i + x1, (int) Math.round(dy * i + y1), min);
			}
		}

	}

	/**
	 * Walks in unit steps from start to stop, comparing smoothed brightness with a remembered
	 * background. It makes up to three attempts: the second forgets the object brightness and the
	 * third also forgets the background.
	 */
	private static int[] scan(int startX, int startY, int stopX, int stopY,
			BufferedImage img) {
		boolean stop = false;
		int count = 0;
		// Endpoints are clamped into the image, so stops passed as w or h become w-1 or h-1.
		startX = limit(startX, 0, img.getWidth() - 1);
		startY = limit(startY, 0, img.getHeight() - 1);
		stopX = limit(stopX, 0, img.getWidth() - 1);
		stopY = limit(stopY, 0, img.getHeight() - 1);
		double d = Math.sqrt(Math.pow(Math.abs(startX - stopX), 2)
				+ Math.pow(Math.abs(startY - stopY), 2));
		double dx = (stopX - startX) / d;
		double dy = (stopY - startY) / d;
		double x = startX;
		double y = startY;

		edgeOK = false;

		while (!edgeOK && count <= 2) {
			x = startX;
			y = startY;
			int lookaheadX = (int) x;
			int lookaheadY = (int) y;
			if (count == 1) {
				memObject = 0;
			}
			if (count == 2) {
				memBackground = 0;
			}
			// The background is taken from the start pixel; when one is remembered, it moves at
			// most 1 toward it, so 100 with a pixel of 130 gives 101.
			memBackground = (memBackground == 0) ? getBrightness((int) x,
					(int) y, img) : Math.max(memBackground - MAX_CHANGE,
					Math.min(memBackground + MAX_CHANGE, getBrightness(
							(int) x, (int) y, img)));
			while (notAtScanEnd(x, stopX, dx, y, stopY, dy) && !stop) {
				int bright = getBrightness((int) x, (int) y, img);

				boolean detect = false;
				// A dark background (at most 127) looks for a brighter object and a bright
				// background looks for a darker one. With background 60 and remembered object 200,
				// the threshold is (100 + 195*4)/5 = 176.
				if (memBackground <= 127) {
					detect = (bright >= (memObject == 0 ? memBackground
							+ BRIGHT_DIFF : (memBackground + BRIGHT_DIFF + (memObject - 5)
							* MEMORY_WEIGHT) / (MEMORY_WEIGHT + 1)));
				} else {
					detect = (bright <= (memObject == 0 ? memBackground
							- BRIGHT_DIFF : (memBackground - BRIGHT_DIFF + (memObject + 5)
							* MEMORY_WEIGHT) / (MEMORY_WEIGHT + 1)));

				}
				if (detect) {
					// With an object remembered, a dark-background hit must also be within 20 of
					// that brightness, in addition to passing the look-ahead check.
					stop = (memObject == 0)
							|| (bright > memObject - (BRIGHT_DIFF / 2));
					// VALIDATION
					int invalid = 0;
					// Of the next 10 pixels along the line, kept inside the image, fewer than 4 may
					// be darker than bright - 20.
					for (int i = 1; i <= LOOKAHEAD; i++) {
						lookaheadX = limit((int) Math.round(x + dx * i), 0, img.getWidth() - 1);
						lookaheadY = limit((int) Math.round(y + dy * i), 0, img.getHeight() - 1);
						if (getBrightness(lookaheadX, lookaheadY, img) < (bright - BRIGHT_DIFF / 2)) {
							invalid++;
						}
					}
					stop = stop && invalid < LOOKAHEAD_MAX_INVALID;
				}

				if (!stop) {
					x += dx;
					y += dy;
				} else {
					// The first hit sets the object memory; later hits nudge it by at most 1.
					memObject = memObject == 0 ? bright : Math.max(memObject
							- MAX_CHANGE,
							Math.min(memObject + MAX_CHANGE, bright));
				}
			}
			// The edge counts as found only when the walk stopped before coming within one step of
			// the end.
			edgeOK = notAtScanEnd(x, stopX, dx, y, stopY, dy);
			count++;
		}
		// The returned point lies two steps past the detected pixel, truncated to int.
		x += TRACE_FILTER * dx;
		y += TRACE_FILTER * dy;
		return new int[] { (int) x, (int) y };
	}

	private static boolean notAtScanEnd(double x, int stopX, double dx,
			double y, int stopY, double dy) {
		// This becomes false once either axis is within one step of its stop. On an axis with zero
		// step that test never holds, so only the moving axis ends an axis-aligned scan.
		return (Math.abs(x - stopX) < Math.abs(dx) || Math.abs(y - stopY) < Math
				.abs(dy)) ? false : true;
	}

	private static int limit(int value, int min, int max) {
		return value < min ? min : value > max ? max : value;
	}

	/**
	 * Averages the pixel with its four neighbours; at a border the opposite neighbour is counted
	 * twice.
	 */
	private static int getBrightness(int x, int y, BufferedImage img) {
		int bright = getUnfilteredBrightness(x, y, img);
		if (x - 1 >= 0) {
			bright += getUnfilteredBrightness(x - 1, y, img);
		} else {
			bright += getUnfilteredBrightness(x + 1, y, img);
		}
		if (y - 1 >= 0) {
			bright += getUnfilteredBrightness(x, y - 1, img);
		} else {
			bright += getUnfilteredBrightness(x, y + 1, img);
		}
		if (x + 1 < img.getWidth()) {
			bright += getUnfilteredBrightness(x + 1, y, img);
		} else {
			bright += getUnfilteredBrightness(x - 1, y, img);
		}
		if (y + 1 < img.getHeight()) {
			bright += getUnfilteredBrightness(x, y + 1, img);
		} else {
			bright += getUnfilteredBrightness(x, y - 1, img);
		}
		return bright / 5;
	}

	private static int getUnfilteredBrightness(int x, int y, BufferedImage img) {
		int pixel = img.getRGB(x, y);
		// Shift binds after addition, so this is (R + 2G + B) / 4, ranging 0 to 255: white gives
		// 1020 >> 2 = 255.
		return ((pixel >> 16) & 0xff) + (((pixel >> 8) & 0xff) << 1)
				+ (pixel & 0xff) >> 2;
	}
}
