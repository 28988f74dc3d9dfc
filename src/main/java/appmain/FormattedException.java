package appmain;

/** A runtime exception whose message is built with String.format from a pattern and its arguments. */
public class FormattedException extends RuntimeException {
    public FormattedException(String format, Object... args) {
        super(String.format(format, args));
    }
}
