package appmain;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

/** A fabricated {@link java.awt.event.KeyEvent} so we can fire hyperlink events when the
    focus enters and exits a hyperlink. */
public class FocusGainedKeyEvent extends KeyEvent {
    FocusEvent focusEvent;
    /**
     * The event's time stamp is the current time, and its key code and key character are both
     * zero. The original focus event is kept in the focusEvent field.
     */
    public FocusGainedKeyEvent(FocusEvent focusEvent) {
        super(focusEvent.getComponent(), focusEvent.getID(),
                System.currentTimeMillis(), 0, 0, (char) 0);
        this.focusEvent = focusEvent;
    }
}
