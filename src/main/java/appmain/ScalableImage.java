package appmain;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.geom.AffineTransform;

/**
 * A sized, paintable item with properties, and helpers for the screen scale.
 */
public interface ScalableImage
{
	/**
	 * Takes the largest scale over all screens, never below 1.
	 */
	public static float getScreenScale()
	{
		GraphicsEnvironment	ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Starting at 1 keeps the result at 1 or more, even with no screens or with screens
		// reporting below 1.
		float			max = 1f;
		
		// In a headless environment getScreenDevices throws HeadlessException.
		for( GraphicsDevice gd : ge.getScreenDevices() )
			max = Math.max( max, getDeviceScale( gd ) );
			
		return max;
	}
	
	public static float getDeviceScale( GraphicsDevice gd )
	{
		return getConfigurationScale( gd.getDefaultConfiguration() );
	}
	
	private static float getConfigurationScale( GraphicsConfiguration gc )
	{
		return getTransformScale( gc.getDefaultTransform() );
	}

	/**
	 * Mixed scales give their geometric mean: 2 by 1 gives about 1.41. A mirrored axis makes the
	 * determinant negative, and the result NaN.
	 */
	public static float getTransformScale( AffineTransform at )
	{
		// The square root of the determinant gives a uniform scale; for example a 2x transform has
		// determinant 4 and gives 2.
		return (float) Math.sqrt( at.getDeterminant() );
	}

	/**
	 * Get the width of the configured image.
	 * 
	 * @return	the configured image's width
	 */
	public int getWidth();
	
	/**
	 * Get the height of the configured image.
	 * 
	 * @return	the configured image's height
	 */
	public int getHeight();
	
	/**
	 * Fixed object property key for the source a thing came from.
	 */
	public static final String	sourceKey = ScalableImage.class.getName() + "#source";
	
	/**
	 * Draw the image for this configuration.
	 * 
	 * @param g			the <code>Graphics</code> context in which to paint
	 * @param x			the x coordinate of the upper left corner
	 * @param y			the y coordinate of the upper left corner
	 */
	public default void paint( Graphics g, int x, int y )
	{
		// Paints at the image's natural size.
		paintRegion( g, x, y, getWidth(), getHeight() );
	}
	
	/**
	 * Draw the image for this configuration within the given rectangle.
	 * 
	 * @param g			the <code>Graphics</code> context in which to paint
	 * @param x			the x coordinate of the upper left corner
	 * @param y			the y coordinate of the upper left corner
	 * @param width		the width of the rectangle into which to draw the image
	 * @param height	the height of the rectangle into which to draw the image
	 */
	public default void paintRegion( Graphics g, int x, int y, int width, int height )
	{
		// Passes null hints, so implementations must accept null.
		paintClipped( g, x, y, width, height, null );
	}

	
	public void paintClipped( Graphics g, int x, int y, int width, int height, PaintHints hints );
	
	
	/**
	 * Stores a named property, such as one under sourceKey.
	 */
	public void setProperty( String name, Object value );
}
