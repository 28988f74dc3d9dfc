package appmain;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Authenticator that supplies proxy credentials
 */
class ProxyAuthenticator extends Authenticator {
	final AlwaysOnTopCallback callback;

	ProxyAuthenticator(AlwaysOnTopCallback callback)
	{
		this.callback = callback;
	}

	boolean attemptedBefore = false;

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		try {
			String host = getRequestingHost();
			// Only proxy challenges are answered. Server authentication gets null.
			if(getRequestorType() != RequestorType.PROXY) {
				return null;
			}
			// A repeat call means the last credentials were rejected. The flag is never reset, so
			// every later call clears stored credentials first.
			if(attemptedBefore) {
				//delete any credentials we recently provided - since clearly they are not working
				ProxyCredentials.clearCredentials(host);
			}
			attemptedBefore = true;
			PasswordAuthentication passwordAuthentication = ProxyCredentials.loadCredentials(host);
			if(passwordAuthentication != null) {
				return passwordAuthentication;
			}
			// The progress frame gives up always-on-top while the dialog is shown.
			callback.disableAlwaysOnTop();
			ProxyCredentials.showProxyAuthDialog(host);
			callback.enableAlwaysOnTop();
			//try to load credentials again after dialog interaction
			return ProxyCredentials.loadCredentials(host);
		} catch(Exception e) {
			return null; //give Up
		}
	}
}
