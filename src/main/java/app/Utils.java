package app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import resources.Text;

import utils.Preferences;

/** Utils
*
* Klasse fuer Utilities, die in verschiedenen Programmteilen verwendet werden koennen.
*/
public class Utils {
	
	/** Ermittlung der groessten fuer ein Seitenverhaeltnis passenden Groesse innerhalb einer Flaeche
	*
	* @param containerWidth	Flaechenbreite
	* @param containerHeight	Flaechenhoehe
	* @param targetAspect		Seitenverhaeltnis
	*
	* @return					Ergebnis mit Breite und Hoehe
	*/
	public static int[] getSize(int containerWidth, int containerHeight, float targetAspect) {
		// Largest box with the target aspect that fits the container, truncated to ints. For
		// 500x700 and aspect 1.0, width is the limit, giving 500x500. For 800x600 and aspect 1.0,
		// height is the limit, giving 600x600.
		float containerAspect = containerWidth/(float)containerHeight;
		int width, height;
		if (containerAspect < targetAspect) {  // Container ist höher als das Bild
			width = containerWidth;  // Bild horizontal voll nutzen
			height = (int)(width/targetAspect);
		} else {  // Container ist breiter als das Bild
			height = containerHeight;  // ganze Hoehe nutzen
			width = (int)(height*targetAspect);
		}
		int[] result = {width, height};
		return result;
	}
	
	/** Ermittlung des Verkleinerungsfaktors eines Bildes, um eine maximale Pixelzahl nicht zu ueberschreiten
	*
	* @param pixelsHor	Bildbreite
	* @param pixelsVer	Bildhoehe
	* @param maxCount	Maximale Pixelanzahl
	*
	* @return				Verkleinerungsfaktor (< 1 fuer verkleinernden, 1 fuer keinen Effekt)
	*/
	public static double limitPixels(int pixelsHor, int pixelsVer, int maxCount) {
		// The square root is taken because the factor applies to both axes, so the area shrinks by
		// its square. For 200x100 with a limit of 10000 this gives sqrt(0.5) ≈ 0.707, or about
		// 141x70. A count equal to the limit gives 1.
		int pixelCount = pixelsHor * pixelsVer;
		if (pixelCount >= maxCount) {
			return Math.sqrt((double)maxCount/pixelCount);
		}
		return 1;
	}

	/** Darstellung des Wasserzeichens
	*
	* @param g	Grafik-Kontext zum Zeichnen
	* @param x	x-Koordinate (linke Ecke)
	* @param y	y-Koordinate (obere Ecke)
	* @param w	Breite
	* @param h	Hoehe
	*/
	public static void drawWatermark(Graphics g, int x, int y, int w, int h) {
		// This replaces any earlier clip and leaves it set on g, so text never spills outside the
		// image rectangle.
		g.setClip(x, y, w, h);
		// The font grows with the height, with a minimum of 12, e.g. h = 640 gives 30.
		int fontSize = (int)Math.max(12, h/21.33);
		boolean dark = true;
		boolean darkLine = true;
		Font f = new Font("SansSerif", Font.BOLD, fontSize);
	  g.setFont(f);
	  Rectangle2D bounds = g.getFontMetrics(f).getStringBounds("Cam to Scan", g);
	  int textWidth = (int)bounds.getWidth();
	  int textHeight = (int)bounds.getHeight();
	  // Rows are 2.1 text heights apart and continue up to one text height past the bottom, so
	  // rows cut off at the bottom still show.
	  for (int textY = y+textHeight/3; textY < y+h+textHeight; textY = (int)(textY + textHeight*2.1)) {
	  	dark = darkLine;
	  	// Alternate rows start at different offsets and with opposite shades, giving a staggered
	  	// pattern with columns 1.5 text widths apart.
	  	for (int textX = x-(darkLine?textWidth/2:textWidth/3); textX < x+w; textX = (int)(textX + textWidth*1.5)) {
	  		if (dark) {
	  			// Alpha 32 of 255 keeps the text faint over the image.
	  			g.setColor(new Color(0, 0, 0, 32));
	  		}
	  		else {
	  			g.setColor(new Color(255, 255, 255, 32));
	  		}
	  		g.drawString("Cam to Scan", textX, textY);
	  		dark = !dark;
	  	}
	  	darkLine = !darkLine;
	  }
	}
  
