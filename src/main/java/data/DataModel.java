package data;

import app.Utils;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import resources.Text;

/** DataModel
*
* Model-Klasse, die unter anderem erlaubt, das aktuelle Bild abzurufen und Punkte gesetzt werden.
* 
*/

public class DataModel {

	private BufferedImage image;
	private List points = new ArrayList(); // List von ExtendedPointV2
	/**
	 * Index order: 0 top left, 1 top right, 2 bottom left, 3 bottom right.
	 */
	ExtendedPointV2[] corners = null; // in validatePoints ermittelte Eckpunkte
	
	/** Erhalte das eingegebene Bild.
	*
	* @return Bild, oder null, wenn noch nicht geladen
	*/
	public BufferedImage getImage() {
		return this.image;
	}
	
	/** Setze das Bild.
	*
	* @param inputImage Bild, evtl. ein Thumbnail
	*/
	public void setImage(BufferedImage inputImage) {
		this.image = inputImage;
	}
	
	/** Fuegt einen Punkt zur Liste der eingegebenen Punkte hinzu. 
	*
	* Ist ein Bild gesetzt, wird der Punkt auf die Bildflaeche begrenzt.
	*
	* @param p Zu speichernder Punkt.
	*/
	public void addPoint(ExtendedPointV2 p) {
		if (this.image != null) {
			float x = p.getX();
			float y = p.getY();
			// Clamps into the image and changes the passed point, e.g. for width 640 an x of 700
			// becomes 639 and an x of -5 becomes 0.
			x = Math.max(0, Math.min(x, this.image.getWidth()-1));
			y = Math.max(0, Math.min(y, this.image.getHeight()-1));
			p.setLocation(x, y);
		}
		// Only the list insertion is synchronized; the clamping above is not.
		synchronized(this) {
			this.points.add(p);
		}
	}
	
	/** Loescht einen Punkt.
	*
	* @param p Zu loeschernder Punkt.
	*/
	public void deletePoint(Object p) {
		if (p != null) {
			this.points.remove(p);
		}
	}
	
	/** Loescht alle Punkte.
	*/
	public void clearPoints() {
		// The list is replaced rather than emptied, so a list returned earlier by getPoints keeps
		// its entries.
		this.points = new ArrayList();
	}
	
	/** Erhalte die eingegebenen Punkte.
	*
	* @return Liste von ExtendedPointV2
	*/
	public List getPoints() {
		return this.points;
	}
	
	/** Setzt Liste von Punkten.
	*
	* @param l Liste von ExtendedPointV2
	*/
	public void setPoints(List l) {
		// Copies the entries into a fresh list; the point objects themselves stay shared with l.
		this.clearPoints();
		this.points.addAll(l);
	}
	
