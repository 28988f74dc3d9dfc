/*
 * On mouse exit, hides any tooltip the owning `HyperlinkHandler` is showing and clears its token;
 * it does nothing while no tooltip handler is set.
 */
package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HyperlinkExitListener extends MouseAdapter {
    final HyperlinkHandler owner;

    HyperlinkExitListener(final HyperlinkHandler owner) {
        this.owner = owner;
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        if (FormUtils.tooltipHandler == null) {
            return;
        }
        if (this.owner.tooltipToken != null) {
            FormUtils.tooltipHandler.hideTooltip(this.owner.tooltipToken);
            this.owner.tooltipToken = null;
        }
    }
}
