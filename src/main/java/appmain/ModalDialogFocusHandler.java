/*
 * A focus-chain step: in a modal dialog it moves focus itself and stops the chain; in any other
 * window it calls next.
 */
package appmain;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Keeps the move inside a modal dialog, which blocks the other windows.
 */
class ModalDialogFocusHandler implements FocusRequestHandler {
    @Override
    public void handle(Component source, Direction direction, Runnable next) {
        Window window = source instanceof Window ? (Window) source : SwingUtilities.getWindowAncestor(source);
        // A component without a window gives null, which fails instanceof and goes to next.
        if (!(window instanceof Dialog) || !((Dialog) window).isModal()) {
            next.run();
        } else if (direction == Direction.FORWARD) {
            source.transferFocus();
        } else {
            source.transferFocusBackward();
        }
    }
}