	/** Ueberpruefung der eingegebenen Punkte, um zu testen, ob die Eingabe fuer das
	* Verarbeiten durch den ApplicationCore noetig ist. Diese Fertigkeit wird benoetigt,
	* um zu erkennen, ob die automatische Seitenfindung korrekt funktioniert hat.
	*
	* @return Liste der nicht behebbaren Fehlertexte
	*/
	public List validatePoints() {
		// An empty result means either success or fewer than four points. In the latter case
		// corners is left as it was. Requires an image to be set.
		List result = new ArrayList();
		synchronized(this) {
			
			// Pruefungen, ob genug und die richtigen Eckpunkte vorhanden sind
			if (this.points.size() < 4) return result;
			this.corners = new ExtendedPointV2[4];
			ExtendedPoint[] absoluteCorners = new ExtendedPoint[4];
			absoluteCorners[0] = new ExtendedPoint(0, 0);
			absoluteCorners[1] = new ExtendedPoint(this.image.getWidth() - 1, 0);
			absoluteCorners[2] = new ExtendedPoint(0, this.image.getHeight() - 1);
			absoluteCorners[3] = new ExtendedPoint(this.image.getWidth() - 1, this.image.getHeight() - 1);
			Iterator it = this.points.iterator();
			while (it.hasNext()) {
				ExtendedPointV2 p = (ExtendedPointV2)it.next();
				// A corner with an automatic position takes the position of the nearest image
				// corner. On equal distances the lower index wins, because the comparison is
				// strict.
				if (p.getType() == ExtendedPoint.TYPE_CORNER && p.getPosition() == ExtendedPoint.POSITION_AUTOMATIC) {
					// Die Punkt-Position muss evtl. neu bestimmt werden
					float min = Float.MAX_VALUE;
					int minCount = 0;
					for (int i = 0; i < 4; i++) {
						float[] way = this.getWay(absoluteCorners[i], p);
						if (way[0] < min) {
							min = way[0];
							minCount = i;
						}
					}
					switch (minCount) {
						case 0: p.setAutoPosition(ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_TOP); break;
						case 1: p.setAutoPosition(ExtendedPoint.POSITION_TOP|ExtendedPoint.POSITION_RIGHT); break;
						case 2: p.setAutoPosition(ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_BOTTOM); break;
						case 3: p.setAutoPosition(ExtendedPoint.POSITION_RIGHT|ExtendedPoint.POSITION_BOTTOM); break;
					}
				}
			}
			it = this.points.iterator();
		  while (it.hasNext()) {
			  ExtendedPointV2 p = (ExtendedPointV2)it.next();
			  // Each duplicated corner position is reported only once.
			  switch (p.getPosition()) {
			  		case ExtendedPoint.POSITION_AUTOMATIC:
			  			break;
			  		case ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_TOP:
			  			if (this.corners[0] == null) this.corners[0] = p;
			  			else if (!result.contains(Text.ERROR_TOPLEFT_DUPLICATE)) result.add(Text.ERROR_TOPLEFT_DUPLICATE);  
			  		  break;
			  		case ExtendedPoint.POSITION_TOP|ExtendedPoint.POSITION_RIGHT:
			  			if (this.corners[1] == null) this.corners[1] = p;
			  			else if (!result.contains(Text.ERROR_TOPRIGHT_DUPLICATE)) result.add(Text.ERROR_TOPRIGHT_DUPLICATE);   
			  			break;
			  		case ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_BOTTOM:
			  			if (this.corners[2] == null) this.corners[2] = p;
			  			else if (!result.contains(Text.ERROR_BOTTOMLEFT_DUPLICATE)) result.add(Text.ERROR_BOTTOMLEFT_DUPLICATE);   
			  			break;
			  		case ExtendedPoint.POSITION_RIGHT|ExtendedPoint.POSITION_BOTTOM:
			  			if (this.corners[3] == null) this.corners[3] = p;
			  			else if (!result.contains(Text.ERROR_BOTTOMRIGHT_DUPLICATE)) result.add(Text.ERROR_BOTTOMRIGHT_DUPLICATE);   
			  			break;
			  }
		  }
		  
		  // Duplicates stop validation before any corner is guessed.
		  if (result.size() > 0) return result;

			// automatische Ecken-Erkennung
			float[] distMin = new float[4];
			boolean[] getEdge = new boolean[4];
			for (int i = 0; i < 4; i++) {
				distMin[i] = Float.MAX_VALUE;
				// Only corners not set by the user are searched for.
				getEdge[i] = (this.corners[i] == null);
			}
			it = this.points.iterator();
		  while (it.hasNext()) {
			  ExtendedPointV2 p = (ExtendedPointV2)it.next();
			  for (int i = 0; i < 4; i++) {
			  	if (getEdge[i]) {
				  	float[] way = this.getWay(absoluteCorners[i], p);
				  	// Only TYPE_AUTOMATIC points are candidates, and one point may win several
				  	// corners.
				  	if (p.getType() == ExtendedPoint.TYPE_AUTOMATIC && way[0] < distMin[i]) {
				  		this.corners[i] = p;
				  		distMin[i] = way[0];
				  	}
			  	}
			  }
		  }
		  
		  boolean cornerOK = true;
		  for (int i = 0; i < 4; i++) {
		  	cornerOK = cornerOK && (this.corners[i] != null);
		  }
		  if (!cornerOK) {
		  	result.add(Text.ERROR_CORNER_DETECTION);
		  	return result;
		  }
		  
		  // Pruefung, ob Eckpunkte richtig sind
	  	if (this.corners[0].getX() >= Math.min(this.corners[1].getX(), this.corners[3].getX()) ||
  			this.corners[0].getY() >= Math.min(this.corners[2].getY(), this.corners[3].getY())) {
	  		result.add(Text.ERROR_TOPLEFT_POSITON);
	  	}
	  	if (this.corners[1].getY() >= Math.min(this.corners[2].getY(), this.corners[3].getY())) {
	  		result.add(Text.ERROR_TOPRIGHT_POSITON);
	  	}
	  	if (this.corners[2].getX() >= Math.min(this.corners[1].getX(), this.corners[3].getX())) {
	  		result.add(Text.ERROR_BOTTOMLEFT_POSITON);
	  	}
	  	if (result.size() > 0) return result;
	  	
	  	// Automatische Bestimmung Kante/Ecke
	  	for (int i = 0; i < 4; i++) this.corners[i].setAutoType(ExtendedPoint.TYPE_CORNER);
	  	this.corners[0].setAutoPosition(ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_TOP);
	  	this.corners[1].setAutoPosition(ExtendedPoint.POSITION_TOP|ExtendedPoint.POSITION_RIGHT);
	  	this.corners[2].setAutoPosition(ExtendedPoint.POSITION_LEFT|ExtendedPoint.POSITION_BOTTOM);
	  	this.corners[3].setAutoPosition(ExtendedPoint.POSITION_RIGHT|ExtendedPoint.POSITION_BOTTOM);
	  	it = this.points.iterator();
	  	
	  	// Auswahlkriterium: Winkel von Ecke 0 zu Ecke 3 (bzw. von Ecke 1 zu Ecke 2) 
	  	float[] wayTLref = this.getWay(this.corners[0], this.corners[3]);
	  	float[] wayTRref = this.getWay(this.corners[1], this.corners[2]);

		  while (it.hasNext()) {
			  ExtendedPointV2 p = (ExtendedPointV2)it.next();
			  
			  float x = p.getX();
			  float y = p.getY();
			  
			  // A point that lies beyond a corner on both axes, or carries the matching fixed
			  // side, lies outside the page. The first such point adds a single error and stops
			  // the loop.
			  boolean forbiddenTL = (x <= this.corners[0].getX() || p.getPosition() == ExtendedPoint.POSITION_LEFT) &&
				  (y <= this.corners[0].getY() || p.getPosition() == ExtendedPoint.POSITION_TOP);
				boolean forbiddenTR = (x >= this.corners[1].getX() || p.getPosition() == ExtendedPoint.POSITION_RIGHT) &&
				(y <= this.corners[1].getY() || p.getPosition() == ExtendedPoint.POSITION_TOP);        	  
			  boolean forbiddenBL = (x <= this.corners[2].getX() || p.getPosition() == ExtendedPoint.POSITION_LEFT) &&
				(y >= this.corners[2].getY() || p.getPosition() == ExtendedPoint.POSITION_BOTTOM);        	  
			  boolean forbiddenBR = (x >= this.corners[3].getX() || p.getPosition() == ExtendedPoint.POSITION_RIGHT) &&
				  (y >= this.corners[3].getY() || p.getPosition() == ExtendedPoint.POSITION_BOTTOM);
			  
			  if (p.getType() != ExtendedPoint.TYPE_CORNER && (forbiddenTL || forbiddenTR || forbiddenBL || forbiddenBR)) {
	     		result.add(Text.ERROR_FORBIDDEN_POINTS);
	     		break;
	     	}
	     	
	     	if (p.getType() != ExtendedPoint.TYPE_CORNER && p.getPosition() == ExtendedPoint.POSITION_AUTOMATIC) {
				  float[] wayTL = this.getWay(this.corners[0], p);
				  float[] wayTR = this.getWay(this.corners[1], p);
				  
				  // Java's % keeps the sign of the dividend, so 2π is added before the second %.
				  // This brings the angle into [0, 2π), e.g. -0.5 becomes about 5.78.
				  float bearingTL = (float)(((wayTL[1]-wayTLref[1])%(2*Math.PI) + 2*Math.PI)%(2*Math.PI));
				  float bearingTR = (float)(((wayTR[1]-wayTRref[1])%(2*Math.PI) + 2*Math.PI)%(2*Math.PI));
				  
				  // Each diagonal splits the page in two. The pair of sides picks one of the four
				  // triangles between the diagonals.
				  boolean topOrRight = bearingTL > Math.PI && bearingTL <= 2 * Math.PI;
				  boolean topOrLeft = bearingTR >= 0 && bearingTR <= Math.PI;
				  boolean top = topOrRight && topOrLeft;
				  boolean bottom = !topOrRight && !topOrLeft;
				  boolean left = !topOrRight && topOrLeft;
				  boolean right = topOrRight && !topOrLeft;
				  
				  p.setAutoType(ExtendedPoint.TYPE_BORDER);
				  if (top) {
				  	p.setAutoPosition(ExtendedPoint.POSITION_TOP);
				  }
				  else if (bottom) {
				  	p.setAutoPosition(ExtendedPoint.POSITION_BOTTOM);
				  }
				  else if (left) {
				  	p.setAutoPosition(ExtendedPoint.POSITION_LEFT);
				  }
				  else if (right) {
				  	p.setAutoPosition(ExtendedPoint.POSITION_RIGHT);
				  }
			  }
		  }
	  }
	  return result;
	}

	
	/** Ermittlung der Seitengroesse (Anpassung, wenn gedreht).
	*
	* @return Seitengroesse in Pixeln (Breite, Hoehe)
	*/
	public int[] estimateFormat() {
		// Validation runs only to fill corners, and its errors are ignored. With fewer than four
		// points corners stays null, and a validation that stopped early can leave a corner
		// unset; both give {0, 0}.
		this.validatePoints();
		this.unsetPointAutoValues();		
		if (this.corners == null || this.corners.length < 4 || Arrays.asList(this.corners).contains(null)) return new int[2];
	  float[] wayTop = this.getWay(this.corners[0], this.corners[1]);
	  float[] wayBottom = this.getWay(this.corners[2], this.corners[3]);
	  float[] wayLeft = this.getWay(this.corners[0], this.corners[2]);
	  float[] wayRight = this.getWay(this.corners[1], this.corners[3]);
	  
	  // Opposite edges are averaged, e.g. top 400 and bottom 410 give 405.
	  float avgHor = (wayTop[0]+wayBottom[0])/2;
	  float avgVer = (wayLeft[0]+wayRight[0])/2 ;
	  
	  return new int[] {(int)avgHor, (int)avgVer};
	}
	
