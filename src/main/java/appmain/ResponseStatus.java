package appmain;

/**
 * The answer a CommandHandler gives; CommandServer sends ok as HTTP 200 and error as HTTP 500.
 */
public enum ResponseStatus {
	/**
	 * Lower-case names, so name() gives "ok" and "error".
	 */
	ok,
	error
}
