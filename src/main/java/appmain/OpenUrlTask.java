/*
 * Launches the app with the given URL as its only argument.
 */
package appmain;

class OpenUrlTask implements Runnable
{
	final String url;

	OpenUrlTask(MacOpenUriHandler macOpenUriHandler, String url) {
		this.url = url;
	}

	@Override
	public void run() {
		Launcher.launch(new String[] {url});
	}
}
