/*
 * Holds an object's state as a map of named properties and bases equals, hashCode and toString on
 * that map. Subclasses can list keys in ignoredKeys, which hashCode and sameState then both skip,
 * so the two stay consistent. Listener removal reports whether the listener was registered, either
 * globally or for one property. The property change support is not serialized and is rebuilt by
 * readObject.
 */
package appmain;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Elemental state bean for observable object state, held as named properties.
 * This class is <code>Serializable</code>; its change support is transient.
 */
public abstract class BeanModel
	implements Serializable
{
	/**
	 * toString casts each key to String, so keys must be strings for it to work; values may be
	 * null or arrays.
	 */
	protected Map					properties = new HashMap();

	/**
	 * Transient, so readObject creates it again after deserialization.
	 */
	protected transient PropertyChangeSupport	changeSupport = new PropertyChangeSupport( this );

	private transient List	history = new LinkedList();

	private void readObject( ObjectInputStream in )
		throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Field initializers do not run on deserialization, so without this the transient field
		// would be null and every listener call would fail.
		changeSupport = new PropertyChangeSupport( this );
	}

	
	protected boolean removeListener( PropertyChangeListener	o )
	{
		// PropertyChangeSupport removes silently, so membership is checked first to report whether
		// anything was removed.
		if( !Arrays.asList( changeSupport.getPropertyChangeListeners() ).contains( o ) )
			return false;
		
		changeSupport.removePropertyChangeListener( o );

		return true;
	}

	protected boolean removePropertyListener( String				name,
											  PropertyChangeListener o )
	{
		if( !Arrays.asList( changeSupport.getPropertyChangeListeners( name ) ).contains( o ) )
			return false;
		
		changeSupport.removePropertyChangeListener( name, o );

		return true;
	}

	@Override
	public int hashCode()
	{
		// With no ignored keys the map's own hash is used; otherwise the entry hashes are summed
		// by hand, which is the same sum a map's hash uses, minus the ignored entries.
		Collection ignored = ignoredKeys();
		
		if( ignored.isEmpty() )
			return properties.hashCode();

		int result = 0;

		for( Object o : properties.entrySet() )
		{
			Map.Entry entry = (Map.Entry) o;
			
			if( ignored.contains( entry.getKey() ) )
				continue;
			
			result += entry.hashCode();
		}
		
		return result;
	}
	
	@Override
	public boolean equals( Object o )
	{
		return sameState( o, true );
	}
		
	public boolean sameState( Object o, boolean caredAboutClass )
	{
		if( o == null )
			return false;

		// When caredAboutClass is false, any BeanModel subclass with the same properties counts as
		// the same state.
		if( caredAboutClass && o.getClass() != this.getClass() )
			return false;

		BeanModel other = (BeanModel) o;
		
		Collection ignored = ignoredKeys();
		
		if( ignored.isEmpty() )
			return properties.equals( other.properties );

		// The union of both key sets is checked, so a key present in only one map is compared
		// against null; e.g. {a=1, b=null} and {a=1} match here.
		Collection keys = new HashSet( properties.keySet() );
		
		keys.addAll( other.properties.keySet() );
		
		keys.removeAll( ignored );
		
		for( Object k : keys )
		{
			if( !Objects.equals( properties.get( k ), 
								 other.properties.get( k ) ) )
				return false;
		}

		return true;
	}

	protected Collection ignoredKeys()
	{
		// By default nothing is ignored, so hashCode and sameState use the whole map.
		return Collections.EMPTY_SET;
	}

	protected String getTypeName()
	{
		return getClass().getSimpleName();
	}
	
	@Override
	public String toString()
	{
		StringBuilder	out = new StringBuilder();
		
		out.append( getTypeName() );
		out.append( "[" );

		boolean	first = true;
		
		for( Object o : properties.entrySet() )
		{
			Map.Entry entry = (Map.Entry) o;
			
			if( !first )
				out.append( ", " );

			String form;
			
			// Object arrays are printed element by element through a list view; primitive and
			// nested arrays use their own toString.
			if( entry.getValue() == null )
				form = "null";
			else if( entry.getValue().getClass().isArray() && 
					 !entry.getValue().getClass().getComponentType().isPrimitive() && 
					 !entry.getValue().getClass().getComponentType().isArray() )
				form = Arrays.asList( (Object[]) entry.getValue() ).toString();
			else
				form = entry.getValue().toString();

			out.append( (String) entry.getKey() + "=" + form );
			
			first = false;
		}
		
		out.append( "]" );
		
		return out.toString();
	}
}
