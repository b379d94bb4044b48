/*
 * Holds one snapshot of the application: points, image, outline, trace state, a flag and a
 * settings object of one of several types. scale changes the points in place, replaces the image
 * and outline with scaled ones, adjusts StraightenSettings dimensions and drops the cached
 * preview. clone builds a deep copy, and getScaledImage lazily builds a small preview that stays
 * cached until the next scale.
 */
package data;

import app.Utils;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** ApplicationState
*
* Klasse fuer einen Zustand der Anwendung.
*/
public class ApplicationState implements Cloneable {

	/**
	 * Pixel budget for the preview; for example 1000x1000 gives the factor sqrt(10000/1000000) =
	 * 0.1, a 100x100 preview.
	 */
	private static final int MAX_PIXELS = 10000;
	
	/**
	 * Elements are ExtendedPointV2; scale and clone cast each one to that type.
	 */
	private List points;
	private BufferedImage img;
	private Outline outline;
	private int traceState;
	private boolean autoTraceChanged;
	private Object settings;
	private BufferedImage scaledImg;
	
	public ApplicationState(List points, BufferedImage img, Outline outline,
			int traceState, boolean autoTraceChanged, Object settings) {
		this.points = points;
		this.img = img;
		this.outline = outline;
		this.traceState = traceState;
		this.autoTraceChanged = autoTraceChanged;
		this.settings = settings;
	}
	
	public List getPoints() {
		return this.points;
	}

	public BufferedImage getImage() {
		return this.img;
	}
	
	public BufferedImage getScaledImage() {
		// Built at most once per image, since scale clears it.
		if (this.scaledImg != null) return this.scaledImg;
		double scale = Utils.limitPixels(this.img.getWidth(), this.img.getHeight(), MAX_PIXELS);
		this.scaledImg = Utils.getScaledImage(this.img, scale, scale);
		return this.scaledImg;
	}
	
	public Outline getOutline() {
		return this.outline;
	}
	
	public int getTraceState() {
		return this.traceState;
	}
	
	public boolean isAutoTraceChanged() {
		return this.autoTraceChanged;
	}
	
	public Object getSettings() {
		return this.settings;
	}
	
	/** Skaliere Bild, Punkte und Rand des Zustandes anhand von Skalierungsfaktoren.
	*/
	public void scale(double scaleX, double scaleY) {
		// Skalieren der Punkte
		Iterator it = this.points.iterator();
		while (it.hasNext()) {
			ExtendedPointV2 p = (ExtendedPointV2)it.next();
			// Changed in place, so any other list holding these same point objects sees the new
			// coordinates too.
			p.setLocation((float)(p.getX()*scaleX), (float)(p.getY()*scaleY));
		}
		
		// Bild
		this.img = Utils.getScaledImage(this.img, scaleX, scaleY);
		// The preview was made from the old image, so it is cleared to be rebuilt on the next
		// request.
		this.scaledImg = null;
		
		// Rand
		this.outline = this.outline.getScaledInstance(scaleX, scaleY);
		
		if (this.settings instanceof StraightenSettings) {
			((StraightenSettings)this.settings).width = (int)(((StraightenSettings)this.settings).width*scaleX);
			((StraightenSettings)this.settings).height = (int)(((StraightenSettings)this.settings).height*scaleY);
			((StraightenSettings)this.settings).res = (int)(((StraightenSettings)this.settings).res*scaleY);
		}
	}
		

	public ApplicationState clone() {
		 List clonedPoints = new ArrayList();
		 Iterator it = this.points.iterator();
		 while (it.hasNext()) {
		 	ExtendedPointV2 p = (ExtendedPointV2)it.next();
		 	ExtendedPointV2 clonedPoint = p.clone();
		 	clonedPoints.add(clonedPoint);
		 }
		 // Drawing into a new buffer copies the pixels, so the clone shares no raster; the copy is
		 // always 3-byte BGR whatever the source type, and the preview cache is not carried over.
		 BufferedImage clonedImg = new BufferedImage(this.img.getWidth(), this.img.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		 Graphics2D g = clonedImg.createGraphics();
		 g.drawRenderedImage(this.img, AffineTransform.getTranslateInstance(0, 0));  
		 
		 Outline clonedOutline = this.outline.clone();
		 int clonedTraceState = this.traceState;
		 boolean clonedAutoTraceChanged = this.autoTraceChanged;
		 // Settings of any type other than the three checked below become null in the clone.
		 Object clonedSettings = null;
		 if (this.settings instanceof StraightenSettings) clonedSettings = ((StraightenSettings)this.settings).clone();
		 if (this.settings instanceof BrightnessSettings) clonedSettings = ((BrightnessSettings)this.settings).clone();
		 if (this.settings instanceof MiscSettings) clonedSettings = ((MiscSettings)this.settings).clone();  
		 
		 return new ApplicationState(clonedPoints, clonedImg, clonedOutline, clonedTraceState, clonedAutoTraceChanged, clonedSettings);
	}
}
