// Stand-in for the Mac OS Java runtime's com.apple.eawt.Application, which only the host
// provides. It keeps the listeners so that the host's part (a test, a try) can deliver events.
package com.apple.eawt;

import java.util.ArrayList;
import java.util.List;

public class Application {

    /** The listeners of the single host application. */
    public static final List<ApplicationListener> listeners = new ArrayList<ApplicationListener>();

    private static boolean preferencesEnabled;

    public void setEnabledPreferencesMenu(boolean enabled) {
        preferencesEnabled = enabled;
    }

    public void addApplicationListener(ApplicationListener listener) {
        listeners.add(listener);
    }
}
