/*
 * Checks a point model on a worker thread and, when it passes, builds an ordered outline of its
 * points. validate stores the newest model and starts a worker only if none is running. The worker
 * repeats passes while newer models keep arriving, so a burst of calls ends in fewer passes. A
 * valid pass sorts the side points into four sets and joins them with the four corners into a new
 * list, published by a single field write.
 */
package data;

import app.ApplicationCore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class PointValidator {
    
    /**
     * Model of the pass in progress; only the worker thread reads and writes it.
     */
    private DataModel workData;
    /**
     * Newest model handed to validate; the worker picks it up at the start of each pass.
     */
    private volatile DataModel updatedData;
    
    private ApplicationCore app;
    
    /**
     * Result of the most recent finished pass; false until the first pass ends.
     */
    private volatile boolean valid = false;
    
    private Thread validatorThread = null;
    
    private volatile boolean modelUpdated = false;
    
    private ExtendedPointV2[] corners;
    /**
     * Orders top points by increasing x: p1.x=3 and p2.x=5 give dx=-2 and return -1, so p1 comes
     * first. Points with equal x compare as 0, so the set keeps only the first of them.
     */
    private SortedSet topPoints = new TreeSet(new Comparator() {
        public int compare(Object arg0, Object arg1) {
            ExtendedPointV2 p1 = (ExtendedPointV2)arg0;
            ExtendedPointV2 p2 = (ExtendedPointV2)arg1;
            float dx = p1.getX()-p2.getX(); 
            if (dx > 0) return 1;
            if (dx < 0) return -1;
            return 0;
        }
        
    });
    /**
     * Orders left points by decreasing y, the reverse of rightPoints.
     */
    private SortedSet leftPoints = new TreeSet(new Comparator() {
        public int compare(Object arg0, Object arg1) {
            ExtendedPointV2 p1 = (ExtendedPointV2)arg0;
            ExtendedPointV2 p2 = (ExtendedPointV2)arg1;
            float dy = p1.getY()-p2.getY(); 
            if (dy < 0) return 1;
            if (dy > 0) return -1;
            return 0;
        }
        
    });
    /**
     * Orders right points by increasing y.
     */
    private SortedSet rightPoints = new TreeSet(new Comparator() {
        public int compare(Object arg0, Object arg1) {
            ExtendedPointV2 p1 = (ExtendedPointV2)arg0;
            ExtendedPointV2 p2 = (ExtendedPointV2)arg1;
            float dy = p1.getY()-p2.getY(); 
            if (dy > 0) return 1;
            if (dy < 0) return -1;
            return 0;
        }
        
    });
    /**
     * Orders bottom points by decreasing x, the reverse of topPoints.
     */
    private SortedSet bottomPoints = new TreeSet(new Comparator() {
        public int compare(Object arg0, Object arg1) {
            ExtendedPointV2 p1 = (ExtendedPointV2)arg0;
            ExtendedPointV2 p2 = (ExtendedPointV2)arg1;
            float dx = p1.getX()-p2.getX(); 
            if (dx < 0) return 1;
            if (dx > 0) return -1;
            return 0;
        }
        
    });
    
    private volatile List allPoints = new ArrayList();
    
    public PointValidator (ApplicationCore app) {
        this.app = app;
    }
    
    /**
     * Synchronized like the worker's exit block, so a call either sees a running thread and only
     * sets the flag, or finds validatorThread null and starts a new one.
     */
    public synchronized void validate (final DataModel currentData) {
        updatedData = currentData;
        modelUpdated = true;        
        if (validatorThread == null) {
            validatorThread = new Thread() {
                public void run() {
                    while(modelUpdated) {
                        // Cleared before updatedData is read, so a validate call during this pass
                        // sets it again and forces one more pass.
                        modelUpdated = false;
                        // updatedData is read once per pass, so the rest of the pass uses one
                        // model even if validate replaces updatedData meanwhile.
                        workData = updatedData.getScaledInstance(1.0, 1.0, false);
                        List errors = workData.validatePoints();
                        // Fewer than four points is invalid even with no errors; an invalid pass
                        // leaves allPoints as it was.
                        valid = errors.size() == 0 && workData.getPoints().size() >= 4;
                        if (valid) {
                            topPoints.clear();
                            leftPoints.clear();
                            rightPoints.clear();
                            bottomPoints.clear();
                            // filled apart and then handed out whole, so readers never see it half made
                            List allPoints = new ArrayList();
                            Iterator it = workData.getPoints().iterator();
                            while (it.hasNext()) {
                                ExtendedPointV2 p = (ExtendedPointV2)it.next();
                                // 1 = top, 2 = left, 4 = bottom, 8 = right
                                switch (p.getAutoPosition()) {
                                    case ExtendedPoint.POSITION_TOP:    topPoints.add(p); break;
                                    case ExtendedPoint.POSITION_LEFT:    leftPoints.add(p); break;
                                    case ExtendedPoint.POSITION_RIGHT:    rightPoints.add(p); break;
                                    case ExtendedPoint.POSITION_BOTTOM:    bottomPoints.add(p); break;
                                }
                            }
                            corners = new ExtendedPointV2[] {
                                    workData.corners[0],
                                    workData.corners[1],
                                    workData.corners[2],
                                    workData.corners[3]
                            };
                            // The list runs around the outline: corner 0, top points by increasing
                            // x, corner 1, right points by increasing y, corner 3, bottom points
                            // by decreasing x, corner 2, left points by decreasing y.
                            allPoints.add(corners[0]);
                            it = topPoints.iterator();
                            while (it.hasNext()) {
                                allPoints.add(it.next());
                            }
                            allPoints.add(corners[1]);
                            it = rightPoints.iterator();
                            while (it.hasNext()) {
                                allPoints.add(it.next());
                            }
                            allPoints.add(corners[3]);
                            it = bottomPoints.iterator();
                            while (it.hasNext()) {
                                allPoints.add(it.next());
                            }
                            allPoints.add(corners[2]);
                            it = leftPoints.iterator();
                            while (it.hasNext()) {
                                allPoints.add(it.next());
                            }
                            PointValidator.this.allPoints = allPoints;
                        }
                        try {
                            // Skipped when a newer model arrived, since the loop runs again and
                            // updates then; an exception from update does not stop the worker.
                            if (!modelUpdated) app.update();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                    synchronized (PointValidator.this) {
                        // Cleared so the next validate call starts a new thread; a call that came
                        // after the loop's last check starts it here.
                        validatorThread = null;
                        if (modelUpdated) validate(updatedData);
                    }
                }
            };
            validatorThread.start();
        }
    }
    
    /**
     * Reports the most recent finished pass, which may be older than the last validate call.
     */
    public boolean isValid () {
        return valid;
    }
    
    /**
     * Returns the list of the last valid pass; each valid pass makes a new one.
     */
    public List getValidPoints () {
        return allPoints;
    }
    
}
