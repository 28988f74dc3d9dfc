/*
 * Accessibility context for a LinkComponent that reports it as a push button and hands out a
 * single lazily built action object.
 */
package appmain;

import javax.accessibility.AccessibleAction;
import javax.accessibility.AccessibleRole;
import javax.swing.JComponent;

class AccessibleLinkComponent extends JComponent.AccessibleJComponent {
    final LinkComponent owner;
    AccessibleAction linkAction;
    
    AccessibleLinkComponent(LinkComponent owner) {
        // AccessibleJComponent is an inner class of JComponent, so it must be bound to the owning
        // component through this qualified super call.
        owner.super();
        this.owner = owner;
    }

    @Override
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.PUSH_BUTTON;
    }
    @Override
    public AccessibleAction getAccessibleAction() {
        if (linkAction == null)
            linkAction = new AccessibleLinkAction(this);
        return linkAction;
    }
}
