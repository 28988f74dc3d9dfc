/*
 * Mirrors a component's shown and hidden events onto a `JPanel`, so the padding wrapper from
 * `FormUtils.addPaddingPanel` appears and disappears with its content.
 */
package appmain;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

class PanelVisibilityListener extends ComponentAdapter {
    final JPanel panel;

    PanelVisibilityListener(final JPanel panel) {
        this.panel = panel;
    }

    @Override
    public void componentShown(final ComponentEvent e) {
        this.panel.setVisible(true);
    }

    @Override
    public void componentHidden(final ComponentEvent e) {
        this.panel.setVisible(false);
    }

}
