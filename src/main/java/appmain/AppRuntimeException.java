package appmain;

/**
 * A runtime exception carrying a detail message.
 */
public class AppRuntimeException extends RuntimeException
{
    /**
     * Separate from Throwable's own message and never set here.
     */
    String detailMessage;

    public AppRuntimeException(String s)
    {
        super(s);
    }

    public AppRuntimeException(String s, Throwable t)
    {
        super(s, t);
    }
}
