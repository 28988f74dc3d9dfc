package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Moves focus to the next or previous window when tabbing would otherwise wrap around inside the
 * current one.
 */
class FocusCycleTraverser implements FocusRequestHandler {


    @Override
    public void handle(Component requestor, Direction direction, Runnable next) {
        Window requestorWindow = SwingUtilities.getWindowAncestor(requestor);

        // don't deflect if we are in a popup window or if there is no current window;
        // otherwise only deflect when focus would wrap around within this window
        boolean isDeflectable = false;

        // Popup windows and components with no window use the normal traversal.
        if (requestorWindow == null || PopupFocusHandler.findPopupTrigger(requestorWindow) != null) {
            next.run();
            return;
        }

        Component immediatePotentialFocus = null;
        if (requestor instanceof Container) {
            // Inside a container, the next component is found using the container's own focus
            // cycle.
            FocusCycleContext context = new FocusCycleContext((Container)requestor);
            if (direction == Direction.FORWARD) {
                immediatePotentialFocus = context.policy.getComponentAfter(context.root, requestor);
                // Wrapping is detected when the next component would be the window's first one, or
                // its last one when moving backward.
                if (requestorWindow.getFocusTraversalPolicy().getFirstComponent(requestorWindow) == immediatePotentialFocus) {
                    // focus would wrap around within this window, so move on to the next window instead
                    isDeflectable = true;
                } // if
            } else {
                immediatePotentialFocus = context.policy.getComponentBefore(context.root, requestor);
                if (requestorWindow.getFocusTraversalPolicy().getLastComponent(requestorWindow) == immediatePotentialFocus) {
                    isDeflectable = true;
                } // if
            } // if
        } else {
            if (direction == Direction.FORWARD) {
                immediatePotentialFocus = requestorWindow.getFocusTraversalPolicy().getComponentAfter(requestorWindow, requestor);

                if (requestorWindow.getFocusTraversalPolicy().getFirstComponent(requestorWindow) == immediatePotentialFocus) {
                    isDeflectable = true;
                } // if
            } else {
                immediatePotentialFocus = requestorWindow.getFocusTraversalPolicy().getComponentBefore(requestorWindow, requestor);

                if (requestorWindow.getFocusTraversalPolicy().getLastComponent(requestorWindow) == immediatePotentialFocus) {
                    isDeflectable = true;
                } // if
            } // if
        } // if

        // requestorWindow is never null here, because that case returned early.
        if (immediatePotentialFocus == null && requestorWindow == null && requestor instanceof Window) {
            isDeflectable = true;
        } // if

        if (!isDeflectable) {
            next.run();
            return;
        } // if

        var windows = WindowRegistry.getVisibleWindows();
        // Holds -1 when the window is not listed; the cycle then starts from the first window
        // going forward, or the last going backward.
        int startingWindow = windows.indexOf(requestorWindow);
        // deflect to the appropriate place on the chain of windows
        new WindowCycle(this, windows, next, startingWindow, direction).run();
    }

}
