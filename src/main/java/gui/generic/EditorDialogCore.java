package gui.generic;

import app.ApplicationCore;
import app.EditorInstance;
import app.PrintHandler;
import app.Utils;

import data.BrightnessSettings;
import data.ExtendedPoint;
import data.ExtendedPointV2;
import data.ProgressProperties;
import data.StraightenSettings;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import resources.GlobalInfos;
import resources.Text;

import utils.GUIUtils;
import utils.Preferences;

public class EditorDialogCore {
	/**
	 * This is the pixel limit passed to Utils.limitPixels for preset sizes and resolution.
	 */
	private static final int MAX_SIZE = 30000000;
	/**
	 * At a lens value of 100, edge midpoints move by 10 percent of the shorter side.
	 */
	private static final float MAX_LENS_DISTORTION = 0.1f;
	/**
	 * This is the largest ratio between the estimated and selected aspect ratios at which a preset
	 * format is still kept.
	 */
	private static final float MAX_ASPECT_DIFFERENCE = 1.2f;

	private IDialogs dialogs;
	private IEditor editor;

	private ApplicationCore app;
	private EditorInstance ei;
	private int lang;

	private int imageX, imageY, centerX, centerY, detailMouseX, detailMouseY;
	private float scale, detailPointX, detailPointY;
	/**
	 * This is the point under the mouse, set by getOverviewCursor and read by the mouse handlers.
	 */
	private ExtendedPointV2 selectable = null;
	private boolean detailMovePoint = false;
	private int dropStatus = GlobalInfos.DROP_CLEAR;
	private PrintHandler printHandler = null;

	private static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	private static Cursor crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	private static Cursor edgeScanCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	private static Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
	private static Color selectedPointColor = new Color(64, 64, 255);
	private static Color adjustedPointColor = new Color(0, 224, 0);

	private BufferedImage msgImg = null;
	/**
	 * This is the message image rectangle from the last paint. imgX is -1 when no message image
	 * was drawn.
	 */
	private int imgX, imgY, imgW, imgH;
	
	private Icon traceNoneIcon = new ImageIcon(ClassLoader.getSystemResource("resources/NoTrace.png"));
	private Icon traceFaultIcon = new ImageIcon(ClassLoader.getSystemResource("resources/TraceFault.png"));
	private Icon traceIncompleteIcon = new ImageIcon(ClassLoader.getSystemResource("resources/TraceWarn.png"));
	private Icon traceOKIcon = new ImageIcon(ClassLoader.getSystemResource("resources/TraceOK.png"));

	private int detailSize;

	private int selectStartX, selectStartY;
	private int selectEndX, selectEndY;
	private PositionDetails detailsStart;
	private boolean multiSelectActive;
	
	private Preferences prefs;
	private Object[] straightenWindowSettings = null, brightnessWindowSettings = null;

	/**
	 * These are the corners of the perspective grid in percent of image width and height, in the
	 * order top-left, top-right, bottom-left, bottom-right.
	 */
	private float persX1 = 0f, persX2 = 0f, persX3 = 0f, persX4 = 0f;
	private float persY1 = 0f, persY2 = 0f, persY3 = 0f, persY4 = 0f;
	private int lensValue = 0;
	private boolean lensSet = false;

	public EditorDialogCore(ApplicationCore app, int lang, Preferences prefs, EditorInstance ei) {
		this.app = app;
		this.ei = ei;
		this.lang = lang;
		this.prefs = prefs;
		// Preference values are cast directly, so each key must hold an Integer or a Boolean as
		// cast here.
		app.getStraightenSettings().rotMode = (Integer) prefs.get("Cam2Scan.DefaultRotMode");
		app.getStraightenSettings().mirMode = (Integer) prefs.get("Cam2Scan.DefaultMirMode");
		app.getBrightnessSettings().equalize = (Boolean) prefs.get("Cam2Scan.Equalize");
		app.getBrightnessSettings().manDark = (Integer) prefs.get("Cam2Scan.LevelDark");
		app.getBrightnessSettings().manBright = (Integer) prefs.get("Cam2Scan.LevelBright");
		app.getBrightnessSettings().colorCorrection = (Boolean) prefs.get("Cam2Scan.ColorCorrection");
		detailSize = ((Integer)prefs.get("Cam2Scan.DetailZoomLevel")).intValue();
		Image crosshairCursorImage = GUIUtils.loadImage(ClassLoader.getSystemResource("resources/Crosshair_Cursor.gif"));
		// These cursors are static, so each new instance replaces them for all instances. The
		// hotspot is placed at the centre pixel of each cursor image.
		crosshairCursor = Toolkit.getDefaultToolkit().createCustomCursor(crosshairCursorImage, new Point(7,7), "Crosshair");
		Image edgeScanCursorImage = GUIUtils.loadImage(ClassLoader.getSystemResource("resources/EdgeScan_Cursor.gif"));
		edgeScanCursor = Toolkit.getDefaultToolkit().createCustomCursor(edgeScanCursorImage, new Point(11,11), "Edge Scan");
		printHandler = new PrintHandler(prefs);
		try {
			// The message image is chosen by the language code.
			msgImg = ImageIO.read(ClassLoader.getSystemResource("resources/Editor_" + Text.MISC_LANGUAGE_CODE[lang] + ".png"));
		} catch (MalformedURLException e) {
			// No message image; the overview falls back to the text message
		} catch (IOException e) {
			// No message image; the overview falls back to the text message
		}
	}

	/**
	 * Necessary because the editor class is not available at the moment of instantiation.
	 * 
	 * @param editor	The new editor component.
	 */
	public void setEditor(IEditor editor) {
		this.editor = editor;
	}
	
	/**
	 * Necessary because the dialogs class is not available at the moment of instantiation.
	 * 
	 * @param dialogs	The new dialogs component.
	 */
	public void setDialogs(IDialogs dialogs) {
		this.dialogs = dialogs;
	}

