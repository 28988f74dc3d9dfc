/*
 * On each change event it calls owner.repaintHost. Once that returns false, it removes
 * owner.changeListener from owner.fallbackImage.
 */
package appmain;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class StateChangeListener implements ChangeListener {
    final OverlayImageView owner;
    StateChangeListener(OverlayImageView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        if (! owner.repaintHost()) {
            // Host no longer repaints, detach
            owner.fallbackImage.removeChangeListener(owner.changeListener);
        }
    }
}
