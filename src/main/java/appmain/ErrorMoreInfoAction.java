/*
 * Opens a help page for an error: fills a URL template from the app properties with the encoded
 * error text, exception message and first launch argument, then opens it and counts down the
 * launcher's error latch.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.text.TextAction;

/**
 * More Info Action class
 */
class ErrorMoreInfoAction extends TextAction {
	final String errorText;
	final Exception exception;

	ErrorMoreInfoAction(String text, String errorText, Exception e) {
		super(text);
		this.errorText = errorText;
		this.exception = e;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		//substitute the following values in the url: error text, exception string, argument
		String moreInfoUrl = Launcher.getAppProperty("JDialogError.ErrorMessageHtmlWrapper.moreInfoUrl");
		// The placeholders ERROR, EXCEPTION and ARG are replaced in that order, each by its
		// URL-encoded value.
		moreInfoUrl = moreInfoUrl.replace("ERROR", URLEncoder.encode(errorText, StandardCharsets.UTF_8));
		moreInfoUrl = moreInfoUrl.replace("EXCEPTION",
			URLEncoder.encode(exception != null && exception.getMessage() != null ? exception.getMessage() : "", StandardCharsets.UTF_8));
		// With no launch arguments, ARG becomes an empty string.
		moreInfoUrl = moreInfoUrl.replace("ARG", URLEncoder.encode(
			Launcher.launchArgs.length > 0 ? Launcher.launchArgs[0] : ""));
		BrowserLauncher.openUrl(moreInfoUrl);
		Launcher.errorLatch.countDown();
	}
}
