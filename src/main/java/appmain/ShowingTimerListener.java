/*
 * On hierarchy changes it starts a Timer whenever owner.hierarchyComponent goes from not showing
 * to showing. The timer's TimerStopListener stops it once owner.repaintHost returns false.
 */
package appmain;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.Timer;

class ShowingTimerListener implements HierarchyListener {
    final OverlayImageView owner; //< Pointer to enclosing class
    Timer timer;
    boolean wasShowing;
    ShowingTimerListener(OverlayImageView owner) {
        this.owner = owner;
        // repaintDelay is used as the timer delay in milliseconds.
        timer = new Timer(owner.repaintDelay, new TimerStopListener(this));
        wasShowing = false;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent he) {
        boolean isShowing = owner.hierarchyComponent != null && owner.hierarchyComponent.isShowing();
        // Losing visibility does not stop the timer, and a null hierarchyComponent counts as not
        // showing.
        if (!wasShowing && isShowing) {
            timer.start();
        }
        wasShowing = isShowing;
    }
}
