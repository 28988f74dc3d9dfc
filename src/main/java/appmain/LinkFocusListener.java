/*
 * Turns focus changes on a link component into ENTERED and EXITED hyperlink events, wrapping each
 * FocusEvent in a fabricated key event because HyperlinkEvent carries an InputEvent.
 */
package appmain;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.event.HyperlinkEvent;

/** Listens for focus changes on a {@link LinkComponent}. */
class LinkFocusListener implements FocusListener {
    final LinkComponent link;
    LinkFocusListener(LinkComponent link) {
        this.link = link;
    }
    @Override
    public void focusGained(FocusEvent e) {
        link.fireHyperlinkEvent(new FocusGainedKeyEvent(e), HyperlinkEvent.EventType.ENTERED);
    }
    @Override
    public void focusLost(FocusEvent e) {
        link.fireHyperlinkEvent(new FocusLostKeyEvent(e), HyperlinkEvent.EventType.EXITED);
    }
}