  /** Ermittlung eines skalierten Bildes
  *
  * @param in				Ausgangsbild
  * @param scaleX			Horizontaler Skalierungsfaktor
  * @param scaleY			Vertikaler Skalierungsfaktor
  *
  * @return					Veraenderte Bild  
  */
  public static BufferedImage getScaledImage(BufferedImage in, double scaleX, double scaleY) {
  	// The result is always TYPE_3BYTE_BGR, so alpha is dropped. Sizes are truncated, and a size
  	// below one pixel becomes 0, which BufferedImage rejects.
  	BufferedImage scaledImg = new BufferedImage((int)(in.getWidth()*scaleX), (int)(in.getHeight()*scaleY), BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = scaledImg.createGraphics();
		g.drawRenderedImage(in, AffineTransform.getScaleInstance(scaleX, scaleY));
		return scaledImg;
  }
  
	/** Darstellung eines Dialogs mit Programminformationen
	*
	* @param parent		Uebergeordnete Komponente
	* @param lang			Sprache
	*/
	public static void showAboutDialog(Container parent, int lang) {
		// Erstellung der Meldung, die als JLabel hinzugefuegt wird.
		Container c = new Container();
		c.setLayout(new BorderLayout(10, 10));
		// Wrapping the text in html makes the JLabel render markup contained in the text.
		StringBuffer message = new StringBuffer("<html>");
		message.append(Text.MESSAGE_ABOUT[lang]);
		message.append("</html>");
		c.add(new JLabel(message.toString()), BorderLayout.CENTER);
		JOptionPane.showMessageDialog(parent, c, Text.LABEL_TITLE[lang], JOptionPane.INFORMATION_MESSAGE);
	}	

	/**
	 * Asks for the output file format, unless the preferences say to use the stored one, and
	 * keeps the answer for this session.
	 * 
	 * @param parent The dialog's parent, or null.
	 * @param title The dialog's title.
	 * @param prefs The preferences.
	 * @param lang The language index.
	 * @return "jpg" or "png", an empty string for the format as opened, or null if cancelled.
	 */
	public static String selectFormat(Component parent, String title, Preferences prefs, int lang) {
		String imageFormat = "jpg"; // Assume "jpg" by default
		String[] preselection = (String[]) prefs.get("Cam2Scan.OutputFileFormat", Preferences.ACCESS_TEMPORARY_FIRST);
		boolean askForFormat = !((Boolean) prefs.get("Cam2Scan.UseDefaultFormat")).booleanValue();
		String selection = preselection[lang];

		if (askForFormat)
			selection = (String) JOptionPane.showInputDialog(
				parent,
				Text.MESSAGE_SELECT_FORMAT[lang],
				title,
				JOptionPane.QUESTION_MESSAGE,
				null,
				new String[] {
					Text.LABEL_ACC_OPENED[lang],
					Text.LABEL_JPG[lang],
					Text.LABEL_PNG[lang],
				},
				preselection[lang]
			);

		if (selection == null) return null;

		if (selection.equals(Text.LABEL_ACC_OPENED[lang])) {
			imageFormat = "";
			prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_ACC_OPENED, Preferences.ACCESS_TEMPORARY_ONLY);
		}
		else if (selection.equals(Text.LABEL_PNG[lang])) {
			imageFormat = "png";
			prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_PNG, Preferences.ACCESS_TEMPORARY_ONLY);
		}
		else if (selection.equals(Text.LABEL_JPG[lang])) {
			imageFormat = "jpg";
			prefs.put("Cam2Scan.OutputFileFormat", Text.LABEL_JPG, Preferences.ACCESS_TEMPORARY_ONLY);
		}
		return imageFormat;
	}
}
