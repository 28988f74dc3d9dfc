package appmain;

/**
 * Handles one request that CommandServer received: the path and query of an HTTP GET.
 */
public interface CommandHandler {
	/**
	 * Gets the request target exactly as sent, not decoded. Only ok answers 200; anything else
	 * answers 500.
	 */
	ResponseStatus handle(String request);
}
