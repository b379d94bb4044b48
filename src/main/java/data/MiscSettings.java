/*
 * Holds the rotate mode; setMiscSettings copies it from another instance and clone returns an
 * independent copy.
 */
package data;

import resources.GlobalInfos;

public class MiscSettings implements Cloneable {
	public int rotateMode = GlobalInfos.NO_ROTATE;

	public void setMiscSettings(MiscSettings s) {
		this.rotateMode = s.rotateMode;
	}

	@Override
	public MiscSettings clone() {
		MiscSettings cloned = new MiscSettings();
		cloned.rotateMode = this.rotateMode;
		return cloned;
	}
}
