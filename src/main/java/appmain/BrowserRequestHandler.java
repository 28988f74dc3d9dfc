/*
 * Answers browser requests and reports ok unless a query names a recording that is marked done; a
 * hold parameter makes the request wait that many seconds, checking the recording once a second.
 */
package appmain;

import java.util.Map;

class BrowserRequestHandler implements CommandHandler {
	@Override
	public ResponseStatus handle(String request) {
		Log.debug("Received request from browser: " + request);
		if(request.contains("?")) {
			Map queryMap = FormUtils.parseQuery(request.split("\\?", 2)[1]);
			String requestId = (String) queryMap.get("wr");
			if(!isRecordingRunning(requestId)) {
				return ResponseStatus.error;
			}
			if(queryMap.containsKey("hold")) {
				// Whole-second timing: with hold=3 and a start at second 100, the loop runs while
				// the clock reads below 103.
				int holdSeconds = Integer.parseInt((String) queryMap.get("hold")); //how long it should wait
				long startTime = System.currentTimeMillis() / 1000L;
				while(System.currentTimeMillis() / 1000L < startTime + holdSeconds) {
					ThreadUtils.sleepLogged(1000L);
					if(!isRecordingRunning(requestId)) {
						return ResponseStatus.error;
					}
				}
				Log.debug("Done holding for request from browser: " + request);
			}
		}
		return ResponseStatus.ok;
	}

	private boolean isRecordingRunning(String requestId) {
		// A missing id counts as running; a recording is done once the system property for its id
		// exists.
		boolean result = requestId == null || System.getProperty("som-recording-done-" + requestId) == null;
		if(!result) {
			Log.debug("Recording done so reporting that its not ok for id: " + requestId);
		}
		return result;
	}
}
