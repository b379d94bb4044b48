import app.Utils;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import gui.generic.EditorDialogCore;
import gui.swing.EditWindow;
import gui.swing.OverviewWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to handle "About", "Preferences", "Quit" and "Open" events
 * from the OS's menu.
 * Should only be instantiated if host is Apple OS (Mac OS/Mac OS X).
 * 
 */
class MacApplication {

    /**
     * Editor window.
     */
    private EditWindow ew= null;

    /**
     * Editor dialog core.
     */
    private EditorDialogCore dc= null;

    /**
     * Object for handling list of images to process.
     */
    private OverviewWindow ow= null;

    /**
     * Language index.
     */
    private int lang;

    /**
     * Save input data for later use by instances methods.
     * 
     * @param ew Current instance of the editor window.
     * @param dc Current instance of the editor dialog core.
     * @param lang Language index.
     */
    public MacApplication(EditWindow ew, EditorDialogCore dc, int lang) {
        // Only one of ew or ow is ever set, depending on the constructor used. Each handler checks
        // both and acts on whichever is non-null.
        this.ew= ew;
        this.dc= dc;
        this.lang= lang;
    }

    /**
     * Save input data for later use by instances methods.
     * 
     * @param ow Current instance of overview window.
     * @param lang Language index.
     */
    public MacApplication(OverviewWindow ow, int lang) {
        // dc stays null here, so Quit only reaches the overview window.
        this.ow= ow;
        this.lang= lang;
    }

    /**
     * Add a listener to the OS's menu to handle "About", "Preferences", "Quit"
     * and "Open" events.
     */
    public void addApplicationListener() {
        Application app= new Application();
        // This enables the Preferences menu item so that handlePreferences can be reached.
        app.setEnabledPreferencesMenu(true);
        app.addApplicationListener(new ApplicationListener() {

            /**
             * Handler for "About".
             */
            public void handleAbout(ApplicationEvent event) {
                // Marking the event handled tells the system that the application shows its own
                // About dialog.
                event.setHandled(true);
                if (ew != null) {
                    Utils.showAboutDialog(ew, lang);
                }
                if (ow != null) {
                    Utils.showAboutDialog(ow, lang);
                }
            }

            /**
             * Handler for "OpenApplication".
             */
            public void handleOpenApplication(ApplicationEvent event) {
            }

            /**
             * Handler for "OpenFile".
             */
            public void handleOpenFile(ApplicationEvent event) {
                // The overview window expects a list of File objects, so the single path is
                // wrapped below. The editor window takes the path string directly.
                String filename= event.getFilename();
                if (ew != null) {
                    ew.loadImage(filename);
                }
                if (ow != null) {
                    File f= new File(filename);
                    List files= new ArrayList();
                    files.add(f);
                    ow.loadImages(files);
                }
            }

            /**
             * Handler for "Preferences".
             */
            public void handlePreferences(ApplicationEvent event) {
                if (ew != null) {
                    ew.showSettings();
                }
                if ( ow != null ){
                    ow.showSettings();
                }
            }

            /**
             * Handler for "PrintFile".
             */
            public void handlePrintFile(ApplicationEvent event) {
            }

            /**
             * Handler for "Quit".
             */
            public void handleQuit(ApplicationEvent event) {
                // Proper exit handler from menu.
                if (dc != null) {
                    // dc is only set by the editor window constructor.
                    dc.doQuit();
                }
                if (ow!= null ){
                    ow.doQuit();
                }
            }

            /**
             * Handler for "ReOpenApplication".
             */
            public void handleReOpenApplication(ApplicationEvent event) {
            }
        });
    }
}
