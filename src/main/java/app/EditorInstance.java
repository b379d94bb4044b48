/*
 * Wraps one image file's ApplicationCore together with an EditorDialogCore built around it, plus a
 * selection flag and a snapshot used to undo edits. startEditor must run before applyChanges or
 * cancelChanges, because it stores the clone that cancelChanges swaps back in. Saving and progress
 * weighting behave differently depending on whether the core holds a scaled image.
 */
package app;

import data.ProgressProperties;

import gui.generic.EditorDialogCore;
import gui.swing.EditWindow;
import gui.swing.OverviewWindow;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import resources.GlobalInfos;

import utils.Preferences;

public class EditorInstance {
	private ApplicationCore app;
	private ApplicationCore cancelState; // saved when editor is opened
	private int lang;
	private File file;
	private EditorDialogCore edc;
	private Preferences prefs;
	private double scaleFactor;
	private boolean selected = false;

	public EditorInstance(int lang, Preferences prefs, File file, double scaleFactor, List unscaledAppCores) {
		this.app = new ApplicationCore(unscaledAppCores, scaleFactor, file.toURI());
		this.app.setImageFormat(file.toURI());
		this.lang = lang;
		this.file = file;
		this.prefs = prefs;
		this.scaleFactor = scaleFactor;
		this.edc = new EditorDialogCore(this.app, lang, prefs, this);
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getTraceState() {
		return this.app.getTraceState();
	}

	public void setAndTrace(BufferedImage img) {
		this.edc.setImageAndTrace(img);
	}

	public void scale() {
		this.app.scale(this.scaleFactor, this.scaleFactor);
	}
	
	public Image getImage() {
		return this.app.getImage();
	}
	
	public File getFile() {
		return this.file;
	}

	public boolean isScaled() {
		return this.app.isScaled();
	}

	/**
	 * A scaled core replays its queued commands only when hiRes is set; otherwise progress is set
	 * straight to 100 so callers still see completion.
	 */
	public void startEditor(OverviewWindow ow, ProgressProperties props, boolean hiRes) throws IOException {
		if (hiRes && this.app.isScaled()) {
			this.edc.runCommandQueue(props);
		} else {
			props.setProgress(100.f);
		}
		// The snapshot is cloned after any replay, so cancelling returns to the replayed state,
		// and it observes the overview window so a restore still refreshes it.
		this.cancelState = this.app.clone();
		this.cancelState.addObserver(ow);
		EditWindow ew = new EditWindow(this.lang, this.edc, this.file);
		this.app.addObserver(ew);
		this.app.addObserver(ow);
		this.app.update();
	}
	
	public void doAutoRun() {
		// Straightening and brightness run only when tracing succeeded.
		if (this.app.getTraceState() == ApplicationCore.TRACE_OK) {
			this.app.doStraighten(new ProgressProperties(false, false), false);
			this.app.doBrightness(new ProgressProperties(false, false), true);
		}
	}
	
	public void doRotate(int rotMode){
		// The rotate mode must be stored before doMisc so that the call uses it.
		this.app.getMiscSettings().rotateMode = rotMode;
		this.app.doMisc(new ProgressProperties(false, false), true);
	}
	
	/**
	 * A scaled instance replays its commands on a clone, so the in-memory scaled image stays
	 * unchanged by saving. A null format writes the image in the format it was opened in.
	 */
	public void runCommandQueue(ProgressProperties props, File outfile, String format) throws IOException{
		ApplicationCore saveApp = this.app;
		if (this.app.isScaled()) {
			ApplicationCore clonedApp = this.app.clone();
			clonedApp.runCommandQueue(props);
			saveApp = clonedApp;
		} else {
			props.setProgress(100.f);
		}
		saveApp.save(outfile.toURI(), format != null ? format : saveApp.getImageFormat());
		GlobalInfos.incNumUpTo(35, 1);
	}
	
	public int getProgressWeight() {
		// Scaled instances weigh their pixel count, for example 800x600 gives 480000. A scaled
		// instance with no image weighs 0, and unscaled instances weigh 1.
		int weight = 1;
		if (this.app.isScaled()) {
			weight = this.app.getImage() != null ? this.app.getImage().getWidth() * this.app.getImage().getHeight() : 0;
		}
		return weight;
	}

	public ApplicationCore getAppCore() {
		return this.app;
	}

	public void applyChanges() {
		// Dropping the snapshot keeps the edited core as the result.
		this.cancelState = null;
	}

	public void cancelChanges() {
		this.app = this.cancelState;
		// A new dialog core is needed because the old one refers to the discarded core.
		this.edc = new EditorDialogCore(this.app, this.lang, this.prefs, this);
		this.app.update();
		this.cancelState = null;
	}

}
