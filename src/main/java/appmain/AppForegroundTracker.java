/*
 * Records whether the app is in the foreground as the shared appInForeground state: true when
 * raised and false when moved to the background.
 */
package appmain;

import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;

class AppForegroundTracker implements AppForegroundListener {
	@Override
	public void appRaisedToForeground(AppForegroundEvent e) {
		AppUiState.putState("appInForeground", true);
	}

	@Override
	public void appMovedToBackground(AppForegroundEvent e) {
		AppUiState.putState("appInForeground", false);
	}
}
