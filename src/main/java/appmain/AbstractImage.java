package appmain;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Base class for {@link ScalableImage} implementations.
 * Holds the size and properties, forwards the paint overloads
 * to paintClipped and offers helpers that draw an image region
 * while taking the graphics transform into account.
 */
public abstract class AbstractImage implements ScalableImage {
	/**
	 * Shared by every copy made through copy(), which hands this map's entries to the new
	 * instance.
	 */
	protected Map properties = new HashMap();
	protected Dimension size;

	public AbstractImage(Dimension size) {
		this.size = size;
	}

	@Override
	public int getWidth() { return size.width; }

	@Override
	public int getHeight() { return size.height; }

	/** Just passes the call to {@link #paintRegion} */
	@Override
	public final void paint(Graphics graphics, int x, int y) {
		paintRegion(graphics, x, y, getWidth(), getHeight());
	}

	/** Just constructs a {@link ImageRenderContext} instance and passes the call to
	 * {@link #paintClipped}
	 */
	@Override
	public final void paintRegion(Graphics graphics, int x, int y, int width, int height) {
		// A fresh, stateless ImageRenderContext is made for each paint call.
		paintClipped(graphics, x, y, width, height, new ImageRenderContext(this));
	}

	@Override
	public void setProperty(String property, Object value) { properties.put(property, value); }

	/** You must override this method and construct a 
	 * duplicate instance of your image class if you
	 * wish to support the duplicate functionality.
	 * <p>
	 * Throws UnsupportedOperationException by default
	 */
	public ScalableImage duplicate() {
		throw new UnsupportedOperationException();
	}

	/** Draws the whole image into the given destination region. */
	protected void drawImage(Graphics graphics, Image image,
	                         int x, int y, int width, int height) {
		drawImageRegion(graphics, image, x, y, width, height,
		                0, 0, image.getWidth(null), image.getHeight(null));
	}

	/** Draws a source region of the image into the destination region.
	 * Unless the transform shears or the region is very large, the region is
	 * rendered into a cached device-space buffer which is then painted untransformed.
	 */
	protected void drawImageRegion(Graphics graphics, Image image,
	                               int dstX, int dstY, int dstWidth, int dstHeight,
	                               int srcX, int srcY, int srcWidth, int srcHeight) {
		// An empty destination or source region draws nothing and creates no Graphics.
		if((dstWidth <= 0) || (dstHeight <= 0)) return;
		if((srcWidth <= 0) || (srcHeight <= 0)) return;
		// Works on a copy so that the clip and transform changes below never reach the caller's
		// Graphics.
		Graphics2D g2 = (Graphics2D)graphics.create();
		AffineTransform transform = g2.getTransform();
		g2.clipRect(dstX, dstY, dstWidth, dstHeight);
		TransformedBounds tb = new TransformedBounds(transform, dstX, dstY, dstWidth, dstHeight);
		// A region that collapses to zero device pixels, for example under a zero scale, is
		// skipped.
		if((tb.width == 0) || (tb.height == 0)) {
			g2.dispose();
			return;
		}
		// A shearing transform cannot be drawn as an axis-aligned device buffer, so it is drawn
		// directly with interpolation.
		boolean drawDirectly =
			(transform.getShearX() != 0.) ||
			(transform.getShearY() != 0.);
		// Regions above a million device pixels are drawn directly instead of cached.
		if(tb.width * tb.height > 1000000) {
			drawDirectly = true;
		}
		if(drawDirectly) {
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
			                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(image, dstX, dstY, dstX + dstWidth, dstY + dstHeight,
			             srcX, srcY, srcX + srcWidth, srcY + srcHeight, null);
			g2.dispose();
			return;
		}
		Image effectImage;
		// The image is used untouched only when the full image maps one to one onto the device
		// bounds, so no resampling is needed.
		if((image.getWidth(null) == srcWidth) &&
		   (image.getHeight(null) == srcHeight) &&
		   (tb.width == srcWidth) &&
		   (tb.height == srcHeight) &&
		   (srcX == 0) &&
		   (srcY == 0)) {
			effectImage = image;
		} else {
			// Probe the cache for a device-space copy of the source region.
			double dx = tb.bounds.getMinX() - tb.minX;
			double dy = tb.bounds.getMinY() - tb.minY;
			// The key holds the image hash, the sub-pixel offsets, the device size and the source
			// region, so any change in scale or crop gives a different buffer.
			List key = Arrays.asList(new Number[]{
				image.hashCode(),
				dx, dy,
				tb.bounds.getWidth(),
				tb.bounds.getHeight(),
				srcX, srcY,
				srcWidth, srcHeight
			});
			LruCache lruCache = getCache();
			MutableBufferedImage translateBuffer = (MutableBufferedImage)lruCache.get(key);
			// The stored key is checked again because the hash code alone can collide for two
			// different images.
			if((translateBuffer != null) &&
			   (key.equals(translateBuffer.getProperty("SImageBase#cacheKey")))) {
				// cache hit
			} else {
				// Drops a stale entry before the fresh buffer is stored under the same key.
				lruCache.remove(key);
				int bufferType = BufferedImage.TYPE_INT_ARGB;
				if((image instanceof BufferedImage) &&
				   (((BufferedImage)image).getTransparency() == BufferedImage.OPAQUE)) {
					bufferType = BufferedImage.TYPE_INT_RGB;
				}
				translateBuffer = new MutableBufferedImage(tb.width, tb.height, bufferType);
				translateBuffer.putProperty("SImageBase#cacheKey", key);
				lruCache.put(key, translateBuffer);
				Graphics2D tg2 = translateBuffer.createGraphics();
				tg2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				                     RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				// Maps the unit square onto the device rectangle, so drawing into 0,0,1,1 below
				// fills the buffer at device scale.
				tg2.setTransform(TransformUtil.between(new Rectangle(0, 0, 1, 1),
				                                       new Rectangle2D.Double(dx, dy,
				                                                              tb.bounds.getWidth(),
				                                                              tb.bounds.getHeight())));
				tg2.drawImage(image,
				              0, 0, 1, 1,
				              srcX, srcY,
				              srcX + srcWidth, srcY + srcHeight, null);
				tg2.dispose();
			}
			effectImage = translateBuffer;
		}
		// The buffer is already in device space, so it is painted with an identity transform at
		// the floored device corner.
		g2.setTransform(new AffineTransform());
		paintImage(g2, effectImage,
		           tb.minX, tb.minY,
		           ScalableImage.getTransformScale(((Graphics2D)graphics).getTransform()));
		g2.dispose();
	}

	/** Paints the prepared image at the given device position; subclasses may override. */
	protected void paintImage(Graphics2D g2, Image image, int x, int y, float translateFactor) {
		g2.drawImage(image, x, y, null);
	}

	protected LruCache getCache() {
		// Creates the cache lazily; the lock keeps two threads from each making one.
		synchronized(this) {
			if(cache == null) {
				// Holds up to 100 entries, with a time limit of 1000 * 60 * 1 = 60000 ms.
				cache = new LruCache(100, 1000 * 60 * 1, true);
			}
			return cache;
		}
	}

	protected void clearCache() {
		getCache().clear();
	}

	@Override
	public Object clone() {
		// Falls through to duplicate(), so clone throws UnsupportedOperationException unless a
		// subclass overrides it.
		return duplicate();
	}

	private LruCache cache;
}
