/*
 * Application exception that wraps a failure cause with a message of its own.
 */
package appmain;

public class WrappedExportException extends AppException {

    public WrappedExportException(String message, Throwable cause) {
        super(message, cause);
    }

}
