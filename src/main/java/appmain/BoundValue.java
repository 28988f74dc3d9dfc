package appmain;

/**
 * A holder for a value whose change listeners can be managed.
 */
public interface BoundValue
	extends ListenerHolder
{
}
