/*
 * Refreshes one window on behalf of the watcher and always schedules its listener to be re-added
 * afterwards.
 */
package appmain;

import java.awt.Window;

import javax.swing.SwingUtilities;

class WindowRefreshTask
implements Runnable {
	WindowRefreshTask(GraphicsConfigurationWatcher owner, Window window) {
		this.owner = owner;
		this.window = window;
	}
	final GraphicsConfigurationWatcher owner;
	Window window;

	@Override
	public void run() {
		try {
			// Rechecked at run time, since the task may have waited for a mouse release.
			if(GraphicsConfigurationWatcher.isAutoDispose(window)) {
				owner.refreshWindow(window);
			}
		} catch(Throwable t) {
			Log.log(t);
		} finally {
			SwingUtilities.invokeLater(new ListenerReattachTask(this));
		}
	}
}
