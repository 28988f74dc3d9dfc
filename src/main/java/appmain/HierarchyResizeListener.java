package appmain;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;

/** Listens for hierarchy resizes, and revalidates the link components. */
class HierarchyResizeListener extends HierarchyBoundsAdapter {

    final LinkOverlay overlay;
    
    HierarchyResizeListener(LinkOverlay overlay) {
        this.overlay = overlay;
    }
    
    @Override
    public void ancestorResized(HierarchyEvent e) {
        overlay.refresh();
    }
}
