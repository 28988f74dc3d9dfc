/*
 * Offers one accessible action, index 0 described as a click, which activates the owner's link by
 * firing an ACTIVATED hyperlink event; any other index does nothing and returns false.
 */
package appmain;

import java.awt.event.KeyEvent;

import javax.accessibility.AccessibleAction;
import javax.swing.event.HyperlinkEvent;

/** The one accessible action of a link: activating it, as a key press on the link would. */
class AccessibleLinkAction implements AccessibleAction {
    final AccessibleLinkComponent owner;

    AccessibleLinkAction(AccessibleLinkComponent owner) {
        this.owner = owner;
    }

    @Override
    public int getAccessibleActionCount() {
        return 1;
    }

    @Override
    public String getAccessibleActionDescription(int i) {
        return i == 0 ? AccessibleAction.CLICK : null;
    }

    @Override
    public boolean doAccessibleAction(int i) {
        if (i != 0) return false;
        LinkComponent link = owner.owner;
        // A synthetic KEY_PRESSED of the space key, stamped with the current time and no
        // modifiers, serves as the input event the activation carries.
        link.fireHyperlinkEvent(new KeyEvent(link, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_SPACE, ' '), HyperlinkEvent.EventType.ACTIVATED);
        return true;
    }
}
