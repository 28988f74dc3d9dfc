package appmain;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

/** A fabricated {@link java.awt.event.KeyEvent} so we can fire hyperlink events when the
    focus enters and exits a hyperlink. */
public class FocusLostKeyEvent extends KeyEvent {
    FocusEvent focusEvent;
    /**
     * Same as the gained event: the time stamp is the current time and the key fields are zero.
     * The focus event is kept in focusEvent.
     */
    public FocusLostKeyEvent(FocusEvent focusEvent) {
        super(focusEvent.getComponent(), focusEvent.getID(),
                System.currentTimeMillis(), 0, 0, (char) 0);
        this.focusEvent = focusEvent;
    }
}
