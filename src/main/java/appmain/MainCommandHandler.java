/*
 * Passes each received command to the main class as comma-separated arguments and reports error
 * instead of throwing when handling fails.
 */
package appmain;

import com.screencastomatic.app.MainClass;

public class MainCommandHandler implements CommandHandler {
	final MainClass mainClass;
	public MainCommandHandler(MainClass mainClass) {
		this.mainClass = mainClass;
	}

	@Override
	public ResponseStatus handle(String command) {
		Log.debug("---- RECEIVED COMMAND: \"" + command + "\" ----");
		try {
			// Only the ends are trimmed, so " open,file " gives the arguments open and file.
			mainClass.handleArgs(command.trim().split(","));
			return ResponseStatus.ok;
		} catch(Exception e) {
			Log.error("Got error so returning not ok", e);
			return ResponseStatus.error;
		}
	}
}
