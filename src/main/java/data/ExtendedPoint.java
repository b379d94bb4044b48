/*
 * A serializable point with float coordinates, a type, a position code and a fine-adjust flag. The
 * two-argument constructor leaves both type and position at their automatic value 0, meaning not
 * yet assigned.
 */
package data;

import java.io.Serializable;

/** ExtendedPoint
*
* Klasse fuer einen zusaetzlichen Punkt im Rahmen der Feinkorrektur.
*/
public class ExtendedPoint implements Serializable {
	
	public static final int TYPE_AUTOMATIC = 0;
	public static final int TYPE_CORNER = 1;
	public static final int TYPE_BORDER = 2;	
	public static final int POSITION_AUTOMATIC = 0;
	/**
	 * Positions are single bits, so corners are stored as combinations: TOP|LEFT is 3, TOP|RIGHT
	 * is 9, LEFT|BOTTOM is 6 and RIGHT|BOTTOM is 12.
	 */
	public static final int POSITION_TOP = 1;
	public static final int POSITION_LEFT = 2;
	public static final int POSITION_BOTTOM = 4;
	public static final int POSITION_RIGHT = 8;

	private float x;
	private float y;
	private int type;
	private int position;
	/**
	 * Only reported by toString when set; the coordinates do not depend on it.
	 */
	private boolean fineAdjusted = false;
	
	public ExtendedPoint(float x, float y) {
		this(x, y, TYPE_AUTOMATIC, POSITION_AUTOMATIC);
	}
	
	public ExtendedPoint(float x, float y, int type, int position) {
		super();
		this.x = x;
		this.y = y;
		this.type = type;
		this.position = position;
	}	
	
	public int getPosition() {
		return this.position;
	}
	
	public void setPosition(int position) {
		this.position = position;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isFineAdjusted() {
		return this.fineAdjusted;
	}
	
	public void setFineAdjusted(boolean fineAdjusted) {
		this.fineAdjusted = fineAdjusted;
	}
	
	public void setLocation(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public float getX() {
		return this.x;
	}
	
	public float getY() {
		return this.y;
	}
	
	/**
	 * Prints type and position as raw numbers, so a top-left corner shows position=3.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("ExtendedPoint[Coordinates=");
		result.append(this.x);
		result.append(',');
		result.append(this.y);
		result.append(";type=");
		result.append(this.type);
		result.append(";position=");
		result.append(this.position);
		if (this.fineAdjusted) {
			result.append(";fineAdjusted");
		}
		result.append(']');
		return result.toString();
	}
}
