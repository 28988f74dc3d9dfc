/*
 * Property listener that holds its target only weakly; once the target is collected, getTarget
 * detaches the listener from the given source, using the removal call that fits the source's type.
 */
package appmain;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public abstract class WeakListener
	implements PropertyChangeListener
{
	protected WeakReference	targetRef;

	protected void detach( Object source, String property )
	{ 
		// Both the global and the per-property registrations are removed, since either one may
		// have been used to add this listener.
		if( source instanceof BeanModel ) 
		{ 
			((BeanModel) source).removeListener( this ); 
			((BeanModel) source).removePropertyListener( property, this );
		}
		else if( source instanceof ListenerHolder )
		{
			((ListenerHolder) source).removeListener( this );
		}
		else if( source instanceof Component )
		{
			((Component) source).removePropertyChangeListener( this );
			((Component) source).removePropertyChangeListener( property, this );
		}
	}

	protected Object getTarget( Object source, String property )
	{
		Object	target = targetRef.get();

		// Target was collected: stop listening to the source
		if( target == null )
			detach( source, property );

		return target;
	}
}
