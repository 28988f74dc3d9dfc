/*
 * Moves focus to the next suitable window after a start index, in the given direction. Each run
 * checks windows in turn and skips popup windows, unfocusable windows, and windows whose first or
 * last component cannot take focus. For a window that passes, it calls
 * WindowRegistry.requestFocusThen with that component and this cycle, and returns. Once every
 * window has been tried, it runs the fallback action instead.
 */
package appmain;

import java.awt.Component;
import java.awt.Window;
import java.util.List;

import javax.swing.RootPaneContainer;

class WindowCycle implements Runnable {
    final List windows;
    final Runnable action;
    int index;
    final int start;
    final Direction direction;

    WindowCycle(FocusCycleTraverser deflector, List windows, Runnable action, int start, Direction direction) {
        this.windows = windows;
        this.action = action;
        this.start = start;
        this.direction = direction;
        // index counts windows already tried and is kept between runs, so a later run continues
        // with the next window.
        index = 0;
    }

    @Override
    public void run() {
        while (true) {
            // we have checked every window
            if (index == windows.size()) {
                action.run();
                return;
            } // if
            int offset = start + direction.step * (1 + index);
            // Always use the modulo operator to wrap the results properly in a positive range
            offset = (offset + windows.size()) % windows.size();
            index++;

            Window w = (Window) windows.get(offset);
            if (PopupFocusHandler.findPopupTrigger(w) != null)
                continue;
            boolean isFocusable = w.isFocusableWindow();
            if (w instanceof RootPaneContainer)
                isFocusable = FocusabilityPolicy.forContainer((RootPaneContainer) w) != FocusabilityPolicy.NEVER_FOCUSABLE;
            if (!isFocusable) continue;

            Component newWindowFocus;
            if (direction == Direction.FORWARD)
                newWindowFocus = w.getFocusTraversalPolicy().getFirstComponent(w);
            else
                newWindowFocus = w.getFocusTraversalPolicy().getLastComponent(w);
            if (!WindowRegistry.isFocusableComponent(newWindowFocus)) continue;
            WindowRegistry.requestFocusThen(newWindowFocus, this);
            return;
        }
    }
}
