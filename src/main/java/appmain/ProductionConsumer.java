/*
 * ImageConsumer that ListenableImage registers on its source's producer; it ignores pixel data and
 * uses only the completion status, to refresh the owner or detach itself.
 */
package appmain;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

class ProductionConsumer
	implements ImageConsumer
{
	final ListenableImage	owner;

	ProductionConsumer( ListenableImage owner )
	{
		this.owner = owner;
	}

	@Override
	public void setDimensions( int width, int height )
	{
	}

	@Override
	public void setProperties( Hashtable props )
	{
	}

	@Override
	public void setColorModel( ColorModel model )
	{
	}

	@Override
	public void setHints( int hintflags )
	{
	}

	@Override
	public void setPixels( int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize )
	{
	}

	@Override
	public void setPixels( int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize )
	{
	}

	@Override
	public void imageComplete( int status )
	{
		// A finished frame redraws the owner; on error or abort it removes itself so no more
		// events arrive; other statuses, such as a finished static image, do nothing.
		if( status == ImageConsumer.SINGLEFRAMEDONE )
			owner.refresh();
		else if( status == ImageConsumer.IMAGEERROR || status == ImageConsumer.IMAGEABORTED )
			owner.source.getSource().removeConsumer( this );
	}
};
