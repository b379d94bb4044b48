/*
 * Abstract base for drop listeners: setComponent registers this object as an active copy-or-move
 * DropTarget on the component and keeps both for subclasses' callbacks.
 */
package gui.swing;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;

/**
 * A mix-in for droppable components.
 */
abstract class Droppable implements DropTargetListener, DragGestureListener {

  protected DropTarget dropTarget;
  protected JComponent component;
  
  public void setComponent(JComponent c) {
    dropTarget = new DropTarget(c, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
    component = c;
  }

}
