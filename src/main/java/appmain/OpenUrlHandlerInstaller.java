package appmain;

import java.awt.Desktop;

public class OpenUrlHandlerInstaller
{
	private static boolean installed;
	static boolean openUrlPending;

	/**
	 * Returns true only on the first call. Later calls return false and leave the handler
	 * unchanged.
	 */
	public static boolean installOpenUrlHandler() {
		if(installed == true) {
			//already installed so not going to install again
			return false;
		}
		Desktop.getDesktop().setOpenURIHandler(new MacOpenUriHandler());
		installed = true;
		return installed;
	}
}
