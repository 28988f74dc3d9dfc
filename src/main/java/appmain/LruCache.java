/*
 * Keeps up to entryLimit values, dropping the least recently used when full and any entry unused
 * for longer than expiryMillis. entries maps each key to a CacheKey holding the value, and
 * lruOrder maps those CacheKeys back to keys, oldest first; each operation updates both.
 * evictExpired runs after every public call and once a second from a shared daemon timer. With
 * softValues, a value whose soft reference was cleared reads as missing.
 */
package appmain;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

/**
 * Cache of values whose retention expires upon lack of use or exceeding the maximum
 * allowed count or age, whichever is smaller.
 */
public class LruCache
{
	/**
	 * A second list of weak references; each construction prunes the collected ones.
	 */
	private static final List instances = new java.util.ArrayList();
	
	/**
	 * Weak references, so registration does not keep a cache alive; CacheSweeper prunes the
	 * cleared ones.
	 */
	static List		registry = new java.util.ArrayList();
 
	static int		threadCount = 0;
	
	static
	{
		// Daemon timer, so it does not keep the JVM running; it first runs after one second, then
		// every second.
		new Timer( "CacheLUT-" + threadCount++, true ).scheduleAtFixedRate( new CacheSweeper(), 1000, 1000 );
	}
	
	final HashMap	entries = new HashMap();

	final TreeMap<CacheKey,Object>	lruOrder = new TreeMap();

	final int		entryLimit;
	final int		expiryMillis;
	final boolean	softValues;
	
	long			lastSweep = System.currentTimeMillis();

	public LruCache( int entryLimit, int expiryMillis )
	{
		this( entryLimit, expiryMillis, false );
	}
	
	public LruCache( int entryLimit, int expiryMillis, boolean softValues )
	{
		if( entryLimit <= 0 )
			throw new IllegalArgumentException( "entryLimit (" + entryLimit + ") must be positive" );
		
		if( expiryMillis <= 0 )
			throw new IllegalArgumentException( "millisLimit (" + expiryMillis + ") must be positive" );

		this.entryLimit = entryLimit;
		this.expiryMillis = expiryMillis;
		this.softValues = softValues;

		synchronized( registry )
		{
			registry.add( new WeakReference( this ) );
		}
		
		synchronized( instances )
		{
			instances.removeIf( ref -> ((WeakReference) ref).get() == null );
			instances.add( new WeakReference( this ) );
		}
	}
	
	/**
	 * Eviction runs after the lookup, so an entry just read already has a fresh timestamp and
	 * survives it.
	 */
	public synchronized Object get( Object key )
	{
		try
		{
			return fetch( key );
		}
		finally
		{
			evictExpired( System.currentTimeMillis() );
		}
	}
	
	
	private Object fetch( Object key )
	{
		// Removing and re-adding with a new CacheKey moves the entry to the newest end of
		// lruOrder; if its soft value was collected, it is left out and null is returned.
		CacheKey	entry = (CacheKey) entries.remove( key );
		
		if( entry == null )
			return null;
		
		Object	result = unwrap( entry.value );
		
		lruOrder.remove( entry );

		// Re-insert with a fresh timestamp so the entry counts as recently used
		if( result != null )
		{
			CacheKey	newEntry = new CacheKey( entry.value );
			
			entries.put( key, newEntry );
			lruOrder.put( newEntry, key );
		}
			
		return result;
	}
	
	public synchronized Object remove( Object key )
	{
		try
		{
			CacheKey	entry = (CacheKey) entries.remove( key );
			
			if( entry == null )
				return null;
			
			lruOrder.remove( entry );
			
			return unwrap( entry.value );
		}
		finally
		{
			evictExpired( System.currentTimeMillis() );
		}
	}
	
	
	public synchronized Object put( Object key, Object value )
	{
		try
		{
			CacheKey existingKey = (CacheKey) entries.remove( key );
			
			if( existingKey != null )
				lruOrder.remove( existingKey );
			
			CacheKey newKey = new CacheKey( wrap( value ) );
			
			entries.put( key, newKey );
			lruOrder.put( newKey, key );
			
			// Trims from the oldest end; e.g. with entryLimit 2, putting a, b, c drops a.
			while( entries.size() > entryLimit )
			{
				Map.Entry<CacheKey,Object>	first = lruOrder.pollFirstEntry();
				
				Object removeKey = first.getValue();
				
				entries.remove( removeKey );
			}
			
			return existingKey == null ? null : unwrap( existingKey.value );
		}
		finally
		{
			evictExpired( System.currentTimeMillis() );
		}
	}
	
	public synchronized void clear()
	{
		entries.clear();
		lruOrder.clear();
	}
	
	synchronized void evictExpired( long now )
	{
		if( expiryMillis == -1 )
			return;

		// Sweeps at most once per expiryMillis; with 1000, an entry can live almost 2000 ms before
		// it is removed.
		if( now - lastSweep < expiryMillis )
			return;
		
		lastSweep = now;
		
		while( !lruOrder.isEmpty() )
		{
			Map.Entry<CacheKey,Object>	first = lruOrder.firstEntry();

			// Keys are ordered by timestamp, so the first fresh entry ends the scan; e.g. expiry
			// 1000 at now 5000 removes a timestamp of 3900 but keeps 4000.
			if( now - first.getKey().timestamp <= expiryMillis )
				break;
			
			lruOrder.remove( first.getKey() );
			entries.remove( first.getValue() );
		}
	}
	
	private Object unwrap( Object value )
	{
		return softValues ? ((SoftReference)value).get() : value;
	}
	
	private Object wrap( Object value )
	{
		return softValues ? new SoftReference( value ) : value;
	}
	
}
