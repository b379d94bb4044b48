/*
 * Tracks progress as a tree whose root notifies observers. A leaf stores its own progress; a node
 * with children reports the weighted mean of theirs. A child's setProgress climbs to the root
 * through childProgressChanged before observers hear of it. Cancelling flows the other way, down
 * to every descendant.
 */
package data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class ProgressProperties extends Observable {

    private float progress = 0;
    private boolean hasProgressIndication = false;
    private boolean canCancel = false;
    private boolean cancelled = false;
    private List children = new ArrayList();
    private float weight;
    
    private ProgressProperties parent = null;
    
    public ProgressProperties (boolean hasProgressIndication, boolean canCancel) {
        this(hasProgressIndication,canCancel,1);
    }
    
    public ProgressProperties (boolean hasProgressIndication, boolean canCancel, float weight) {
        this.hasProgressIndication = hasProgressIndication;
        this.canCancel = canCancel;
        this.weight = weight;
    }
    
    public boolean isCancelled () {
        return cancelled;
    }
    
    /**
     * Cascades to all descendants but never to the parent.
     */
    public void setCancelled (boolean cancelled) {
        this.cancelled = cancelled;
        if (children != null && children.size() > 0) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                ProgressProperties child = (ProgressProperties)it.next();
                child.setCancelled(cancelled);
            }
        }
    }
    
    public boolean canCancel () {
        return canCancel;
    }
    
    public boolean hasProgressIndication () {
        return hasProgressIndication;
    }
    
    public float getProgress () {
        float totalProgress = 0;
        float totalWeight = 0;
        if (children != null && children.size() > 0) {
            Iterator it = children.iterator();
            while (it.hasNext()) {
                ProgressProperties child = (ProgressProperties)it.next();
                // Weights 1 and 3 with progress 100 and 20 give (100 + 60) / 4 = 40.
                totalProgress += child.getProgress()*child.getWeight();
                totalWeight += child.getWeight();
            }
            totalProgress /= totalWeight;
        } else {
            totalProgress = progress;
        }
        // Leaf values are already clamped; this caps the averaged value at 100.
        totalProgress = Math.min(100,totalProgress);
        return totalProgress;
    }
    
    public void setChildren (List children) {
        this.children = children;
        Iterator it = children.iterator();
        while (it.hasNext()) {
            ProgressProperties child = (ProgressProperties)it.next();
            // Children need this link so their updates reach the root's observers.
            child.setParent(this);
        }
    }
    
    public void setProgress (float progress) {
        // Clamped to 0..100, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0,Math.min(progress,100));
        if (parent == null) {
            // Observable notifies only after setChanged, so both calls are needed.
            this.setChanged();
            this.notifyObservers();
        } else {
            parent.childProgressChanged();
        }
    }
    
    private void setParent (ProgressProperties props) {
        parent = props;
    }
    
    private void childProgressChanged () {
        // Re-sets the node's stored value only to repeat the climb; a node with children reports
        // its children's average anyway.
        setProgress(progress);
    }
    
    private float getWeight () {
        return weight;
    }
    
}
