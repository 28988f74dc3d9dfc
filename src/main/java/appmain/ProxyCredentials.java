/*
 * Handles proxy credentials. It installs the default authenticator and asks the user for a
 * username and password in a dialog whose texts come from app properties or built-in defaults. It
 * saves, loads and clears these per host in a credential store file in the temporary directory,
 * keyed by host plus -u for the user name and -p for the password.
 */
package appmain;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Properties;

/**
 * Class to manage Proxy-Credentials
 */
public class ProxyCredentials {
	private static Properties appProperties;

	public static void installProxyAuthenticator(Properties properties, AlwaysOnTopCallback alwaysOnTopCallback) {
		try {
			// getPropertyOrDefault reads these properties, so this install must happen before
			// showProxyAuthDialog runs.
			ProxyCredentials.appProperties = properties;
			Authenticator.setDefault(new ProxyAuthenticator(alwaysOnTopCallback));
		} catch(Exception e) {
			//ignored
		}
	}

	static void showProxyAuthDialog(String host) {
		CredentialsDialog dialog = new CredentialsDialog();
		dialog.getUserNameLabel().setText(getPropertyOrDefault("app.proxyauth.username.label", "Username"));
		dialog.getPasswordLabel().setText(getPropertyOrDefault("app.proxyauth.password.label", "Password"));
		dialog.setTitle(getPropertyOrDefault("app.proxyauth.title", "Proxy Authentication Required"));
		// The HOST placeholder in the header text is replaced with the proxy host.
		FormUtils.setHtmlText(
			dialog.getMessagePane(),
			getPropertyOrDefault("app.proxyauth.header.html", "<div style=\"font-size:12px;\">Looks like you are using a network proxy which requires authentication: HOST</div>")
				.replace("HOST", host));
		dialog.showDialog();
		// A cancelled dialog stores nothing and leaves the entries already held for this host
		// unchanged.
		if(dialog.isCancelled()) {
			return;
		}
		storeCredentials(host, dialog.getUserNameField().getText(), dialog.getPasswordField().getPassword());
	}

	private static String getPropertyOrDefault(String property, String defaultVal) {
		String s = appProperties.getProperty(property);
		if(s == null) {
			return defaultVal;
		}
		return s;
	}

	private static void storeCredentials(String host, String userName, char[] password) {
		CredentialStore credentialStore = openCredentialStore();
		credentialStore.put(host + "-u", userName);
		credentialStore.put(host + "-p", password);
		// clearCredentials uses the same two keys, so it removes exactly what this method stores.
		credentialStore.save(true);
	}

	static void clearCredentials(String host) {
		CredentialStore credentialStore = openCredentialStore();
		credentialStore.remove(host + "-u");
		credentialStore.remove(host + "-p");
		credentialStore.save(true);
	}

	static PasswordAuthentication loadCredentials(String host) {
		try {
			CredentialStore credentialStore = openCredentialStore();
			String userName = (String) credentialStore.get(host + "-u");
			char[] password = (char[]) credentialStore.get(host + "-p");
			// Both parts must be present; a half-stored pair counts as none.
			if(userName == null || password == null) {
				return null;
			}
			return new PasswordAuthentication(userName, password);
		} catch(Exception e) {
			return null;
		}
	}

	private static CredentialStore openCredentialStore() {
		// Each call builds a new store object on the same fixed file, som_pa.tmp in
		// java.io.tmpdir.
		return new CredentialStore(
			new File(System.getProperty("java.io.tmpdir") + File.separator + "som_pa.tmp"));
	}
}