	/** Liefert ein Duplikat des Modells mit Skalierung
	*
	* @param scaleX Horizontaler Skalierungsfaktor
	* @param scaleY Vertikale Skalierungsfaktor
	* @param scaleImage Bild skalieren? (sonst wird das Bild unveraendert uebernommen)
	*
	* @return DataModel Skalierte Instanz
	*/
	public DataModel getScaledInstance(double scaleX, double scaleY, boolean scaleImage) {
		// Points are added before result.image is set, so addPoint does not clamp them to the new
		// image.
		DataModel result = new DataModel();
		synchronized(this) {
			Iterator it = this.points.iterator();
			while (it.hasNext()) {
				ExtendedPointV2 p = ((ExtendedPointV2)it.next()).clone();
				p.scale(scaleX, scaleY);
				result.addPoint(p);
			}
			if (this.corners != null) {
				result.corners = new ExtendedPointV2[this.corners.length];
				for (int i = 0; i < this.corners.length; i++) {
					// Corners are cloned separately, so they are not the same objects as those in
					// result's point list. A corner that validation could not find stays null.
					if (this.corners[i] == null) continue;
					ExtendedPointV2 p = this.corners[i].clone();
					p.scale(scaleX, scaleY);
					result.corners[i] = p;
				}
			}
		}
		if (this.image != null && scaleImage) {
			result.image = Utils.getScaledImage(this.image, scaleX, scaleY);
		}
		else if (this.image != null && !scaleImage) {
			// Without scaling, the image object is shared, not copied.
			result.image = this.image;
		}
		return result;
	}
	
	/** Deaktiviert - falls aktiviert - die gespeicherten Informationen in Bezug auf Punkte, die im Rahmen der automatischen Erkennung berechnet wurden.
	*/
	public void unsetPointAutoValues() {
		synchronized(this) {
			Iterator it = this.points.iterator();
			while (it.hasNext()) {
				ExtendedPointV2 p = (ExtendedPointV2)it.next();
				p.unsetAutoValues();
			}
		}
	}

	/** Berechnung von Entfernung und Winkel.
	*
	* @param src	Startposition
	* @param dest	Endposition
	*
	* @return Array mit Entfernung (Pixel) und Winkel (Bogenmass)
	*/
	private float[] getWay(ExtendedPoint src, ExtendedPoint dest) {
		// acos gives [0, π], and dy < 0 mirrors it into (π, 2π). Since image y grows downward, dx
		// = 0, dy = -10 gives 3π/2.
		float dx = dest.getX()-src.getX();
		float dy = dest.getY()-src.getY();
		float distance = (float)Math.sqrt(dx*dx+dy*dy);
		float bearing = (float)Math.acos(dx/distance);
		if (dy < 0) bearing = 2*(float)Math.PI-bearing;
		return new float[] {distance, bearing};
	}
}
