package appmain;

/**
 * Lets non-UI code lower and restore always-on-top around showing a dialog.
 */
public interface AlwaysOnTopCallback {
	//do anything that disables alwaysOnTop inside frame (if any)
	void disableAlwaysOnTop();
	//do anything that enables alwaysOnTop inside frame (if any)
	void enableAlwaysOnTop();
}
