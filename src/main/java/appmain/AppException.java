/*
 * Unchecked base exception for the application, carrying a message and optionally a cause.
 */
package appmain;

public class AppException extends RuntimeException {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }
}
