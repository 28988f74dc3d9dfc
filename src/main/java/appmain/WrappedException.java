/*
 * An unchecked exception that carries a message and an underlying Exception as its cause.
 */
package appmain;

public class WrappedException extends RuntimeException {
    public WrappedException(String message, Exception cause) {
        super(message, cause);
    }
}
