/*
 * Prints one page per ApplicationCore. startPrintout stores the cores, attaches a fresh progress
 * entry per core to the given props and shows the print dialog. If the dialog is confirmed, it
 * hands the job a Book of that many pages, and the job then calls print for each page index. print
 * processes the page's core if needed, converts the image size from output DPI to points and
 * places it according to the stored print-mode preference. The page format chosen in showPageSetup
 * is kept across printouts, and print needs startPrintout to have set the cores first.
 */
package app;

import data.ProgressProperties;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import resources.GlobalInfos;

import utils.Preferences;

/** PrintHandler
*
* Klasse zum Handhaben der Druckausgabe des erhaltenen Bildes.
*/
public class PrintHandler implements Printable {
	
	/**
	 * Created once in the constructor and reused, so page setup and dialog choices carry over
	 * between printouts.
	 */
	private PrinterJob job = null;
	private PageFormat format = null;
	private Preferences prefs;
	private ApplicationCore[] appCores = null;
	/**
	 * Index-aligned with appCores: the entry at a page index tracks that page's processing and
	 * cancellation.
	 */
	private List progresses = new ArrayList();
	
	public PrintHandler(Preferences prefs) {
		this.job = PrinterJob.getPrinterJob();
		this.format = job.defaultPage();
		this.prefs = prefs;
	}
	
	public void showPageSetup() {
		this.format = this.job.pageDialog(this.format);
	}
	
	public void startPrintout(ApplicationCore[] appCores, ProgressProperties props) throws PrinterException {
		this.appCores = appCores;
		// One progress entry per core is attached to props before the dialog opens, so props has
		// its children even if printing is cancelled. Each printout starts its own list.
		this.progresses = new ArrayList();
		for (int i = 0; i < appCores.length; i++) {
			this.progresses.add(new ProgressProperties(true, false));
		}
		props.setChildren(this.progresses);
		// On cancel nothing is printed, but props still holds the new entries.
		boolean ok = this.job.printDialog();
		if (!ok) return;
		Book b = new Book();
		// All pages share one format, and the job asks print for indices 0 to appCores.length - 1.
		b.append(this, this.format, appCores.length);
		this.job.setPageable(b);
		this.job.print();
	}
	
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException {
		// Answering NO_SUCH_PAGE before any printout or past the last core ends the job.
		if (this.appCores == null || page >= this.appCores.length) return Printable.NO_SUCH_PAGE;
		ProgressProperties props = (ProgressProperties)this.progresses.get(page);
		// Only scaled, not yet cancelled pages run the command queue with their own entry;
		// otherwise the entry is marked complete at 100.
		if (this.appCores[page].isScaled() && !props.isCancelled()) {
			this.appCores[page].runCommandQueue(props);
		}
		else {
			props.setProgress(100f);
		}
		if (props.isCancelled()) return Printable.NO_SUCH_PAGE;
		BufferedImage img = this.appCores[page].getImage();
		if (img == null) return Printable.NO_SUCH_PAGE;
		
		// Pixels divided by DPI give inches, and times 72 give points; for example 2400 px at 300
		// DPI is 8 inches, or 576 points.
		double width = (img.getWidth() / ((double)this.appCores[page].getOutputDPI())) * 72;
		double height = (img.getHeight() / ((double)this.appCores[page].getOutputDPI())) * 72;
		boolean resize = false;
		// The preference must hold an Integer or the cast fails; an unknown mode leaves resize
		// false, as keep size does.
		int printMode = ((Integer)this.prefs.get("Cam2Scan.DefaultPrintMode")).intValue();
		switch (printMode) {
			case GlobalInfos.PRINTMODE_ALWAYS_FIT:
				resize = true;
				break;
			case GlobalInfos.PRINTMODE_FIT_WHEN_LARGER:
				resize = (width > pf.getImageableWidth() || height > pf.getImageableHeight());
				break;
			case GlobalInfos.PRINTMODE_KEEP_SIZE:
				resize = false;
				break;
		}
		
		double x;
		double y;
		if (resize) {
			
			// Largest box of the image's aspect ratio inside the imageable area, centred there;
			// for example a 576x792 area with aspect 0.5 gives 396x792 at x = 90 + imageableX.
			int[] size = Utils.getSize((int)pf.getImageableWidth(), (int)pf.getImageableHeight(), (float)(width/height));
			width = size[0];
			height = size[1];
			x = (pf.getImageableWidth() - width)/2 + pf.getImageableX();
			y = (pf.getImageableHeight() - height)/2 + pf.getImageableY();
		}
		else {
			// Centred on the whole paper, so a large image can reach into the margins or past the
			// edge.
			x = (pf.getWidth() - width)/2;
			y = (pf.getHeight() - height)/2;
		}
			
		g.drawImage(img, (int)x, (int)y, (int)width, (int)height, new	ImageObserver() {
			public boolean imageUpdate(Image img, int infoflags, int x, int y,	int width, int height) {
				if (infoflags != ImageObserver.ALLBITS)
					return true;
				else
					return false;
			}
		});
		if (GlobalInfos.isDemo() && GlobalInfos.getNum() > 30) {
			Utils.drawWatermark(g, (int)x, (int)y, (int)width, (int)height);
		}
		return Printable.PAGE_EXISTS;
	}	
}
