package appmain;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Named observable value, causing an event to be fired on any change of the value.
 * The change support is transient and is not serialized; deserialization creates a new one.
 */
public class NamedValue
	implements ListenerHolder, Serializable
{
	Object				value;

	String				name;

	/**
	 * Transient, so readObject creates it again after deserialization.
	 */
	transient PropertyChangeSupport	changeSupport =
			new PropertyChangeSupport( this );

	private void readObject( ObjectInputStream in )
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		changeSupport = new PropertyChangeSupport( this );
	}

	/**
	 * Initialize the value from a property name and an
	 * initial value.
	 * 
	 * @param propertyName		property name
	 * @param initialValue		the initial value
	 */
	public NamedValue( String propertyName, Object initialValue )
	{
		this.name = propertyName;
		this.value = initialValue;
	}

	/**
	 * Get the current listeners, performing cleanup before the return if any
	 * are stale.
	 * 
	 * @return	the listeners currently registered
	 */
	public PropertyChangeListener[] getListeners()
	{
		// getTarget removes listeners whose targets have been collected, so the array is read
		// again if any were found.
		PropertyChangeListener	listeners[] = changeSupport.getPropertyChangeListeners();
		
		boolean	stale = false;
		
		for( PropertyChangeListener k : listeners )
		{ 
			if( k instanceof WeakListener && 
				((WeakListener) k).getTarget( this, name ) == null )
				stale = true;
		}
		
		if( stale )
			listeners = changeSupport.getPropertyChangeListeners();
		
		return listeners;
	}
	
	/**
	 * Remove a listener and report if it was removed.
	 * 
	 * @param listener	the listener to remove
	 * 
	 * @return	<code>true</code> if a listener was removed
	 */
	public boolean removeListener( PropertyChangeListener listener )
	{
		if( !Arrays.asList( changeSupport.getPropertyChangeListeners() ).contains( listener ) )
			return false;
		
		changeSupport.removePropertyChangeListener( listener );

		return true;
	}

	/**
	 * Change the stored value, firing a change event if it is different.
	 * 
	 * @param value		the new value
	 * 
	 * @return	<code>true</code> if the value changed
	 */
	protected boolean setValue( Object value )
	{
		// Equal values, including two nulls, cause no event and return false.
		if( Objects.equals( this.value, value ) )
			return false;
		
		Object oldvalue = this.value;
		
		this.value = value;
		
		// PropertyChangeSupport also leaves out the event when both values are equal and non-null.
		changeSupport.firePropertyChange( name, oldvalue, value );
		
		return true;
	}
	
	/**
	 * Get the value name.
	 * 
	 * @return	the current name
	 */
	public String getName()
	{
		return this.name;		
	}
	
	/**
	 * Get the current value.
	 * 
	 * @return	the current value
	 */
	@Override
	public Object get()
	{
		return this.value;
	}
	
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[ " + getName() + " = " + get() + " ]";
	}

	/**
	 * Hashes name and value, which are the same fields equals compares.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash( getName(), get() );
	}

	/**
	 * Equality is defined by the other object being a {@link PropertyValue} with
	 * the same name and value.
	 * 
	 * @param other		the other object to compare to
	 * 
	 * @return	<code>true</code> if the objects represent the same state
	 */
	@Override
	public boolean equals( Object other )
	{
		// Only a PropertyValue matches, so a plain NamedValue is never equal to anything, even
		// itself.
		if( !(other instanceof PropertyValue) )
			return false;

		PropertyValue that = (PropertyValue) other;

		// A null name throws NullPointerException here.
		if( !this.getName().equals( that.getName() ) )
			return false;

		if( !Objects.equals( this.get(), that.get() ) )
			return false;

		return true;
	}
}
