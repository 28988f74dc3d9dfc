package appmain;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public abstract class LazyImage
 extends BufferedImage
{
	/**
	 * loading lets a getRaster call made during load() reach the raster without starting the load
	 * again.
	 */
	boolean		ready, loading;
	
	protected LazyImage( int width, int height, int imageType )
	{
		super( width, height, imageType );
	}
	
	@Override
	public WritableRaster getRaster()
	{
		// Load on first access, unless a load is already in progress
		if( !ready && !loading )
			ensureLoaded();
		
		return super.getRaster();
	}
	
	/**
	 * Synchronized, so concurrent callers wait for one load; ready is set only after load()
	 * returns normally.
	 */
	public synchronized void ensureLoaded()
	{
		if( ready )
			return;
		
		loading = true;
		
		load();
		
		ready = true;
		loading = false;
	}
	
	protected abstract void load();
}
