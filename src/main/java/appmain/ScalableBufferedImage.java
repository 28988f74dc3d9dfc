/*
 * Wraps a pixel image that is shown at a logical size equal to its pixel size divided by scale, so
 * a 2x image appears at half its pixel dimensions. createGraphics scales drawing to match, and
 * getBufferedImage loads a LazyImage before returning it.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class ScalableBufferedImage 
	extends AbstractImage
	implements Renderable
{
	BufferedImage	image;
	
	float			scale;
	
	public ScalableBufferedImage( Image image, float scale )
	{
		super( new Dimension() );

		this.scale = scale;
		this.image = ImageLoader.toBufferedImage( image );
		
		// Rounds to the nearest value: 201 pixels at scale 2 gives 100.5 + 0.5, so 101.
		size.width = (int) (this.image.getWidth() / scale + 0.5);
		size.height = (int) (this.image.getHeight() / scale + 0.5);
	}
	
	public synchronized BufferedImage getBufferedImage()
	{
		if( image instanceof LazyImage )
			((LazyImage) image).ensureLoaded();
		
		return image;
	}
	
	@Override
	public void draw( Graphics2D g )
	{
		paint( g, 0, 0 );
	}

	@Override
	public float getScale()
	{
		return scale;
	}

	public synchronized Graphics2D createGraphics()
	{
		clearCache();
		
		Graphics2D	gInt = image.createGraphics();

		// Callers then draw in logical units, with each unit covering scale pixels.
		gInt.scale( scale, scale );
		
		return gInt;
	}

	@Override
	public void paintClipped( Graphics g, int x, int y, int width, int height, PaintHints hints )
	{
		drawImage( g, getBufferedImage(), x, y, width, height );
	}
	
	public ScalableBufferedImage copy()
	{
		MutableBufferedImage	other = ImageUtils.toCompatibleImage( getBufferedImage() );
		
		ScalableBufferedImage	image = new ScalableBufferedImage( other, getScale() );
		
		// The copy gets the same pixels and scale as this image, plus its properties.
		image.properties.putAll( properties );
		
		return image;
	}

	@Override
	public String toString()
	{
		return "SBufferedImage[ " + this.size.width + "x" + this.size.height + " at " + this.scale + "x resolution, properties=" + properties + "]";
	}

	
	@Override
	public ScalableImage duplicate()
	{
		return copy();
	}
	
	@Override
	public Object clone() 
	{
		return copy();
	}
}
