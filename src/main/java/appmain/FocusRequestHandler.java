package appmain;

import java.awt.Component;

/**
 * Handler capable of redirecting focus traversal.
 */
public interface FocusRequestHandler {
	/**
	 * Client property key under which a handler is registered at a component.
	 */
	public String HANDLER_KEY = FocusRequestHandler.class.getName() + "#handler";

	/**
	 * Handles a focus traversal request starting at the given component.
	 * @param aSourceComponent the component the traversal starts from
	 * @param aRequest the traversal direction
	 * @param aCallback run when the request has been handled
	 */
	void handle(Component aSourceComponent, Direction aRequest, Runnable aCallback);

}
