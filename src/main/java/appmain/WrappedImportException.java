/*
 * Application exception that wraps a failure cause with a message of its own.
 */
package appmain;

public class WrappedImportException extends AppException {

    public WrappedImportException(String message, Throwable cause) {
        super(message, cause);
    }

}
