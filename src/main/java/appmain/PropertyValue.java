package appmain;

/**
 * A value with an associated name for state change listening.
 */
public class PropertyValue
	extends NamedValue
	implements BoundValue
{
	/**
	 * Initialize the property value from a property name and an
	 * initial value.
	 * 
	 * @param name		property name
	 * @param value		the initial value
	 */
	public PropertyValue( String name, Object value )
	{
		super( name, value );
	}

	/**
	 * Change the stored value, firing a change event if it is different.
	 * 
	 * @param value		the new value
	 * 
	 * @return	<code>true</code> if the value changed
	 */
	@Override
	public boolean setValue( Object value )
	{
		// Widens the protected base method to public; the change event comes from NamedValue.
		return super.setValue( value );
	}
}
