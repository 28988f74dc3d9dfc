package appmain;

/**
 * The team's installed launch settings, read from the app properties that the install directory's
 * app/app.properties or app/partner_app.properties supplies, and the silent-install flag of this
 * process.
 */
class TeamSettings {
	/**
	 * Only ever goes from false to true; nothing here clears it.
	 */
	private static boolean silentInstallRunning = false;

	static boolean isSilentInstallRunning() {
		return silentInstallRunning;
	}

	static void setSilentInstallRunning() {
		silentInstallRunning = true;
	}

	/**
	 * The launch URL to use when the launcher gets no argument, or null.
	 */
	static String getDefaultLaunchUrl() {
		// Read from Launcher.appProperties on every call, so later changes to those properties
		// show here.
		return Launcher.appProperties.getProperty("team.defaultLaunchUrl");
	}

	/**
	 * Raw "k=v&k2=v2" params to add to a launcher URL that lacks them, or null.
	 */
	static String getAddLaunchParams() {
		return Launcher.appProperties.getProperty("team.addLaunchParams");
	}
}
