/*
 * Fires an ACTIVATED hyperlink event when a pressed key matches the look and feel's button press
 * or release binding.
 */
package appmain;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.HyperlinkEvent;

/** Listens for keystrokes on a {@link LinkComponent}. */
class LinkKeyListener extends KeyAdapter {
    final LinkComponent link;
    LinkKeyListener(LinkComponent link) {
        this.link = link;
    }
    @Override
    public void keyPressed(KeyEvent e) {
        if (LinkOverlay.isActivationKey(e))
            link.fireHyperlinkEvent(e, HyperlinkEvent.EventType.ACTIVATED);
    }
}
