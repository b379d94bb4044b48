package utils;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * Utility class for adding components one after another in a vertical direction.
 *
 */
public class MultiLineContainer {
    private Container container;

    /**
     * Adds another component.
     * @param c - the component
     */
    public void addLine(Container c) {
        // Each call nests the previous content in NORTH and the new line in SOUTH, so lines stack
        // from top to bottom.
        if(container != null) {
            Container oldContents = container;
            container = new Container();
            container.setLayout(new BorderLayout());
            container.add(oldContents, BorderLayout.NORTH);
            container.add(c, BorderLayout.SOUTH);
        } else {
            container = c;
        }
    }

    /**
     * Returns the contents.
     * @return - the contents
     */
    public Container getContainer() {
        Container result = new Container();
        result.setLayout(new BorderLayout());
        // Placing the content in NORTH keeps it at its preferred height instead of stretching it
        // to fill the parent.
        result.add(container, BorderLayout.NORTH);
        return result;
    }
}
