/*
 * Turns property change events on a Swing component into accessible state change events for that
 * component. Each event only sets a pending flag and posts a StateUpdateTask to the event dispatch
 * thread. That task compares the current state set with lastState, fires a change for each
 * differing state that is not ignored, and stores the new set as lastState. Several events that
 * arrive before the task runs lead to one comparison.
 */
package appmain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.accessibility.AccessibleState;
import javax.swing.JComponent;

public class AccessibleStateWatcher implements PropertyChangeListener {
    JComponent component;
    javax.accessibility.AccessibleStateSet lastState;
    Collection ignoredStates;
    /**
     * Guarded by this object's monitor; StateUpdateTask reads and clears it under the same lock.
     */
    boolean updatePending = false;
    Runnable updater;

    /**
     * 
     * @param component
     * @param stateArguments states whose changes are not reported; ENABLED, FOCUSED, OPAQUE, FOCUSABLE, VISIBLE
     *            and SHOWING are always added
     */
    public AccessibleStateWatcher(JComponent component, javax.accessibility.AccessibleState... stateArguments) {
        this.updater = new StateUpdateTask(this);
        this.component = component;
        // Baseline for the first comparison.
        this.lastState = component.getAccessibleContext().getAccessibleStateSet();
        this.ignoredStates = new HashSet(Arrays.asList(stateArguments));
        // These six states are ignored on top of the caller's list.
        this.ignoredStates.add(AccessibleState.ENABLED);
        this.ignoredStates.add(AccessibleState.FOCUSED);
        this.ignoredStates.add(AccessibleState.OPAQUE);
        this.ignoredStates.add(AccessibleState.FOCUSABLE);
        this.ignoredStates.add(AccessibleState.VISIBLE);
        this.ignoredStates.add(AccessibleState.SHOWING);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        this.scheduleStateCheck();
    }

    /** Marks an update as pending and runs the updater on the event dispatch thread. */
    public void scheduleStateCheck() {
        synchronized (this) {
            this.updatePending = true;
        }
        javax.swing.SwingUtilities.invokeLater(this.updater);
    }

    /**
     * Collects the states that are in exactly one set; e.g. {ENABLED, SELECTED} and {ENABLED,
     * CHECKED} give {SELECTED, CHECKED}.
     */
    Collection symmetricDifference(javax.accessibility.AccessibleStateSet a, javax.accessibility.AccessibleStateSet b) {
        Collection diff = new java.util.HashSet();
        Object[] a_array = a.toArray();
        for (int i = 0; i < a_array.length; i++) {
            Object o = a_array[i];
            if (!b.contains((javax.accessibility.AccessibleState) o)) {
                diff.add(o);
            }
        }
        Object[] b_array = b.toArray();
        for (int i = 0; i < b_array.length; i++) {
            Object o = b_array[i];
            if (!a.contains((javax.accessibility.AccessibleState) o)) {
                diff.add(o);
            }
        }

        return diff;
    }
}
