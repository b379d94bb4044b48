package gui.generic;

/**
 * Generic interface for core instances to show dialogs that are implemented by the frontend.
 */
public abstract interface IDialogs {

  /**
   * Show an error message (contents and buttons may depend on type of frontend).
   * @param msg Message text
   */
  public void errorMessage (String msg);
  
  /**
   * Show a warning message (contents and buttons may depend on type of frontend).
   * @param msg Message text
   */
  public void warningMessage (String msg);
  
  /**
   * Show a quit dialog (contents and buttons may depend on type of frontend).
   * @return True if the user chose to exit the application.
   */
  public boolean quitDialog ();
  
  /**
   * Open an URL with the standard browser.
   * @param url URL to open
   */
  public void openURL (String url);
  
}
