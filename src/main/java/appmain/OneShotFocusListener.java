/*
 * Runs a callback on the first focus gain only, removing itself before the callback so later gains
 * on the same component do nothing.
 */
package appmain;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OneShotFocusListener extends FocusAdapter {

    final Runnable onGained;

    OneShotFocusListener(Runnable onGained) {
        this.onGained = onGained;
    }

    @Override
    public void focusGained(FocusEvent e) {
        e.getComponent().removeFocusListener(this);
        if (onGained != null) {
            onGained.run();
        }
    }
}
