package appmain;

import java.util.Collection;

/**
 * An event that carries nested events.
 */
interface PendingEventSource {
	/**
	 * Raw type, so the element type is not checked here.
	 */
	Collection getEvents();
}
