package gui.generic;

/**
 * Generic interface for editor core instances to trigger top level dialogs.
 */
public abstract interface IEditor {
  
  /**
   * Open the "Properties" dialog.
   * @param x X position of the selected point on the overview panel
   * @param y Y position of the selected point on the overview panel
   */
  public void propertiesDialog (int x, int y);
  
}
