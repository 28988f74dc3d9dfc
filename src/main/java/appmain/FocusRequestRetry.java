/*
 * Keeps a focus request alive over later passes of the Swing event queue while the given listener
 * is still registered on the target. With retryFocus, the first pass requests focus again. If the
 * listener is still there on the 20th pass, it is removed and onDone runs.
 */
package appmain;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Arrays;

import javax.swing.SwingUtilities;

class FocusRequestRetry implements Runnable {

    int attempts;
    final Component target;
    final FocusListener listener;
    final boolean retryFocus;
    final FocusEvent.Cause cause;
    final Runnable onDone;

    FocusRequestRetry(Component target, FocusListener listener,
            boolean retryFocus, FocusEvent.Cause cause, Runnable onDone) {
        this.target = target;
        this.listener = listener;
        this.retryFocus = retryFocus;
        this.cause = cause;
        this.onDone = onDone;
        this.attempts = 0;
    }

    @Override
    public void run() {
        attempts++;
        // A missing listener means it has already fired or been removed, so the task stops without
        // running onDone.
        if (!Arrays.asList(target.getFocusListeners()).contains(listener)) {
            return;
        }
        if (attempts == 1 && retryFocus) {
            target.requestFocus(cause == null ? FocusEvent.Cause.UNKNOWN : cause);
            SwingUtilities.invokeLater(this);
        } else if (attempts < 20) {
            SwingUtilities.invokeLater(this);
        } else {
            target.removeFocusListener(listener);
            if (onDone != null) {
                onDone.run();
            }
        }
    }
}
