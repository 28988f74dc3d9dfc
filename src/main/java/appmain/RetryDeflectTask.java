/*
 * Waits on the Swing event queue for WindowRegistry.deferredFocusComponent to clear and then
 * deflects focus to its targets. After 999 re-queues it deflects anyway.
 */
package appmain;

import java.awt.Component;

import javax.swing.SwingUtilities;

class RetryDeflectTask implements Runnable {

    int attempts;
    final Component[] components;

    RetryDeflectTask(Component[] components) {
        this.components = components;
        this.attempts = 0;
    }

    @Override
    public void run() {
        if (WindowRegistry.deferredFocusComponent == null) {
            WindowRegistry.deflectFocus(components);
        } else {
            attempts++;
            if (attempts < 1000) {
                SwingUtilities.invokeLater(this);
            } else {
                // Passing false skips the deferral check, so this last call cannot queue yet
                // another task.
                WindowRegistry.deflectFocus(false, components);
            }
        }
    }
}
