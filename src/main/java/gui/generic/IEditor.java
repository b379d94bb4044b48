package gui.generic;

/**
 * Generic interface for editor core instances to trigger top level dialogs.
 */
public abstract interface IEditor {
  
  /**
   * Open the "Properties" dialog.
   * @param page Page of the dialog
   * @param section Section on the page
   */
  public void propertiesDialog (int page, int section);
  
}
