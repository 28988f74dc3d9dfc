/*
 * Reacts to puts whose value is a WeakReference to a component, and marks that component as
 * WindowRegistry.deferredFocusComponent until it owns focus, with a FocusOwnerCheckTask polling
 * for this. A null value or a referent that is already gone or already focused clears the mark.
 */
package appmain;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.ref.WeakReference;

class FocusOwnerTracker implements PutListener {

    Runnable pendingRunnable = null;

    @Override
    public void onPut(Object key, Object value) {
        Component component = null;
        if (value != null) {
            component = (Component) ((WeakReference) value).get();
        }
        updateFocusOwner(component);
    }

    private void updateFocusOwner(Component comp) {
        if (comp == null) {
            WindowRegistry.deferredFocusComponent = null;
            pendingRunnable = null;
            return;
        }
        if (comp.isFocusOwner()) {
            WindowRegistry.deferredFocusComponent = null;
            pendingRunnable = null;
            return;
        }
        // A repeated put of the component already pending keeps the running task instead of
        // starting a second one.
        if (WindowRegistry.deferredFocusComponent == comp) {
            return;
        }
        WindowRegistry.deferredFocusComponent = comp;
        FocusOwnerCheckTask task = new FocusOwnerCheckTask(this);
        EventQueue.invokeLater(task);
        // Tasks compare themselves with this field, so an older task stops once a newer one has
        // been recorded.
        pendingRunnable = task;
    }

}