	/**
	 * Update the overview panel.
	 * 
	 * @param g			Reference to Graphics2D object of the panel
	 * @param width		The panel width
	 * @param height	The panel height
	 */
	public void paintOverview(Graphics g, int width, int height) {
		// imgX is -1 unless the message image is drawn during this paint. isMessageArea uses that
		// value to disable the link area whenever an image is shown or the panel is too small.
		imgX = -1;
		imgY = -1;
		drawBorder(g, width, height);
		// Drop status 1 draws four green frames fading inward, and status 2 draws two red ones.
		// Any other value draws no frame.
		switch (dropStatus) {
		case GlobalInfos.DROP_OK:
			g.setColor(new Color(0, 128, 0));
			g.drawRect(0, 0, width - 1, height - 1);
			g.setColor(new Color(64, 160, 64));
			g.drawRect(1, 1, width - 3, height - 3);
			g.setColor(new Color(128, 192, 128));
			g.drawRect(2, 2, width - 5, height - 5);
			g.setColor(new Color(192, 224, 192));
			g.drawRect(3, 3, width - 7, height - 7);
			break;
		case GlobalInfos.DROP_REJECTED:
			g.setColor(new Color(192, 0, 0));
			g.drawRect(0, 0, width - 1, height - 1);
			g.setColor(new Color(224, 128, 128));
			g.drawRect(1, 1, width - 3, height - 3);
			break;
		}
		BufferedImage img = app.getImage();
		if (img != null) {
			float scaleWidth = (float) (width - 40) / (float) img.getWidth();
			float scaleHeight = (float) (height - 40) / (float) img.getHeight();
			// scale, imageX and imageY are kept as fields because PositionDetails,
			// getOverviewCursor and doPointProperties reuse them to map between panel and image
			// coordinates. Mouse handling is therefore only accurate after a paint with the
			// current panel size. For example, a 1600x1200 image in an 840x640 panel gives scale =
			// min(800/1600, 600/1200) = 0.5, a displayed size of 800x600, and an offset of (20,
			// 20).
			scale = Math.min(scaleWidth, scaleHeight);
			int w = (int) (img.getWidth() * scale);
			int h = (int) (img.getHeight() * scale);
			imageX = (width - w) / 2;
			imageY = (height - h) / 2;
			g.setColor(new Color(128, 128, 128));
			// The grey shadow is drawn first, offset by 5 pixels. The white fill and the image
			// then cover all of it except the lower and right fringe.
			g.fillRect(imageX + 5, imageY + 5, w + 1, h + 1);
			g.setColor(new Color(0, 0, 0));
			g.drawRect(imageX - 1, imageY - 1, w + 1, h + 1);
			g.setColor(new Color(255, 255, 255));
			g.fillRect(imageX, imageY, w, h);
			g.drawImage(img, imageX, imageY, w, h, new ImageObserver() {
				public boolean imageUpdate(Image observedImage, int infoFlags, int x, int y, int width, int height) {
					// Further updates are requested until the flags equal ALLBITS.
					if (infoFlags == ALLBITS) {
						return false;
					}
					else {
						return true;
					}
				}
			});
			// In demo mode, the watermark appears once the counter advanced in doSave exceeds 30.
			if (GlobalInfos.isDemo() && GlobalInfos.getNum() > 30) {
				Utils.drawWatermark(g, imageX, imageY, w, h);
			}
			if (multiSelectActive) {
				// min and abs normalise the rectangle for drags in any direction. The fill is
				// inset by one pixel so the outline is drawn over clean pixels.
				int rectX = Math.min(selectStartX, selectEndX);
				int rectY = Math.min(selectStartY, selectEndY);
				int rectWidth = Math.abs(selectEndX - selectStartX); 
				int rectHeight = Math.abs(selectEndY - selectStartY);
				g.setColor(new Color(0, 0, 0, 48));
				g.fillRect(rectX + 1, rectY + 1, rectWidth - 1, rectHeight - 1);
				g.setColor(new Color(255, 255, 255, 128));
				g.drawRect(rectX, rectY, rectWidth, rectHeight);
			}
			if (perspectiveGridSet()) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
				// The perspective values are percentages of the displayed image. For example,
				// persX1 = 10 with w = 800 gives imageX + 80. Corners 1 and 2 form the top edge,
				// and corners 3 and 4 form the bottom edge.
				int x1 = (int) (imageX + persX1 / 100f * w);
				int x2 = (int) (imageX + persX2 / 100f * w);
				int x3 = (int) (imageX + persX3 / 100f * w);
				int x4 = (int) (imageX + persX4 / 100f * w);
				int y1 = (int) (imageY + persY1 / 100f * h);
				int y2 = (int) (imageY + persY2 / 100f * h);
				int y3 = (int) (imageY + persY3 / 100f * h);
				int y4 = (int) (imageY + persY4 / 100f * h);
				// The black pass is drawn first and the white pass one pixel up and to the left,
				// so the grid stays visible on both light and dark images.
				g2d.setColor(new Color(0, 0, 0));
				for (float x = 0f; x <= 1f; x += 0.2f) {
					int xStart = (int) (x1 + (x2 - x1) * x);
					int xEnd = (int) (x3 + (x4 - x3) * x);
					int yStart = (int) (y1 + (y2 - y1) * x);
					int yEnd = (int) (y3 + (y4 - y3) * x);
					g2d.drawLine(xStart, yStart, xEnd, yEnd);
				}
				for (float y = 0f; y <= 1f; y += 0.2f) {
					int xStart = (int) (x1 + (x3 - x1) * y);
					int xEnd = (int) (x2 + (x4 - x2) * y);
					int yStart = (int) (y1 + (y3 - y1) * y);
					int yEnd = (int) (y2 + (y4 - y2) * y);
					g2d.drawLine(xStart, yStart, xEnd, yEnd);
				}
				g2d.setColor(new Color(255, 255, 255));
				for (float x = 0f; x <= 1f; x += 0.2f) {
					int xStart = (int) (x1 + (x2 - x1) * x) - 1;
					int xEnd = (int) (x3 + (x4 - x3) * x) - 1;
					int yStart = (int) (y1 + (y2 - y1) * x) - 1;
					int yEnd = (int) (y3 + (y4 - y3) * x) - 1;
					g2d.drawLine(xStart, yStart, xEnd, yEnd);
				}
				for (float y = 0f; y <= 1f; y += 0.2f) {
					int xStart = (int) (x1 + (x3 - x1) * y) - 1;
					int xEnd = (int) (x2 + (x4 - x2) * y) - 1;
					int yStart = (int) (y1 + (y3 - y1) * y) - 1;
					int yEnd = (int) (y2 + (y4 - y2) * y) - 1;
					g2d.drawLine(xStart, yStart, xEnd, yEnd);
				}
			}
			else if (lensSet) {
				int countX, countY;
				float x, y, stepX, stepY, dx, dy;
				double actY1, actY2, actY3, actY4, actX1, actX2, actX3, actX4;
				// The offsets scale with the shorter side. dx is the horizontal shift and dy is
				// stretched by the aspect ratio. For example, lensValue 50 on an 800x600 view
				// gives dx = 0.5 * 600 * 0.1 = 30 and dy = 30 * 800 / 600 = 40.
				if (w >= h) {
					dx = (float) Math.abs(lensValue) / 100f * (float) h * MAX_LENS_DISTORTION;
					dy = dx * (float) w / (float) h;
				}
				else {
					dy = (float) Math.abs(lensValue) / 100f * (float) w * MAX_LENS_DISTORTION;
					dx = dy * (float) h / (float) w;
				}
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
				g2d.setColor(new Color(0, 0, 0));
				// A non-negative value insets the 14x14 grid by dx and dy, then pushes the edges
				// outward. With dx = 30 and dy = 40, the midpoint of the left edge moves from x =
				// 30 to x = 0, and the top midpoint moves from y = 40 to y = 0, while the corners
				// stay at (30, 40). A negative value spans the whole image and pulls the edges
				// inward by up to dx and dy instead.
				if (lensValue >= 0) {
					stepX = (w - 2f * dx) / 14f;
					stepY = (h - 2f * dy) / 14f;
					for (countX = 0; countX < 14; countX++) {
						x = dx + stepX * countX;
						for (countY = 0; countY < 14; countY++) {
							y = dy + stepY * countY;
							actY1 = (1f - 2 * (y - dy) / (h - 2f * dy)) * dy * distortFunction((x - dx) / (w - 2f * dx));
							actY2 = (1f - 2 * (y - dy) / (h - 2f * dy)) * dy * distortFunction((x + stepX - dx) / (w - 2f * dx));
							actY3 = (1f - 2 * (y + stepY - dy) / (h - 2f * dy)) * dy * distortFunction((x - dx) / (w - 2f * dx));
							actY4 = (1f - 2 * (y + stepY - dy) / (h - 2f * dy)) * dy * distortFunction((x + stepX - dx) / (w - 2f * dx));
							actX1 = (2f * (x - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y - dy) / (h - 2f * dy));
							actX2 = (2f * (x + stepX - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y - dy) / (h - 2f * dy));
							actX3 = (2f * (x - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y + stepY - dy) / (h - 2f * dy));
							actX4 = (2f * (x + stepX - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y + stepY - dy) / (h - 2f * dy));
							// Left and top segments are drawn only for the first column and row.
							// Every cell draws its right and bottom segments, so each grid line is
							// drawn once. The exact float comparison holds because countX = 0
							// gives exactly dx.
							if (x == dx) g2d.drawLine((int) (x + actX1 + imageX), (int) (y - actY1 + imageY), (int) (x + actX3 + imageX), (int) (y + stepY - actY3 + imageY));
							if (y == dy) g2d.drawLine((int) (x + actX1 + imageX), (int) (y - actY1 + imageY), (int) (x + stepX + actX2 + imageX), (int) (y - actY2 + imageY));
							g2d.drawLine((int) (x + stepX + actX2 + imageX), (int) (y - actY2 + imageY), (int) (x + stepX + actX4 + imageX), (int) (y + stepY - actY4 + imageY));
							g2d.drawLine((int) (x + actX3 + imageX), (int) (y + stepY - actY3 + imageY), (int) (x + stepX + actX4 + imageX), (int) (y + stepY - actY4 + imageY));
						}
					}
					g2d.setColor(new Color(255, 255, 255));
					for (countX = 0; countX < 14; countX++) {
						x = dx + stepX * countX;
						for (countY = 0; countY < 14; countY++) {
							y = dy + stepY * countY;
							actY1 = (1f - 2 * (y - dy) / (h - 2f * dy)) * dy * distortFunction((x - dx) / (w - 2f * dx));
							actY2 = (1f - 2 * (y - dy) / (h - 2f * dy)) * dy * distortFunction((x + stepX - dx) / (w - 2f * dx));
							actY3 = (1f - 2 * (y + stepY - dy) / (h - 2f * dy)) * dy * distortFunction((x - dx) / (w - 2f * dx));
							actY4 = (1f - 2 * (y + stepY - dy) / (h - 2f * dy)) * dy * distortFunction((x + stepX - dx) / (w - 2f * dx));
							actX1 = (2f * (x - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y - dy) / (h - 2f * dy));
							actX2 = (2f * (x + stepX - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y - dy) / (h - 2f * dy));
							actX3 = (2f * (x - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y + stepY - dy) / (h - 2f * dy));
							actX4 = (2f * (x + stepX - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y + stepY - dy) / (h - 2f * dy));
							if (x == dx) g2d.drawLine((int) (x + actX1 + imageX) - 1, (int) (y - actY1 + imageY) - 1, (int) (x + actX3 + imageX) - 1, (int) (y + stepY - actY3 + imageY) - 1);
							if (y == dy) g2d.drawLine((int) (x + actX1 + imageX) - 1, (int) (y - actY1 + imageY) - 1, (int) (x + stepX + actX2 + imageX) - 1, (int) (y - actY2 + imageY) - 1);
							g2d.drawLine((int) (x + stepX + actX2 + imageX) - 1, (int) (y - actY2 + imageY) - 1, (int) (x + stepX + actX4 + imageX) - 1, (int) (y + stepY - actY4 + imageY) - 1);
							g2d.drawLine((int) (x + actX3 + imageX) - 1, (int) (y + stepY - actY3 + imageY) - 1, (int) (x + stepX + actX4 + imageX) - 1, (int) (y + stepY - actY4 + imageY) - 1);
						}
					}
				}
				else {					
					stepX = (float) w / 14f;
					stepY = (float) h / 14f;
					for (countX = 0; countX < 14; countX++) {
						x = stepX * countX;
						for (countY = 0; countY < 14; countY++) {
							y = stepY * countY;
							actY1 = (2f * y / h - 1f) * dy * distortFunction(x / w);
							actY2 = (2f * y / h - 1f) * dy * distortFunction((x + stepX) / w);
							actY3 = (2f * (y + stepY) / h - 1f) * dy * distortFunction(x / w);
							actY4 = (2f * (y + stepY) / h - 1f) * dy * distortFunction((x + stepX) / w);
							actX1 = (1f - 2f * x / w) * dx * distortFunction(y / h);
							actX2 = (1f - 2f * (x + stepX) / w) * dx * distortFunction(y / h);
							actX3 = (1f - 2f * x / w) * dx * distortFunction((y + stepY) / h);
							actX4 = (1f - 2f * (x + stepX) / w) * dx * distortFunction((y + stepY) / h);
							if (x == 0) g2d.drawLine((int) (x + actX1 + imageX), (int) (y - actY1 + imageY), (int) (x + actX3 + imageX), (int) (y + stepY - actY3 + imageY));
							if (y == 0) g2d.drawLine((int) (x + actX1 + imageX), (int) (y - actY1 + imageY), (int) (x + stepX + actX2 + imageX), (int) (y - actY2 + imageY));
							g2d.drawLine((int) (x + stepX + actX2 + imageX), (int) (y - actY2 + imageY), (int) (x + stepX + actX4 + imageX), (int) (y + stepY - actY4 + imageY));
							g2d.drawLine((int) (x + actX3 + imageX), (int) (y + stepY - actY3 + imageY), (int) (x + stepX + actX4 + imageX), (int) (y + stepY - actY4 + imageY));
						}
					}
					g2d.setColor(new Color(255, 255, 255));
					for (countX = 0; countX < 14; countX++) {
						x = stepX * countX;
						for (countY = 0; countY < 14; countY++) {
							y = stepY * countY;
							actY1 = (2f * y / h - 1f) * dy * distortFunction(x / w);
							actY2 = (2f * y / h - 1f) * dy * distortFunction((x + stepX) / w);
							actY3 = (2f * (y + stepY) / h - 1f) * dy * distortFunction(x / w);
							actY4 = (2f * (y + stepY) / h - 1f) * dy * distortFunction((x + stepX) / w);
							actX1 = (1f - 2f * x / w) * dx * distortFunction(y / h);
							actX2 = (1f - 2f * (x + stepX) / w) * dx * distortFunction(y / h);
							actX3 = (1f - 2f * x / w) * dx * distortFunction((y + stepY) / h);
							actX4 = (1f - 2f * (x + stepX) / w) * dx * distortFunction((y + stepY) / h);
							if (x == 0) g2d.drawLine((int) (x + actX1 + imageX) - 1, (int) (y - actY1 + imageY) - 1, (int) (x + actX3 + imageX) - 1, (int) (y + stepY - actY3 + imageY) - 1);
							if (y == 0) g2d.drawLine((int) (x + actX1 + imageX) - 1, (int) (y - actY1 + imageY) - 1, (int) (x + stepX + actX2 + imageX) - 1, (int) (y - actY2 + imageY) - 1);
							g2d.drawLine((int) (x + stepX + actX2 + imageX) - 1, (int) (y - actY2 + imageY) - 1, (int) (x + stepX + actX4 + imageX) - 1, (int) (y + stepY - actY4 + imageY) - 1);
							g2d.drawLine((int) (x + actX3 + imageX) - 1, (int) (y + stepY - actY3 + imageY) - 1, (int) (x + stepX + actX4 + imageX) - 1, (int) (y + stepY - actY4 + imageY) - 1);
						}
					}
				}
			}
			int x = 0, y = 0, firstX = 0, firstY = 0;
			List validatedPoints = app.getLastValidatedPoints();
			// The validated points are drawn as a closed polygon. Each edge has a black line
			// offset by one pixel under a white line, and the closing edge runs from the last
			// point back to the first.
			if (app.pointsValid() && app.getPoints().size() > 0) {
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
				g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
				boolean firstPoint = true;
				for (Iterator it = validatedPoints.iterator(); it.hasNext();) {
					ExtendedPointV2 p = (ExtendedPointV2) it.next();
					if (!firstPoint) {
						g2d.setColor(new Color(0, 0, 0));
						g2d.drawLine(x + 1, y + 1, Math.round(p.getX() * scale + imageX) + 1, Math.round(p.getY() * scale + imageY) + 1);
						g2d.setColor(new Color(255, 255, 255));
						g2d.drawLine(x, y, Math.round(p.getX() * scale + imageX), Math.round(p.getY() * scale + imageY));
					}
					x = Math.round(p.getX() * scale + imageX);
					y = Math.round(p.getY() * scale + imageY);
					if (firstPoint) { 
						firstX = x;
						firstY = y;
					}
					firstPoint = false;
				}
				g2d.setColor(new Color(0, 0, 0));
				g2d.drawLine(x + 1, y + 1, firstX + 1, firstY + 1);
				g2d.setColor(new Color(255, 255, 255));
				g2d.drawLine(x, y, firstX, firstY);
			}
			List points = app.getPoints();
			for (Iterator it = points.iterator(); it.hasNext(); ) {
				ExtendedPointV2 p = (ExtendedPointV2) it.next();
				x = Math.round(p.getX() * scale + imageX);
				y = Math.round(p.getY() * scale + imageY);
				// A selected point is drawn in blue even if it is fine-adjusted. Each point has a
				// 3x3 fill inside a 5x5 black frame.
				if (app.isSelected(p)) {
					g.setColor(selectedPointColor);
				}
				else if (p.isFineAdjusted()) {
					g.setColor(adjustedPointColor);
				}
				else {
					g.setColor(new Color(255, 255, 255));
				}
				g.fillRect(x - 1, y - 1, 3, 3);
				g.setColor(new Color(0, 0, 0));
				g.drawRect(x - 2, y - 2, 4, 4);
			}
		}
		else {
			if (msgImg != null) {
				imgW = msgImg.getWidth();
				imgH = msgImg.getHeight();
				// The message image is only ever shrunk, never enlarged, and it is drawn only when
				// both panel dimensions exceed 100.
				if ((imgW > width - 10 || imgH > height - 10) && width > 100 && height > 100) {
					int[] size = Utils.getSize(width - 10, height - 10, (float) imgW / (float) imgH);
					imgW = size[0];
					imgH = size[1];
				}
				if (width > 100 && height > 100) {
					imgX = (width - imgW) / 2;
					imgY = (height - imgH) / 2;
					g.drawImage(msgImg, imgX, imgY, imgW, imgH, new ImageObserver() {
						public boolean imageUpdate(Image observedImage, int infoFlags, int x, int y, int width, int height) {
							if (infoFlags == ALLBITS) {
								return false;
							}
							else {
								return true;
							}
						}
					});
				}
			}
			else {
				g.setColor(new Color(96, 96, 96));
				Rectangle2D bounds = g.getFontMetrics().getStringBounds(Text.MESSAGE_OVERVIEW[lang], g);
				int msgW = (int) bounds.getWidth();
				int msgH = (int) bounds.getHeight();
				// The text is skipped when it is not narrower than the panel minus 10.
				if (msgW < width - 10) {
					g.drawString(Text.MESSAGE_OVERVIEW[lang], (width - msgW) / 2, (height - msgH) / 2);
				}
			}
		}
	}

	/**
	 * Update the detail view.
	 * 
	 * @param g			Reference to Graphics2D object of the panel
	 * @param width		The panel width
	 * @param height	The panel height
	 */
	public void paintDetail(Graphics g, int width, int height) {
		drawBorder(g, width, height);
		BufferedImage img = app.getImage();
		if (img != null && isSinglePointSelected()) {
			if (!detailMovePoint) {
				// The centre is clamped so that the source window of detailSize + 1 pixels stays
				// inside the image. With detailSize 20 and an image 1000 wide, centerX ranges from
				// 10 to 989, and the window covers centerX - 10 up to centerX + 11 exclusive.
				// While a drag is running, the centre is frozen so the view does not pan under the
				// mouse.
				centerX = Math.min(Math.max(detailSize / 2, Math.round(app.getSingleSelectedPoint().getX())), img.getWidth() - detailSize / 2 - 1);
				centerY = Math.min(Math.max(detailSize / 2, Math.round(app.getSingleSelectedPoint().getY())), img.getHeight() - detailSize / 2 - 1);
			}
			g.drawImage(img, 1, 1, width - 1, height - 1, centerX - detailSize / 2, centerY - detailSize / 2, centerX + detailSize / 2 + 1, centerY + detailSize / 2 + 1, new ImageObserver() {
				public boolean imageUpdate(Image observedImage, int infoFlags, int x, int y, int width, int height) {
					if (infoFlags == ALLBITS) {
						return false;
					}
					else {
						return true;
					}
				}
			});
			int x = getDetailX(width);
			int y = getDetailY(height);
			g.setColor(selectedPointColor);
			g.fillRect(x - 1, y - 1, 3, 3);
			g.setColor(new Color(0, 0, 0));
			g.drawRect(x - 2, y - 2, 4, 4);
		}
	}

	/**
	 * Load a document.
	 * 
	 * @param uri	    The file to be opened.
	 * @return	    Whether the file was opened.
	 */
	public boolean doLoad (URI uri) {
		if (uri != null) {
			try {
				app.load(uri);
				getStraightenPresets(null);
				return true;
			} catch (Exception e) {
				dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
			}
		}
		return false;
	}

	/**
	 * Straighten the loaded image.
	 */
	public void doStraighten (ProgressProperties props) {
		List errors = app.doStraighten(props, true);
		if (errors.size() > 0) {
			StringBuffer message = new StringBuffer();
			message.append("<html>");
			for (Iterator it = errors.iterator(); it.hasNext();) {
				// Each error is an array of texts per language. They are joined into one HTML
				// message, with one line per error.
				message.append(((String[]) it.next())[lang]);
				if (it.hasNext()) {
					message.append("<br>");
				}
			}
			dialogs.errorMessage(message.toString());
			return;
		}
	}

	/**
	 * Apply brightness/color/b&w settings to the loaded image.
	 */
	public void doBrightness (ProgressProperties props) {
		app.doBrightness(props, true);
	}
	
	/**
	 * Rotate or mirror the loaded image.
	 */
	public void doRotate (int rotMode) {
		// The rotation mode is set only for this single doMisc call and then reset to 0, so later
		// doMisc runs do not rotate again.
		app.getMiscSettings().rotateMode = rotMode;
		app.doMisc(new ProgressProperties(false, false), true);
		app.getMiscSettings().rotateMode = GlobalInfos.NO_ROTATE;
	}
	
	/**
	 * Get a preview image.
	 * 
	 * @param previewWidth		The width of the preview image.
	 * @param previewHeight		The height of the preview image.
	 * @param viewportWidth 	The width of the displayed area.
	 * @param viewportHeight	The height of the displayed area.
	 * @param viewportX			The displayed area's position X.
	 * @param viewportY			The displayed area's position Y.
	 * @param rotMode			The rotation setting.
	 * @param mirMode			The mirror setting.
	 * 
	 * @return					An image object to be drawn on the GUI.
	 */
	public Image getStraightenPreviewImage(int previewWidth, int previewHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY, int rotMode, int mirMode) {
		return app.getStraightenPreviewImage(previewWidth, previewHeight, viewportWidth, viewportHeight, viewportX, viewportY, rotMode, mirMode);
	}

	/**
	 * Get a preview image
	 * 
	 * @param previewWidth		The width of the preview image.
	 * @param previewHeight		The height of the preview image.
	 * @param viewportWidth		The width of the displayed area.
	 * @param viewportHeight	The height of the displayed area.
	 * @param viewportX			The displayed area's position X.
	 * @param viewportY			The displayed area's position Y.
	 * @param equalize			The correction method.
	 * @param manDark			The level for black color.
	 * @param manBright			The level for white color.
	 * @param colorCorrection	The color correction flag.
	 * 
	 * @return	An image to be drawn on the GUI.
	 */
	public Image getBrightnessPreviewImage(int previewWidth, int previewHeight, int viewportWidth, int viewportHeight, int viewportX, int viewportY, boolean equalize, int manDark, int manBright, boolean colorCorrection) {
		return app.getBrightnessPreviewImage(previewWidth, previewHeight, viewportWidth, viewportHeight, viewportX, viewportY, equalize, manDark, manBright, colorCorrection);
	}

	public int[] estimateFormat() {
		return app.estimateFormat();
	}
	
	/**
	 * Implementation of standard save file dialog.
	 * 
	 * @param uri			Path to the file
	 * @param formatName	The image format to be written
	 */
	public void doSave (URI uri, String formatName) {
		if (uri != null) {
			try {
				app.save(uri, formatName);
				// This line runs only when save returns without an exception.
				GlobalInfos.incNumUpTo(35, 1);
			}
			catch (Exception e) {
				dialogs.errorMessage(Text.MESSAGE_SAVE_ERROR[lang]);
			}
		}
	}
	
	/**
	 * Implementation of page setup for printout.
	 */
	public void doPageSetup () {
		printHandler.showPageSetup();
	}
	
	/**
	 * Implementation of printout.
	 */
	public void doPrint () {
		try {
			printHandler.startPrintout(new ApplicationCore[] {app}, new ProgressProperties(false, false));
		}
		catch (PrinterException e) {
			dialogs.errorMessage(Text.MESSAGE_PRINT_ERROR[lang]);
		}
	}

	/**
	 * Implementation of undo.
	 */
	public void doUndo () {
		app.doUndo(true);
	}

	/**
	 * Implementation of redo.
	 */
	public void doRedo () {
		app.doRedo(true);
	}

	/**
	 * Implementation under the special constraints and behaviour when the 
	 * editor is loaded in an EditorInstance.
	 */
	public void applyChanges() {
		if (ei != null) {
			ei.applyChanges();
		}
	}
	
	/**
	 * Implementation under the special constraints and behaviour when the 
	 * editor is loaded in an EditorInstance.
	 */
	public void cancelChanges() {
		if (ei != null) {
			ei.cancelChanges();
		}
	}
	
	/**
	 * The index of the current program state.
	 */
	public int getStateIndex() {
		return app.getStateIndex();
	}

	/**
	 * Quit the program.
	 */
	public void doQuit() {
		boolean quit = true;
		// The confirmation dialog is shown only when there is an image or at least one point.
		// Otherwise the program exits at once.
		if (app.getImage() != null || app.getNumberOfPoints() > 0) {
			quit = dialogs.quitDialog();
		}
		if (quit) {
			System.exit(0);
		}
	}

	/**
	 * Delete all selected points.
	 */
	public void doDelete() {
		app.deleteSelectedPoints();
	}

	/**
	 * Make the selection empty.
	 */
	public void doUnselect() {
		app.unselectAllPoints();
	}
	
	/**
	 * Clear point list and load a new set of points.
	 * @param uri	The file to be loaded.
	 */
	public void doLoadOutline(URI uri) {
		try {
			app.loadOutline(uri);
		} catch (Exception e) {
			dialogs.errorMessage(Text.MESSAGE_LOAD_ERROR[lang]);
		}
	}
	
	/**
	 * Save current point list as a .pnt file.
	 * @param uri	The target file.
	 */
	public void doSaveOutline(URI uri) {
		try {
			app.saveOutline(uri);
		} catch (IOException e) {
			e.printStackTrace();
			dialogs.errorMessage(Text.MESSAGE_SAVE_ERROR[lang]);
		}
	}

	/**
	 * Remove all points from the list.
	 */
	public void doResetOutline() {
		app.clearPoints();
	}

	/**
	 *  Register mouse-up event on the overview panel.
	 * 
	 * @param panelX	The horizontal distance from click position to the origin.
	 * @param panelY	The vertical distance from click position to the origin.
	 * @param rightClick	Right-click flag.
	 * @param shift	The state of the Shift key.
	 */
	public void registerOverviewMouseUp(int panelX, int panelY, boolean rightClick, boolean shift) {
		// Opening the link does not end the handling. The same release is still evaluated as a
		// point or selection action below.
		if (isMessageArea(panelX, panelY)) {
			dialogs.openURL(Text.MISC_WEBSITE_URL[lang]);
		}
		PositionDetails details = new PositionDetails(panelX, panelY);
		// Ending a rubber-band selection takes priority over every other click action.
		if (multiSelectActive) {
			multiSelectActive = false;
			app.doMultiSelection(detailsStart.x, detailsStart.y, details.x, details.y);
		}
		else if (readyToAddPoint(details) && !rightClick) {
			boolean edgeDetectDefaultBehaviour = ((Integer)prefs.get("Cam2Scan.EdgeDetectBehaviour")).intValue() == GlobalInfos.ED_DEFAULT;
			// With type 1, adding stops at 10 points.
			if (GlobalInfos.getType() == 1 && app.getPoints().size() >= 10) {
				dialogs.errorMessage("<html>" + Text.MESSAGE_POINTS_MAXIMUM_REACHED[lang] + "</html>");
			}
			else if (!shift && edgeDetectDefaultBehaviour || shift && !edgeDetectDefaultBehaviour) {
				app.addPointWithEdgeScan(details.x, details.y);
			}
			else {
				app.addPoint(details.x, details.y, ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
			}
		}
		else if (readyToAddPoint(details) && rightClick) {
			doUnselect();
		}
		else if (selectable != null && !rightClick) {
			app.selectSinglePoint(selectable);
		}
		else if (selectable != null && rightClick) {
			// doPointProperties needs a single selected point, so the selection has to happen
			// first.
			app.selectSinglePoint(selectable);
			doPointProperties();
		}
		else if (isAnyPointSelected()) {
			app.unselectAllPoints();
		}
	}

	/**
	 * Register mouse-down event on the overview panel.
	 * 
	 * @param panelX	The horizontal distance from click position to the origin.
	 * @param panelY	The vertical distance from click position to the origin.
	 * @param rightClick	Right-click flag.
	 */
	public void registerOverviewMouseDown(int panelX, int panelY, boolean rightClick) {
		if (!rightClick) {
			selectStartX = panelX;
			selectStartY = panelY;
			detailsStart = new PositionDetails(selectStartX, selectStartY);
			if (app.getSingleSelectedPoint() != null) {
				ExtendedPointV2 p = app.getSingleSelectedPoint();
				// The distances are in image pixels. Pressing more than 10 image pixels away on
				// either axis drops the single selection, so the following drag becomes a rubber
				// band instead of moving the point.
				float dx = Math.abs(detailsStart.x - p.getX());
				float dy = Math.abs(detailsStart.y - p.getY());
				if (dx > 10f || dy > 10f) {
					app.selectSinglePoint(null);
				}
			}
			if (selectable != null && !rightClick) {
				app.selectSinglePoint(selectable);
			}
			// The end is reset to the start so that a paint before the first drag does not show a
			// stale rectangle.
			selectEndX = selectStartX;
			selectEndY = selectStartY;
		}
	}
	
	/**
	 * Perform a point drag action if only one point is selected or process the 
	 * selection area if in multi select mode.
	 * 
	 * @param endX	The horizontal distance from drag position to the origin.
	 * @param endY	The vertical distance from drag position to the origin.
	 */
	public void doOverviewDrag(int endX, int endY) {
		BufferedImage img = app.getImage();
		if (img != null && isSinglePointSelected()) {
			PositionDetails details = new PositionDetails(endX, endY);
			// Dragged points are clamped to the last valid pixel on each axis.
			app.modifySelectedPoint(Math.min(Math.max(details.x, 0), img.getWidth() - 1), Math.min(Math.max(details.y, 0), img.getHeight() - 1), false);
		}
		else if (img != null) {
			selectEndX = endX;
			selectEndY = endY;
			// The rectangle ends are kept in panel coordinates for painting, while the selection
			// itself uses image coordinates relative to detailsStart from mouse-down.
			PositionDetails detailsEnd = new PositionDetails(endX, endY);
			multiSelectActive = true;
			app.doMultiSelection(detailsStart.x, detailsStart.y, detailsEnd.x, detailsEnd.y);
		}
	}

	/**
	 * Determine the cursor to be displayed at the actual location on the 
	 * overview panel.
	 * 
	 * @param panelX	The horizontal distance from actual position to the origin.
	 * @param panelY	The vertical distance from actual position to the origin.
	 * @param shift		The state of the Shift key.
	 * 
	 * @return	The actual cursor.
	 */
	public Cursor getOverviewCursor(int panelX, int panelY, boolean shift) {
		if (isMessageArea(panelX, panelY)) {
			return handCursor;
		}
		boolean edgeDetectionActive;
		// This has a side effect: selectable is recomputed here and later read by the mouse
		// handlers. A point matches within 4 panel pixels on both axes. When several points match,
		// the last one in list order wins.
		selectable = null;
		PositionDetails details = new PositionDetails(panelX, panelY);
		List points = app.getPoints();
		for (Iterator it = points.iterator(); it.hasNext(); ) {
			ExtendedPointV2 p = (ExtendedPointV2) it.next();
			int x = Math.round(p.getX() * scale + imageX);
			int y = Math.round(p.getY() * scale + imageY);
			if (Math.abs(panelX - x) < 5 && Math.abs(panelY - y) < 5) {
				selectable = p;
			}
		}
		if (selectable != null) {
			return handCursor;
		}
		else {
			boolean edgeDetectDefaultBehaviour = ((Integer)prefs.get("Cam2Scan.EdgeDetectBehaviour")).intValue() == GlobalInfos.ED_DEFAULT;
			edgeDetectionActive = !shift && edgeDetectDefaultBehaviour || shift && !edgeDetectDefaultBehaviour;
		}
		if (readyToAddPoint(details) && !edgeDetectionActive) {
			return crosshairCursor;
		}
		else if (readyToAddPoint(details)) {
			return edgeScanCursor;
		}
		else {
			return defaultCursor;
		}
	}

	/**
	 * Set the status of a drag action from the file system.
	 * 
	 * 0 -> Normal
	 * 1 -> File possibly will be accepted
	 * 2 -> File will be rejected
	 * 
	 * @param status	New status value.
	 */
	public void setDropStatus(int status) {
		dropStatus = status;
	}

	/**
	 * Perform a drag action in the detail view if a point is selected.
	 * 
	 * @param panelX 	The horizontal distance from mouse position to the origin.
	 * @param panelY	The vertical distance from mouse position to the origin.
	 */
	public void registerDetailMouseDown(int panelX, int panelY, int panelWidth, int panelHeight) {
		if (canMoveDetailPoint(panelX, panelY, panelWidth, panelHeight)) {
			ExtendedPointV2 p = app.getSingleSelectedPoint();
			detailMouseX = panelX;
			detailMouseY = panelY;
			detailPointX = p.getX();
			detailPointY = p.getY();
			detailMovePoint = true;
		}
	}

	/**
	 * Concludes a point drag action in the detail view.
	 * 
	 * @param panelX 	The horizontal distance from mouse position to the origin.
	 * @param panelY	The vertical distance from mouse position to the origin.
	 */
	public void registerDetailMouseUp(int panelX, int panelY, int panelWidth, int panelHeight) {
		doDetailDrag(panelX, panelY, panelWidth, panelHeight);
		detailMovePoint = false;
	}
	
	/**
	 * Perform a point drag action in the detail view if a point is selected.
	 * 
	 * @param panelX 	The horizontal distance from mouse position to the origin.
	 * @param panelY	The vertical distance from mouse position to the origin.
	 */
	public void doDetailDrag(int panelX, int panelY, int panelWidth, int panelHeight) {
		BufferedImage img = app.getImage();
		if (img != null && detailMovePoint) {
			int dx = panelX - detailMouseX;
			int dy = panelY - detailMouseY;
			// The offset is measured from the position captured at mouse-down, so the drag is
			// absolute rather than accumulated. One panel pixel equals (detailSize + 1) /
			// panelWidth image pixels. With detailSize 20 and a panel 210 wide, a 30 pixel drag
			// moves the point by 3 image pixels.
			float x = (float) (detailPointX + (1d + detailSize) * (double) dx / (double) panelWidth);
			float y = (float) (detailPointY + (1d + detailSize) * (double) dy / (double) panelHeight);
			app.modifySelectedPoint(Math.min(Math.max(x, 0), img.getWidth() - 1), Math.min(Math.max(y, 0), img.getHeight() - 1), true);
		}
	}

	/**
	 * Determine the cursor to be displayed at the actual location on the detail 
	 * view panel.
	 * 
	 * @param panelX	The horizontal distance from actual position to the origin.
	 * @param panelY	The vertical distance from actual position to the origin.
	 */
	public Cursor getDetailCursor(int panelX, int panelY, int panelWidth, int panelHeight) {
		if (canMoveDetailPoint(panelX, panelY, panelWidth, panelHeight)) {
			return handCursor;
		}
		else {
			return defaultCursor;
		}
	}

	/**
	 * Get the actual image.
	 * 
	 * @return	The image to be processed.
	 */
	public BufferedImage getImage() {
		return app.getImage();
	}
	
	/**
	 * Set the actual document to a given image instance.
	 * 
	 * @param img	The image to be processed.
	 */
	public void setImageAndTrace(BufferedImage img) {
		app.setAndTrace(img);
		getStraightenPresets(null);
	}
	
	/**
	 * Get a list of possible point types as text.
	 * 
	 * @return	The point type list.
	 */
	public List getAvailableTypes() {
		List result = new ArrayList();
		if (!isSinglePointSelected()) {
			result.add(Text.LABEL_NO_POINT_SELECTED[lang]);
			return result;
		}
		result.add(Text.LABEL_AUTODETECT[lang]);
		result.add(Text.LABEL_BORDER[lang]);
		// Corner is offered while fewer than 4 points have type 1 (corner), or when the selected
		// point is already a corner, so that its current label stays in the list.
		if (app.getNumberOfPointsWithType(ExtendedPoint.TYPE_CORNER) < 4 || app.getSingleSelectedPoint().getType() == ExtendedPoint.TYPE_CORNER) {
			result.add(Text.LABEL_CORNER[lang]);
		}
		return result;
	}

	/**
	 * Get a list of possible point positions.
	 * 
	 * @return	The position list.
	 */
	public List getAvailablePositions() {
		List result = new ArrayList();
		if (!isSinglePointSelected()) {
			result.add(Text.LABEL_NO_POINT_SELECTED[lang]);
			return result;
		}
		result.add(Text.LABEL_AUTODETECT[lang]);
		ExtendedPointV2 p = app.getSingleSelectedPoint();
		// Positions combine the flags top 1, left 2, bottom 4 and right 8. For example, top-left
		// is 1 + 2 = 3 and bottom-right is 4 + 8 = 12. Each corner position is offered only if no
		// point uses it yet or the selected point already holds it.
		if (p.getType() == ExtendedPoint.TYPE_CORNER) {
			int posTopLeft = ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_TOP;
			int posTopRight = ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT;
			int posBottomLeft = ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM;
			int posBottomRight = ExtendedPoint.POSITION_RIGHT | ExtendedPoint.POSITION_BOTTOM;
			if (app.getNumberOfPointsWithPos(posTopLeft) == 0 || p.getPosition() == posTopLeft) {
				result.add(Text.LABEL_TOPLEFT[lang]);
			}
			if (app.getNumberOfPointsWithPos(posTopRight) == 0 || p.getPosition() == posTopRight) {
				result.add(Text.LABEL_TOPRIGHT[lang]);
			}
			if (app.getNumberOfPointsWithPos(posBottomLeft) == 0 || p.getPosition() == posBottomLeft) {
				result.add(Text.LABEL_BOTTOMLEFT[lang]);
			}
			if (app.getNumberOfPointsWithPos(posBottomRight) == 0 || p.getPosition() == posBottomRight) {
				result.add(Text.LABEL_BOTTOMRIGHT[lang]);
			}
		}
		else if (p.getType() == ExtendedPoint.TYPE_BORDER) {
			result.add(Text.LABEL_LEFT[lang]);
			result.add(Text.LABEL_RIGHT[lang]);
			result.add(Text.LABEL_TOP[lang]);
			result.add(Text.LABEL_BOTTOM[lang]);
		}
		return result;
	}
	
	/**
	 * Set the type of the single selected point.
	 * 
	 * @param selection	The type as string.
	 */
	public void setSelectedPointType(Object selection) {
		// Matching is by reference. selection must be one of the String objects returned by
		// getAvailableTypes. Any other object leaves the type unchanged.
		if (selection == Text.LABEL_AUTODETECT[lang]) {
			app.setSelectedPointType(ExtendedPoint.TYPE_AUTOMATIC);
		}
		else if (selection == Text.LABEL_BORDER[lang]) {
			app.setSelectedPointType(ExtendedPoint.TYPE_BORDER);
		}
		else if (selection == Text.LABEL_CORNER[lang]) {
			app.setSelectedPointType(ExtendedPoint.TYPE_CORNER);
		}
	}
	
	/**
	 * Get the type of the single selected point.
	 * 
	 * @return	The type as string.
	 */
	public Object getSelectedPointType() {
		if (app.getSingleSelectedPoint() == null) {
			return Text.LABEL_NO_POINT_SELECTED[lang];
		}
		else {
			switch (app.getSingleSelectedPoint().getType()) {
			case ExtendedPoint.TYPE_AUTOMATIC:
				return Text.LABEL_AUTODETECT[lang];
			case ExtendedPoint.TYPE_CORNER:
				return Text.LABEL_CORNER[lang];
			case ExtendedPoint.TYPE_BORDER:
				return Text.LABEL_BORDER[lang];
			default:
				return Text.LABEL_UNDEFINED[lang];
			}
		}
	}
	
	/**
	 * Set the position of the single selected point.
	 * 
	 * @param selection	The position as string.
	 */
	public void setSelectedPointPosition(Object selection) {
		// Matching is by reference against the labels returned by getAvailablePositions. An
		// unmatched selection leaves the position unchanged.
		if (selection == Text.LABEL_AUTODETECT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_AUTOMATIC);
		}
		else if (selection == Text.LABEL_LEFT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_LEFT);
		}
		else if (selection == Text.LABEL_RIGHT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_RIGHT);
		}
		else if (selection == Text.LABEL_TOP[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_TOP);
		}
		else if (selection == Text.LABEL_BOTTOM[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_BOTTOM);
		}
		else if (selection == Text.LABEL_TOPLEFT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_TOP);
		}
		else if (selection == Text.LABEL_TOPRIGHT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT);
		}
		else if (selection == Text.LABEL_BOTTOMLEFT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM);
		}
		else if (selection == Text.LABEL_BOTTOMRIGHT[lang]) {
			app.setSelectedPointPosition(ExtendedPoint.POSITION_RIGHT | ExtendedPoint.POSITION_BOTTOM);
		}
	}

	/**
	 * Get the position of the single selected point.
	 * 
	 * @return The position as string.
	 */
	public Object getSelectedPointPosition() {
		if (app.getSingleSelectedPoint() == null) {
			return Text.LABEL_NO_POINT_SELECTED[lang];
		}
		else {
			switch (app.getSingleSelectedPoint().getPosition()) {
			case ExtendedPoint.POSITION_AUTOMATIC:
				return Text.LABEL_AUTODETECT[lang];
			case ExtendedPoint.POSITION_LEFT:
				return Text.LABEL_LEFT[lang];
			case ExtendedPoint.POSITION_RIGHT:
				return Text.LABEL_RIGHT[lang];
			case ExtendedPoint.POSITION_TOP:
				return Text.LABEL_TOP[lang];
			case ExtendedPoint.POSITION_BOTTOM:
				return Text.LABEL_BOTTOM[lang];
			case ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_TOP:
				return Text.LABEL_TOPLEFT[lang];
			case ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT:
				return Text.LABEL_TOPRIGHT[lang];
			case ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM:
				return Text.LABEL_BOTTOMLEFT[lang];
			case ExtendedPoint.POSITION_RIGHT | ExtendedPoint.POSITION_BOTTOM:
				return Text.LABEL_BOTTOMRIGHT[lang];
			default:
				return Text.LABEL_UNDEFINED[lang];
			}
		}
	}

	/**
	 * Determine if a single point is selected.
	 * 
	 * @return The result.
	 */
	public boolean isSinglePointSelected() {
		if (app.getSingleSelectedPoint() != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determine if a point or area is selected.
	 * 
	 * @return The result.
	 */
	public boolean isAnyPointSelected() {
		if (app.getSingleSelectedPoint() != null || app.multiSelectionActive()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Determine if the image can be rectified.
	 * 
	 * @return	true, if the image can be straightened.
	 */
	public boolean canDoStraighten() {
		return app.canStraighten();
	}

	/** 
	 * Implementation under the special constraints and behaviour when the editor
	 * is loaded in an EditorInstance.
	 * 
	 * @return	true, if the straightened image can be returned for storing
	 */
	public boolean canDoSave() {
		return app.canDoSave();
	}

	/**
	 * Determine if any outline points are defined.
	 * 
	 * @return	true, if at least one point exists.
	 */
	public boolean pointsDefined() {
		if (app.getNumberOfPoints() > 0) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Determine the icon to be used for displaying the trace state.
	 * 
	 * @return	Reference to the icon object.
	 */
	public Icon getTraceIcon() {
		// State codes are 0 none, 1 fault, 2 incomplete and 3 OK. Any other value is shown as
		// none.
		switch (app.getTraceState()) {
		case ApplicationCore.NO_TRACE:
			return traceNoneIcon;
		case ApplicationCore.TRACE_FAULT:
			return traceFaultIcon;
		case ApplicationCore.TRACE_INCOMPLETE:
			return traceIncompleteIcon;
		case ApplicationCore.TRACE_OK:
			return traceOKIcon;
		}
		return traceNoneIcon;
	}
	
	/**
	 *  Determine the text to describe the trace state.
	 * 
	 * @return	Reference to the text array.
	 */
	public String[] getTraceText() {
		switch (app.getTraceState()) {
		case ApplicationCore.NO_TRACE:
			if (getImage() == null) {
				return Text.MESSAGE_TRACE_NO_IMAGE;
			}
			else {
				return Text.MESSAGE_TRACE_NOT_AVAILABLE;
			}
		case ApplicationCore.TRACE_FAULT:
			return Text.MESSAGE_TRACE_FAULT;
		case ApplicationCore.TRACE_INCOMPLETE:
			return Text.MESSAGE_TRACE_INCOMPLETE;
		case ApplicationCore.TRACE_OK:
			return Text.MESSAGE_IMAGE_OK;
		}
		return Text.MESSAGE_TRACE_NO_IMAGE;
	}
	
	/**
	 * Determine if it should be possible to set the outline points to the autotraced ones.
	 * This method returns true when the outline points are different from the automatically
	 * traced ones
	 */
	public boolean canSetPoints() {
		// Resetting to the traced points is offered only for the incomplete or OK states, and only
		// when the outline differs from them.
		switch (app.getTraceState()) {
		case ApplicationCore.TRACE_INCOMPLETE:
		case ApplicationCore.TRACE_OK:
			return app.isAutoTraceChanged();
		default:
			return false;
		}
	}
	
	/**
	 * Implementation of the setPoints function.
	 */
	public void setOutlinePoints() {
		app.setPoints();
	}
	
	/**
	 * Implementation of the point properties function.
	 */
	public void doPointProperties() {
		ExtendedPointV2 p = app.getSingleSelectedPoint();
		// This uses the same mapping as paintOverview. It requires a single selected point and
		// reads the scale from the last paint.
		int panelX = (int) (p.getX() * scale + imageX);
		int panelY = (int) (p.getY() * scale + imageY);
		editor.propertiesDialog(panelX, panelY);
	}

	/**
	 * Set the actual detail zoom level.
	 * 
	 * @param size	The new size value.
	 */
	public void setDetailSize(int size) {
		this.detailSize = size;
	}

	/**
	 * Get list of states.
	 * 
	 * @return	Reference to list.
	 */
	public List getStates() {
		return app.getStates();
	}
	
	/**
	 * Getter for local reference to preferences.
	 * 
	 * @return	Reference to the preferences object.
	 */
	public Preferences getPrefs() {
		return prefs;
	}
	
	/**
	 * Return the image format as string.
	 * 
	 * @return The format.
	 */
	public String getImageFormat() {
		return app.getImageFormat(); 
	}

	/**
	 * Provide a way to run a list of commands on the GUI instance.
	 */
	public void runCommandQueue(ProgressProperties props) {
		double unscaleX = 1d, unscaleY = 1d; 
		int w = app.getImage().getWidth();
		int h = app.getImage().getHeight();
		int oldIndex = app.getStateIndex();
		// All pending redo states are replayed first so that the queue runs on the newest state.
		// Afterwards, the editor undoes back to the index it started from.
		while (app.getStateIndex() < app.getStates().size() - 1) {
			app.doRedo(false);
		}
		app.runCommandQueue(props);
		// These ratios record how much the queue resized the image. For example, 4000x3000
		// becoming 2000x1500 gives 0.5 on both axes. This method requires a loaded image, because
		// the width is read before any check.
		unscaleX = (double) app.getImage().getWidth() / (double) w; 
		unscaleY = (double) app.getImage().getHeight() / (double) h;
		while (app.getStateIndex() > oldIndex) {
			app.doUndo(false);
		}
		// The resize is transferred with unscale only when there are no stored states.
		if (app.getStates().size() == 0) {
			app.unscale(unscaleX, unscaleY, true);
		}
		app.startPointValidator();
		app.update();
	}
	
	/**
	 * Determine if a scaling operation was scheduled.
	 * 
	 * @return true, if a scaling operation was scheduled.
	 */
	public boolean isScaled() {
		return app.isScaled();
	}
	
	/**
	 * Determine if the editor runs standalone.
	 * 
	 * @return true, if the editor is in standalone mode.
	 */
	public boolean isStandalone() {
		if (ei == null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Get the straighten settings.
	 * 
	 * @return Reference to the settings.
	 */
	public StraightenSettings getStraightenSettings() {
		return app.getStraightenSettings();
	}

	/**
	 * Get the brightness settings.
	 * 
	 * @return Reference to the settings.
	 */
	public BrightnessSettings getBrightnessSettings() {
		return app.getBrightnessSettings();
	}
	
	/**
	 * Store the straighten window settings in the instance.
	 * 
	 * @param settings	The settings array.
	 */
	public void setStraightenWindowSettings(Object[] settings) {
		this.straightenWindowSettings = settings;
	}
	
	/**
	 * Retrieve the straighten window settings.
	 * 
	 * @return Reference to the array.
	 */
	public Object[] getStraightenWindowSettings() {
		return this.straightenWindowSettings;
	}

	/**
	 * Store the brightness window settings in the instance.
	 * 
	 * @param settings	The settings array.
	 */
	public void setBrightnessWindowSettings(Object[] settings) {
		this.brightnessWindowSettings = settings;
	}

	/**
	 * Retrieve the brightness window settings.
	 * 
	 * @return Reference to the array.
	 */
	public Object[] getBrightnessWindowSettings() {
		return this.brightnessWindowSettings;
	}
	
	/**
	 * Calculate good standard values for the straighten dialog.
	 * 
	 * @param formatData	The format data array for SetupDialog
	 */
	public void getStraightenPresets(Object[] formatData) {
		double factor = 1d;
		Map formats = GlobalInfos.getFormats();
		// With no argument, the default format is looked up by its name in the current language,
		// taken from the preferences.
		formatData = formatData == null ? (Object[]) formats.get(((String[]) prefs.get("Cam2Scan.DefaultFormat"))[lang]) : formatData;
		int[] format = estimateFormat();
		try {
			// The estimated and selected long-to-short ratios are compared. For example, estimated
			// 3000x2000 gives 1.5 and a 21 x 29,7 format gives 1.414, a ratio of 1.06, so the
			// format is kept. An estimate of 4000x2000 gives 2.0 / 1.414 = 1.41, which exceeds
			// 1.2, so the unknown format is used instead. Commas are replaced so that
			// decimal-comma sizes parse.
			float aspectEstimated = (float) Math.max(format[0], format[1]) / (float) Math.min(format[0], format[1]);
			float aspectSelected = Math.max(Float.parseFloat(formatData[0].toString().replaceAll(",", ".")), Float.parseFloat(formatData[1].toString().replaceAll(",", "."))) / Math.min(Float.parseFloat(formatData[0].toString().replaceAll(",", ".")), Float.parseFloat(formatData[1].toString().replaceAll(",", ".")));
			if (Math.max(aspectEstimated, aspectSelected) / Math.min(aspectEstimated, aspectSelected) > MAX_ASPECT_DIFFERENCE) {
				formatData = (Object[]) formats.get(Text.FORMAT_UNKNOWN[lang]);
			}
		} catch (NumberFormatException e) {
			// Format sizes are not numeric: keep the given format data
		}
		int orientation = ((Integer) prefs.get("Cam2Scan.DefaultOrientation")).intValue();
		int rotMode = ((Integer) prefs.get("Cam2Scan.DefaultRotMode")).intValue();
		// Orientation 2 forces landscape and orientation 1 forces portrait. Any other value
		// follows the estimated shape, where equal sides count as landscape. rotMode 1 or 2 then
		// flips the result.
		boolean landscape = (format[0] >= format[1] || orientation == GlobalInfos.ORIENTATION_LANDSCAPE) && orientation != GlobalInfos.ORIENTATION_PORTRAIT;
		if (rotMode == GlobalInfos.ROTATE_LEFT || rotMode == GlobalInfos.ROTATE_RIGHT) {
			landscape = !landscape;
		}
		// The sizes are divided by this factor, so centimetres and millimetres end up in inches.
		// For example, 29.7 cm / 2.54 = 11.69 in. Any other unit keeps factor 1.
		if (formatData[2].equals(Text.LABEL_CM[lang])) {
			factor = 2.54d;
		}
		else if (formatData[2].equals(Text.LABEL_MM[lang])) {
			factor = 25.4d;
		}
		double sizeHor, sizeVer;
		try {
			if (!landscape) {
				sizeHor = Float.parseFloat(formatData[1].toString().replaceAll(",", ".")) / factor;
				sizeVer = Float.parseFloat(formatData[0].toString().replaceAll(",", ".")) / factor;
			}
			else {
				sizeHor = Float.parseFloat(formatData[0].toString().replaceAll(",", ".")) / factor;
				sizeVer = Float.parseFloat(formatData[1].toString().replaceAll(",", ".")) / factor;
			}
		} catch (NumberFormatException e) {
			sizeHor = 0d;
			sizeVer = 0d;
		}
		// The default resolution preference is passed as the slider value with a maximum of 5. The
		// result therefore scales resolution and pixels by value / 5.
		int[] presets = getStraightenPresets(formatData, factor, sizeHor, sizeVer, app.getStraightenSettings().rotMode, ((Integer)prefs.get("Cam2Scan.DefaultResolution")).intValue(), GlobalInfos.RES_LEVELS);
		// The unknown format gives no size to take a resolution from, so the page keeps its own,
		// scaled like the image it is straightened in (a preview in the overview's Quick edit).
		app.getStraightenSettings().res = formatData[3] == Text.FORMAT_UNKNOWN ? (int) Math.round(app.getOutputDPI() * app.getScaleFactors()[0]) : presets[0];
		app.getStraightenSettings().width = presets[1];
		app.getStraightenSettings().height = presets[2];
	}

	/**
	 * Calculate preset values for resolution and width/height.
	 * 
	 * @param formatData	Array of 4 values (see SetupDialog)
	 * @param factor		Factor to transform inch into another unit
	 * @param sizeHor		Width as given in units of formatData
	 * @param sizeVer		Height as given in units of formatData
	 * @param rotMode		Actual rotation mode (landscape or portrait)
	 * @param sldResVal		Value of res slider (if necessary)
	 * @param sldResMax		Maximum of res slider (if necessary)
	 * 
	 * @return int[3]		Resolution value, width and height in pixels
	 */
	public int[] getStraightenPresets(Object[] formatData, double factor, double sizeHor, double sizeVer, int rotMode, int sldResVal, int sldResMax) {
		Object[] data = formatData;
		int[] format = estimateFormat();
		int pixelsHor = format[0];
		int pixelsVer = format[1];
		// data refers to the same array as formatData. For this format, the caller's array
		// receives the estimated pixel sizes as strings, with the long side first.
		if (formatData[3] == Text.FORMAT_UNKNOWN) {
			data[0] = Integer.toString(pixelsHor > pixelsVer ? pixelsHor : pixelsVer);
			data[1] = Integer.toString(pixelsHor > pixelsVer ? pixelsVer : pixelsHor);
		}
		double resolution;
		// With rotMode 1 or 2, the horizontal and vertical pixel counts are swapped before they
		// are matched against the requested sizes.
		if (rotMode == GlobalInfos.ROTATE_LEFT || rotMode == GlobalInfos.ROTATE_RIGHT) {
			resolution = getResolution(pixelsVer, pixelsHor, sizeHor, sizeVer);
		}
		else {
			resolution = getResolution(pixelsHor, pixelsVer, sizeHor, sizeVer);
		}
		// The unit is matched by reference against the pixels label of the current language.
		// Non-zero sizes are then used directly as pixel counts. Zero sizes, which come from the
		// unknown or an unparsable format, fall back to the estimated counts.
		if (formatData[2] == Text.LABEL_PIXELS[lang] && sizeHor != 0 && sizeVer != 0) {
			pixelsHor = (int) sizeHor;
			pixelsVer = (int) sizeVer;
		}
		else if (formatData[2] == Text.LABEL_PIXELS[lang]) {
			sizeHor = pixelsHor;
			sizeVer = pixelsVer;
		}
		else {
			// If sizeHor and sizeVer are given in a non-pixel unit, we have to calculate 
			// actual image size based on hor/ver size.
			if (resolution > 0) {
				// Here sizes are in inches, so pixels equal size times resolution. For example,
				// 11.69 x 8.27 in at 256.6 gives 3000 x 2122.
				pixelsHor = (int) (sizeHor * resolution);
				pixelsVer = (int) (sizeVer * resolution);
			}
		}
		double limFactor = Utils.limitPixels(pixelsHor, pixelsVer, MAX_SIZE);
		pixelsHor = (int) (pixelsHor * limFactor);
		pixelsVer = (int) (pixelsVer * limFactor);
		// Pixel counts are multiplied before dividing to avoid losing precision in integer
		// division. For example, 3000 * 4 / 5 gives 2400, and a resolution of 256.6 becomes 205.3.
		// A maximum of zero or less leaves the values unscaled.
		if (sldResMax > 0) {
			resolution = resolution * sldResVal / sldResMax;
			pixelsHor = pixelsHor * sldResVal / sldResMax;
			pixelsVer = pixelsVer * sldResVal / sldResMax;
		}
		return new int[] {(int) Math.round(resolution), pixelsHor, pixelsVer};
	}
	
	/**
	 * Transmit the scale factors that have been used in the last scaling op
	 * 
	 * @return The scale factors in x and y direction, given in an array.
	 */
	public double[] getScaleFactors() {
		return app.getScaleFactors();
	}
	
	/**
	 * Set values for a perspective grid.
	 * 
	 * @param x1	Position of point 1
	 * @param x2	Position of point 2
	 * @param x3	Position of point 3
	 * @param x4	Position of point 4
	 * @param y1	Position of point 1
	 * @param y2	Position of point 2
	 * @param y3	Position of point 3
	 * @param y4	Position of point 4
	 */
	public void setPerspectiveGrid(float x1, float x2, float x3, float x4, float y1, float y2, float y3, float y4) {
		this.persX1 = x1;
		this.persX2 = x2;
		this.persX3 = x3;
		this.persX4 = x4;
		this.persY1 = y1;
		this.persY2 = y2;
		this.persY3 = y3;
		this.persY4 = y4;
		app.update();
	}

	/**
	 * Set outline points according to perspective grid.
	 */
	public void applyPerspectiveGrid() {
		BufferedImage img = app.getImage();
		if (img != null) {
			int w = img.getWidth();
			int h = img.getHeight();
			app.clearPoints();
			// Percentages become image pixels. For example, persX1 = 10 on an image 1600 wide
			// gives 160. The four points are added as corners with positions 3, 9, 6 and 12, from
			// top-left to bottom-right.
			app.addPoint(persX1 * w / 100f, persY1 * h / 100f, ExtendedPoint.TYPE_CORNER, ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_TOP);
			app.addPoint(persX2 * w / 100f, persY2 * h / 100f, ExtendedPoint.TYPE_CORNER, ExtendedPoint.POSITION_TOP | ExtendedPoint.POSITION_RIGHT);
			app.addPoint(persX3 * w / 100f, persY3 * h / 100f, ExtendedPoint.TYPE_CORNER, ExtendedPoint.POSITION_LEFT | ExtendedPoint.POSITION_BOTTOM);
			app.addPoint(persX4 * w / 100f, persY4 * h / 100f, ExtendedPoint.TYPE_CORNER, ExtendedPoint.POSITION_RIGHT | ExtendedPoint.POSITION_BOTTOM);
		}
		// The grid values are reset to zero, which perspectiveGridSet treats as no grid. The reset
		// happens even when no image is loaded.
		persX1 = 0f; persX2 = 0f; persX3 = 0f; persX4 = 0f;
		persY1 = 0f; persY2 = 0f; persY3 = 0f; persY4 = 0f;
		app.unselectAllPoints();
	}

	/**
	 * Set value for a lens grid.
	 * 
	 * @param value		The lens factor; its sign selects the distortion direction.
	 * @param active	Whether the lens grid is shown.
	 */
	public void setLensGrid(int value, boolean active) {
		this.lensValue = value;
		this.lensSet = active;
		app.update();
	}

	/**
	 * Set outline points according to lens grid.
	 */
	public void applyLensGrid() {
		BufferedImage img = app.getImage();
		if (img != null) {
			int countX, countY;
			int w = img.getWidth();
			int h = img.getHeight();
			float x, y, stepX, stepY, dx, dy;
			double actX1, actX2, actX3, actX4, actY1, actY2, actY3, actY4;
			app.clearPoints();
			// This is the same geometry as the lens grid in paintOverview, but computed with image
			// width and height rather than the displayed size, so the points land in image pixels.
			if (w >= h) {
				dx = (float) Math.abs(lensValue) / 100f * (float) h * MAX_LENS_DISTORTION;
				dy = dx * (float) w / (float) h;
			}
			else {
				dy = (float) Math.abs(lensValue) / 100f * (float) w * MAX_LENS_DISTORTION;
				dx = dy * (float) h / (float) w;
			}
			if (lensValue >= 0) {
				stepX = (w - 2f * dx) / 14f;
				stepY = (h - 2f * dy) / 14f;
				for (countX = 0; countX < 14; countX++) {
					x = dx + stepX * countX;
					for (countY = 0; countY < 14; countY++) {
						y = dy + stepY * countY;
						actY1 = (1f - 2 * (y - dy) / (h - 2f * dy)) * dy * distortFunction((x - dx) / (w - 2f * dx));
						actY2 = (1f - 2 * (y - dy) / (h - 2f * dy)) * dy * distortFunction((x + stepX - dx) / (w - 2f * dx));
						actY3 = (1f - 2 * (y + stepY - dy) / (h - 2f * dy)) * dy * distortFunction((x - dx) / (w - 2f * dx));
						actY4 = (1f - 2 * (y + stepY - dy) / (h - 2f * dy)) * dy * distortFunction((x + stepX - dx) / (w - 2f * dx));
						actX1 = (2f * (x - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y - dy) / (h - 2f * dy));
						actX2 = (2f * (x + stepX - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y - dy) / (h - 2f * dy));
						actX3 = (2f * (x - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y + stepY - dy) / (h - 2f * dy));
						actX4 = (2f * (x + stepX - dx) / (w - 2f * dx) - 1f) * dx * distortFunction((y + stepY - dy) / (h - 2f * dy));
						if (x == dx) {
							app.addPoint((float) (x + actX1), (float) (y - actY1), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
							app.addPoint((float) (x + actX3), (float) (y + stepY - actY3), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
						}
						if (y == dy) {
							app.addPoint((float) (x + stepX + actX2), (float) (y - actY2), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
						}
						// Cells in the last column or last row contribute their bottom-right
						// corner. Together with the first column and first row, this traces only
						// the border of the grid.
						if (countX == 13 || countY == 13) {
							app.addPoint((float) (x + stepX + actX4), (float) (y + stepY - actY4), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
						}
						// Inner columns only need their top and bottom cells
						if (countX != 0 && countX != 13) {
							// Adding 12 here and 1 in the loop moves countY from 0 to 13. Inner
							// columns therefore skip rows 1 to 12, while columns 0 and 13 visit
							// all 14 rows.
							countY += 12;
						}
					}
				}
			}
			else {					
				stepX = (float) w / 14f;
				stepY = (float) h / 14f;
				for (countX = 0; countX < 14; countX++) {
					x = stepX * countX;
					for (countY = 0; countY < 14; countY++) {
						y = stepY * countY;
						actY1 = (2f * y / h - 1f) * dy * distortFunction(x / w);
						actY2 = (2f * y / h - 1f) * dy * distortFunction((x + stepX) / w);
						actY3 = (2f * (y + stepY) / h - 1f) * dy * distortFunction(x / w);
						actY4 = (2f * (y + stepY) / h - 1f) * dy * distortFunction((x + stepX) / w);
						actX1 = (1f - 2f * x / w) * dx * distortFunction(y / h);
						actX2 = (1f - 2f * (x + stepX) / w) * dx * distortFunction(y / h);
						actX3 = (1f - 2f * x / w) * dx * distortFunction((y + stepY) / h);
						actX4 = (1f - 2f * (x + stepX) / w) * dx * distortFunction((y + stepY) / h);
						if (x == 0) {
							app.addPoint((float) (x + actX1), (float) (y - actY1), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
							app.addPoint((float) (x + actX3), (float) (y + stepY - actY3), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
						}
						if (y == 0) {
							app.addPoint((float) (x + stepX + actX2), (float) (y - actY2), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
						}
						if (countX == 13 || countY == 13) {
							app.addPoint((float) (x + stepX + actX4), (float) (y + stepY - actY4), ExtendedPoint.TYPE_AUTOMATIC, ExtendedPoint.POSITION_AUTOMATIC);
						}
						// Inner columns only need their top and bottom cells
						if (countX != 0 && countX != 13) {
							countY += 12;
						}
					}
				}
			}
		}
		// The lens grid is cleared even when no image is loaded.
		lensValue = 0;
		lensSet = false;
		app.unselectAllPoints();
	}

	/**
	 * Determine if the perspective grid is set according to the current values.
	 * 
	 * @return	True, if grid is set, false otherwise.
	 */
	private boolean perspectiveGridSet() {
		// The grid counts as set only when all eight percentages are non-negative and at least one
		// is above zero. The all-zero state left by applyPerspectiveGrid therefore draws no grid.
		// A single negative value also disables it.
		if (
			persX1 >= 0f &&
			persX2 >= 0f &&
			persX3 >= 0f &&
			persX4 >= 0f &&
			persY1 >= 0f &&
			persY2 >= 0f &&
			persY3 >= 0f &&
			persY4 >= 0f &&
			persX1 + persX2 + persX3 + persX4 + persY1 + persY2 + persY3 + persY4 > 0f) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Evaluate the function for lens distortion.
	 * 
	 * @param x	The coordinate value between 0 and 1.
	 * @return	The function value y, transformed in a way which shows no noticable
	 * distortion in unity direction.
	 */
	private double distortFunction(double x) {
		// The input is clamped to 0..1, and the result is a circular arc rescaled so that both
		// ends give 0 and the midpoint gives 1. With c = sin(pi/4) = 0.7071: x = 0 gives sqrt(1 -
		// c^2) = c, which maps to 0. x = 0.5 gives 1. x = 0.25 gives sqrt(0.875) = 0.9354, and
		// (0.9354 - 0.7071) / 0.2929 = 0.78. Grid corners therefore never move, and edge midpoints
		// move by the full dx or dy.
		x = Math.max(0.0d, Math.min(x, 1.0d));
		double y = 0.0d;
		double correction = Math.sin(Math.PI / 4d);
		if (x < 0.5d) {
			y = Math.sqrt(1.0d - Math.pow((1.0d - x * 2.0d) * correction, 2.0d));
		}
		else {
			y = Math.sqrt(1 - Math.pow((x - 0.5d) * 2.0d * correction, 2.0d));
		}
		y = (y - correction) * 1.0d / (1.0d - correction);
		return y;
	}
	
	/**
	 * Calculate the resolution to fit image into size limit.
	 * 
	 * @param pixelsHor	Number of pixels horizontal
	 * @param pixelsVer	Number of pixels vertical
	 * @param sizeHor	Image width in given units
	 * @param sizeVer	Image height in given units
	 *
	 * @return			The resolution
	 */
	private double getResolution(int pixelsHor, int pixelsVer, double sizeHor, double sizeVer) {
		// This takes the larger of the two pixels-per-unit values. A size of zero makes that axis
		// contribute 0, so two zero sizes (the unknown format) give a resolution of 0, which
		// getStraightenPresets(Object[]) replaces by the page's own. For example, 2480 x 3508 pixels
		// over 8.27 x 11.69 in gives max(299.9, 300.1) = 300.1 before the pixel limit is applied.
		double resHor = sizeHor != 0 ? pixelsHor / sizeHor : 0;
		double resVer = sizeVer != 0 ? pixelsVer / sizeVer : 0;
		double res = Math.max(resHor, resVer);
		res *= Utils.limitPixels((int) (res * sizeHor), (int) (res * sizeVer), MAX_SIZE);
		return res;
	}

	/**
	 * Determine if a point drag in the detail view is currently valid.
	 * 
	 * @param panelX 	The horizontal distance from mouse position to the origin.
	 * @param panelY	The vertical distance from mouse position to the origin.
	 * 
	 * @return			true, if an operation should be performed
	 */
	private boolean canMoveDetailPoint(int panelX, int panelY, int panelWidth, int panelHeight) {
		if (!isSinglePointSelected()) {
			return false;
		}
		int x = getDetailX(panelWidth);
		int y = getDetailY(panelHeight);
		// Once a drag has started, it stays valid wherever the mouse goes. To start one, the press
		// must be within detailSize / 4 panel pixels of the point on both axes, which is 5 pixels
		// for detailSize 20. With a detailSize below 4, the zone is empty and no drag can start.
		if (detailMovePoint || Math.abs(panelX - x) < detailSize / 4 && Math.abs(panelY - y) < detailSize / 4) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Get the X coordinate of the current point in the detail image.
	 * 
	 * @param panelWidth	Actual width of panel.
	 * 
	 * @return	The actual value.
	 */
	private int getDetailX(int panelWidth) {
		// This maps the point into the detail window of detailSize + 1 pixels, measured to pixel
		// centres. With detailSize 20, a point at centerX gives (0 + 10.5) / 21 = 0.5, the middle
		// of the panel. A point at X = 0 with centerX clamped to 10 gives 0.5 / 21 of the panel
		// width.
		return (int) ((((double) app.getSingleSelectedPoint().getX() - (double) centerX + (1d + (double) detailSize) / 2d) / (1d + (double) detailSize)) * (double) panelWidth);
	}

	/**
	 * Get the Y coordinate of the current point in the detail image.
	 * 
	 * @param panelHeight	Actual height of panel.
	 * 
	 * @return	The actual value.
	 */
	private int getDetailY(int panelHeight) {
		return (int) (((((double) app.getSingleSelectedPoint().getY() - (double) centerY + (1d + (double) detailSize) / 2d) / (1d + (double) detailSize)) * (double) panelHeight));
	}
	
	/**
	 * Determine if the current position is in the message area of the overview.
	 * 
	 * @param panelX	X position.
	 * @param panelY	Y position.
	 * 
	 * @return true, if condition is met.
	 */
	private boolean isMessageArea(int panelX, int panelY) {
		// The link area is active only in demo mode or with type 1, and only while the message
		// image is on screen.
		if (imgX != -1 && (GlobalInfos.isDemo() || GlobalInfos.getType() == 1) && panelX >= imgX && panelX <= imgX + imgW && panelY >= imgY && panelY <= imgY + imgH) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Clear background and draw a light grey border.
	 * 
	 * @param g				The graphics object to be used.
	 * @param width			Target panel's width.
	 * @param height		Target panel's height.
	 */
	private void drawBorder(Graphics g, int width, int height) {
		g.setColor(new Color(255, 255, 255));
		// The fill stops one pixel short, but the following frame covers the last column and row.
		g.fillRect(0, 0, width - 1, height - 1);
		g.setColor(new Color(192, 192, 192));
		g.drawRect(0, 0, width - 1, height - 1);
	}

	/**
	 * Determine if it is currently possible to add a point to the outline at the
	 * given position.
	 * 
	 * @param details		The position details of the mouse location.
	 */
	private boolean readyToAddPoint(PositionDetails details) {
		// A point can be added only inside the image, with no point under the mouse and no
		// multi-selection active.
		if (details.withinBounds && selectable == null && !app.multiSelectionActive()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Class to store and automatically calculate details for the mouse
	 * position on the overview panel.
	 * 
	 * @param panelX	The horizontal distance from actual position to the origin.
	 * @param panelY	The vertical distance from actual position to the origin.
	 */
	private class PositionDetails {
		public boolean withinBounds = false;
		public int x = 0;
		public int y = 0;
		
		public PositionDetails(int panelX, int panelY) {
			BufferedImage img = app.getImage();
			if (img != null) {
				// The cast truncates toward zero. A position less than one image pixel left of or
				// above the image maps to 0 and still counts as within bounds. For example, at
				// scale 2 a panel X of imageX - 1 gives -0.5, which becomes 0.
				x = (int) ((panelX - imageX) / scale);
				y = (int) ((panelY - imageY) / scale);
				withinBounds = x >= 0 && x <= img.getWidth() - 1 && y >= 0 && y <= img.getHeight() - 1;
			}
			else {
				x = 0;
				y = 0;
				withinBounds = false;
			}
		}
	}

}
