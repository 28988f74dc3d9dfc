/*
 * Timer task that copies the live caches out of LruCache.registry, dropping references whose cache
 * was collected, and then asks each one to evict expired entries.
 */
package appmain;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

class CacheSweeper
 extends TimerTask
{
	@Override
	public void run()
	{
		List	active;
		
		synchronized( LruCache.registry )
		{
			active = new java.util.ArrayList( LruCache.registry.size() );
			
			for( Iterator i = LruCache.registry.iterator(); i.hasNext(); )
			{
				LruCache	cache = (LruCache) ((WeakReference) i.next()).get();

				if( cache == null )
					i.remove();
				else
					active.add( cache );
			}
		}

		// Eviction runs after the registry lock is released, so no cache lock is taken while that
		// lock is held.
		long	now = System.currentTimeMillis();

		for( Iterator i = active.iterator(); i.hasNext(); )
		{
			LruCache	cache = (LruCache) i.next();

			cache.evictExpired( now );
		}
	}
};
