package appmain;

import java.beans.PropertyChangeListener;

/**
 * Objects whose state change listeners can be removed.
 */
public interface ListenerHolder
	extends SupplierSource
{
	/**
	 * Returns true only if the listener was registered and has now been removed.
	 */
	boolean removeListener( PropertyChangeListener listener );
}
