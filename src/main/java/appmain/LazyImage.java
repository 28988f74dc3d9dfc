package appmain;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public abstract class LazyImage
 extends BufferedImage
{
	/**
	 * loading lets a getRaster call made by load() itself reach the raster without starting the
	 * load again.
	 */
	volatile boolean		ready, loading;
	
	protected LazyImage( int width, int height, int imageType )
	{
		super( width, height, imageType );
	}
	
	@Override
	public WritableRaster getRaster()
	{
		// Load on first access; another thread waits in ensureLoaded for a load in progress
		if( !ready )
			ensureLoaded();
		
		return super.getRaster();
	}
	
	/**
	 * Synchronized, so concurrent callers wait for one load; ready is set only after load()
	 * returns normally.
	 */
	public synchronized void ensureLoaded()
	{
		if( ready || loading )
			return;
		
		loading = true;
		
		try
		{
			load();
			
			ready = true;
		}
		finally
		{
			loading = false;
		}
	}
	
	protected abstract void load();
}
