/*
 * Re-adds the watcher as the window's graphicsConfiguration listener after a refresh task
 * finishes.
 */
package appmain;

class ListenerReattachTask
implements Runnable {
	final WindowRefreshTask task;
	ListenerReattachTask(WindowRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.window.addPropertyChangeListener("graphicsConfiguration", task.owner);
	}
}
