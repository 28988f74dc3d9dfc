package appmain;

import java.awt.Window;

import javax.swing.text.JTextComponent;

/**
 * Gives focus to the clicked text component of a popup window.
 */
class FocusRequester implements Runnable {
	final JTextComponent component;

	FocusRequester(MouseRedirector owner, JTextComponent component, Window window) {
		this.component = component;
	}

	@Override
	public void run() {
		// Nothing runs after the request, whether or not focus is taken.
		WindowRegistry.requestFocusThen(component, null);
	}
}
