package appmain;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;

/** Scroll a component (usually inside a scroll pane) if it gains focus. */
class FocusScrollListener extends FocusAdapter {
    @Override
    public void focusGained(java.awt.event.FocusEvent e) {
        if (e.getComponent() instanceof JComponent) {
            // Make sure the whole component is visible.
            JComponent comp = (JComponent) e.getComponent();
            comp.scrollRectToVisible(new Rectangle(0, 0, comp.getWidth(), comp.getHeight()));
        }
        e.getComponent().repaint();
    }
    @Override
    public void focusLost(FocusEvent e) {
        e.getComponent().repaint();
    }
}
