// Stand-in for the Mac OS Java runtime's com.apple.eawt.ApplicationEvent, which only the host
// provides.
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

    private final String filename;
    private boolean handled;

    public ApplicationEvent(Object source, String filename) {
        super(source);
        this.filename = filename;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public String getFilename() {
        return filename;
    }
}
