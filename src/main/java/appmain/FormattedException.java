package appmain;

/**
 * Unchecked exception whose message is built with {@link String#format}.
 */
public class FormattedException extends RuntimeException {
    public FormattedException(String format, Object... args) {
        // Formatting happens at construction. A pattern that does not fit its arguments throws
        // IllegalFormatException instead of this exception.
        super(String.format(format, args));
    }
}
