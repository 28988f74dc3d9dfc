/*
 * Forwards the tracked component's own move and resize events to its ActiveComponentTracker, which
 * then re-reads the component's size and screen location.
 */
package appmain;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ComponentBoundsListener extends ComponentAdapter {

    final ActiveComponentTracker owner;

    ComponentBoundsListener(ActiveComponentTracker owner) {
        this.owner = owner;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        owner.updateBounds();
    }

    @Override
    public void componentMoved(ComponentEvent event) {
        owner.updateBounds();
    }
}
