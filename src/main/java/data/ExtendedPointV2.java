/*
 * Wraps a float point with a bounding size and optional automatic type and position values. Reads
 * of x and y are clamped to the size, while getRawX and getRawY return the stored values. getType
 * and getPosition prefer the automatic values once they are set. scale changes the coordinates and
 * the size together, and clone copies the size so that scaling the copy leaves the original alone.
 */
package data;

import java.awt.Dimension;

public class ExtendedPointV2 extends ExtendedPoint implements Cloneable {
	/**
	 * Marks an automatic value as unset, so getType and getPosition fall back to the base class
	 * values.
	 */
	private static final int UNDEFINED = -1;

	private int autoType = UNDEFINED;
	private int autoPosition = UNDEFINED;

	private Dimension size = null;

	public ExtendedPointV2(float x, float y, Dimension size) {
		super(x, y);
		this.size = size;
	}

	public ExtendedPointV2(float x, float y, Dimension size, int type, int position) {
		super(x, y, type, position);
		this.size = size;
	}

	public void setAutoType(int autoType) {
		this.autoType = autoType;
	}

	public void setAutoPosition(int autoPosition) {
		this.autoPosition = autoPosition;
	}

	public int getAutoType() {
		return autoType;
	}

	public int getAutoPosition() {
		return autoPosition;
	}

	public void unsetAutoValues() {
		autoType = UNDEFINED;
		autoPosition = UNDEFINED;
	}

	public void scale(double scaleX, double scaleY) {
		super.setLocation((float) (super.getX() * scaleX),
				(float) (super.getY() * scaleY));
		// Dimension.setSize with doubles rounds up, so a width of 100 scaled by 0.333 becomes 34.
		size.setSize(scaleX * size.width, scaleY * size.height);
	}

	public float getRawX() {
		return super.getX();
	}

	public float getRawY() {
		return super.getY();
	}

	@Override
	public float getX() {
		// The value is clamped to [0, width]: with width 100, a raw x of -5 reads as 0 and a raw x
		// of 120 reads as 100.
		return (float) Math.max(0, Math.min(super.getX(), size.getWidth()));
	}

	@Override
	public float getY() {
		return (float) Math.max(0, Math.min(super.getY(), size.getHeight()));
	}

	@Override
	public int getType() {
		return autoType == UNDEFINED ? super.getType() : autoType;
	}

	@Override
	public int getPosition() {
		return autoPosition == UNDEFINED ? super.getPosition() : autoPosition;
	}

	@Override
	public ExtendedPointV2 clone() {
		Dimension clonedSize = new Dimension();
		clonedSize.setSize(size.getWidth(), size.getHeight());
		// The copy is built from the raw coordinates and the base type and position. The auto
		// values are copied separately below.
		ExtendedPointV2 cloned = new ExtendedPointV2(this.getRawX(), this.getRawY(),
				clonedSize, super.getType(), super.getPosition());
		cloned.setFineAdjusted(this.isFineAdjusted());
		cloned.autoPosition = this.autoPosition;
		cloned.autoType = this.autoType;
		return cloned;
	}

}
