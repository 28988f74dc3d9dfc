/*
 * Posted to the event dispatch thread by AccessibleStateWatcher.scheduleStateCheck. It compares
 * the component's current accessible states with the last seen set and fires one
 * ACCESSIBLE_STATE_PROPERTY change per changed, non-ignored state. The pending flag, cleared under
 * the watcher's lock, makes later queued runs return early.
 */
package appmain;

import java.util.Collection;
import java.util.Iterator;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

class StateUpdateTask implements Runnable{
    final AccessibleStateWatcher owner;
    
    StateUpdateTask(AccessibleStateWatcher owner){
        this.owner = owner;
    }
    public  void run() {
        synchronized (owner){
            if(!this.owner.updatePending){
                return; // no update pending
            }
            this.owner.updatePending = false;
        }
        AccessibleStateSet current = owner.component.getAccessibleContext().getAccessibleStateSet();
        try{
            Collection diff = owner.symmetricDifference(this.owner.lastState, current);
            for(Iterator iter=diff.iterator();iter.hasNext();){
                AccessibleState state = (AccessibleState)iter.next();
                if(!this.owner.ignoredStates.contains(state)){ // states in this set are not reported
                    // An added state fires old null and new state; a removed one fires old state
                    // and new null.
                    AccessibleState ol = this.owner.lastState.contains(state) ? state : null;
                    AccessibleState nu = current.contains(state) ? state : null;
                    this.owner.component.getAccessibleContext().firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY, ol, nu);
                }
            }
        } finally{
            // The baseline advances even if firing throws.
            this.owner.lastState = current;
        }
    }
}
