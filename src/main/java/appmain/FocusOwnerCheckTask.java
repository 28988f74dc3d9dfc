/*
 * Polls on the Swing event queue by re-queuing itself until WindowRegistry.deferredFocusComponent
 * owns focus or 21 re-queues have passed, then clears that field. It stops at once when its
 * FocusOwnerTracker has replaced it with a newer task.
 */
package appmain;

import javax.swing.SwingUtilities;

class FocusOwnerCheckTask implements Runnable {

    int attempts;
    final FocusOwnerTracker owner;

    FocusOwnerCheckTask(FocusOwnerTracker owner) {
        this.owner = owner;
        this.attempts = 0;
    }

    @Override
    public void run() {
        if (owner.pendingRunnable != this) {
            return;
        }
        if (WindowRegistry.deferredFocusComponent != null && WindowRegistry.deferredFocusComponent.isFocusOwner()) {
            WindowRegistry.deferredFocusComponent = null;
            return;
        }
        if (attempts > 20) {
            WindowRegistry.deferredFocusComponent = null;
            return;
        }
        attempts++;
        SwingUtilities.invokeLater(this);
    }
}
