package appmain;

import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;

/**
 * Handles the OpenURI event on macOS
 */
class MacOpenUriHandler implements OpenURIHandler {
	@Override
	public void openURI(OpenURIEvent e) {
		String url = e.getURI().toString();
		// Later URIs are dropped while openUrlPending is set, and this class never clears it.
		if(OpenUrlHandlerInstaller.openUrlPending) {
			//open url already pending? ok not going to run handler again
			return;
		}
		OpenUrlHandlerInstaller.openUrlPending = true;
		ThreadUtils.startThreadWithContext("MacOpenUrl", new OpenUrlTask(this, url));
	}
}
