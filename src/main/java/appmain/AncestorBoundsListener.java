/*
 * Forwards ancestor move and resize events to its ActiveComponentTracker, so the stored screen
 * bounds stay current when an enclosing container moves.
 */
package appmain;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

class AncestorBoundsListener extends HierarchyBoundsAdapter {

    final ActiveComponentTracker owner;

    AncestorBoundsListener(ActiveComponentTracker owner) {
        this.owner = owner;
    }

    @Override
    public void ancestorMoved(HierarchyEvent event) {
        owner.updateBounds();
    }

    @Override
    public void ancestorResized(HierarchyEvent event) {
        owner.updateBounds();
    }
}
