/*
 * Brightness-processing options as public fields, defaulting to equalize and colour correction on
 * and manual dark and bright at 50. setBrightnessSettings copies all four values into this
 * instance, and clone returns a new independent instance holding the same values.
 */
package data;

/** BrightnessSettings
*
* Klasse fuer Einstellungen der Bearbeitung.
*/
public class BrightnessSettings implements Cloneable {
	
	public boolean equalize = true;
	public int manDark = 50;
	public int manBright = 50;
	public boolean colorCorrection = true;
	
	public BrightnessSettings() {
		super();
	}
	
	public void setBrightnessSettings(BrightnessSettings s) {
		this.equalize = s.equalize;
		this.manDark = s.manDark;
		this.manBright = s.manBright;
		this.colorCorrection = s.colorCorrection;
	}
	
	public BrightnessSettings clone() {
		BrightnessSettings cloned = new BrightnessSettings();
		cloned.equalize = this.equalize;
		cloned.manDark = this.manDark;
		cloned.manBright = this.manBright;
		cloned.colorCorrection = this.colorCorrection;
		return cloned;
	}	
}
