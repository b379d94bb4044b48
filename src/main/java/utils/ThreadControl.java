package utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Utility class for thread control
 */
public abstract class ThreadControl {
    private volatile boolean stopWaiting = false;
    public int cycleTime = 100;

    /**
     * Abstract method which can allow/prevent stopping a thread loop.
     * @return true if the thread may continue and false otherwise
     */
    public abstract boolean canContinue();

    /**
     * Lets this thread wait for a certain resource to be unlocked by another thread.
     * @param o - the resource
     * @return - true if the wait was ended by a notification of the resource
     */
    public boolean waitForResource(Observable o) {
        // The wait ends on any notification from o, or when canContinue() returns true, polled
        // every cycleTime milliseconds. Interrupts do not end it.
        Observer obs = new Observer() {
            public void update(Observable observable, Object arg) {
                stopWaiting = true;
            }
        };
        stopWaiting = false;
        o.addObserver(obs);
        while(!stopWaiting && !canContinue()) {
            try {
                Thread.sleep(cycleTime);
            } catch (InterruptedException e) {
            }
        }
        // Removing the observer stops later notifications from setting the flag.
        o.deleteObserver(obs);
        return stopWaiting;
    }
}
