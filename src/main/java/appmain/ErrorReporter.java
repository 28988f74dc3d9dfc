/*
 * Stores the latest error text in a shared ErrorState when one is set, and sends a single
 * AppOutOfMemoryError analytics event for the first text mentioning OutOfMemoryError.
 */
package appmain;

public class ErrorReporter {
    private static ErrorState errorState;
    private static boolean outOfMemoryReported;

    public static void reportError(String errorText) {
        if (!outOfMemoryReported && errorText.contains("java.lang.OutOfMemoryError")) {
            outOfMemoryReported = true;
            Analytics.track(
                    "AppOutOfMemoryError"
                    , "stackTrace", errorText
            );
        }

        if (errorState != null) {
            errorState.stackTrace = errorText;
        }
    }
}
