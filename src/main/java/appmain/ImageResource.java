/*
 * Draws a named image resource as a ScalableImage, choosing between the 1x image and its "@2x"
 * variant by the scale of the graphics transform. Instances with the same resource name share one
 * ImageSource through the static sourceCache, which loads images, applies the filter list and
 * keeps the filtered results. Margins add empty space around the drawn image and crop margins cut
 * pixels from its edges; both change the reported size and the source region passed to
 * drawImageRegion. Adding a filter drops the cached images, so the next paint asks the source
 * again.
 */
package appmain;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** A {@link ScalableImage} backed by a named image resource, with an
 * optional "@2x" variant used when the transform scales above 1x.
 * <p>
 * Supports pixel filters, margin and cropMargin.
 */

public final class ImageResource
	extends AbstractImage {
	/**
	 * Maps resource name to its shared ImageSource; entries are only added, never removed.
	 */
	static Map sourceCache = new HashMap();
	/**
	 * The name "empty" is special-cased by ImageSource: it is 1x1 and never loads, so painting it
	 * draws nothing.
	 */
	public static final ImageResource EMPTY = new ImageResource("empty");

	/**
	 * Runs every filter, in list order, over each row of pixels and returns the filtered image; a
	 * null or empty list returns the input unchanged.
	 */
	public static BufferedImage applyFilters(BufferedImage image, List filters) {
		// Apply the filters if they exist, otherwise return as is.
		if(filters == null) return image;
		if(filters.isEmpty()) return image;
		BufferedImage filterImage;
		if(image.getType() == BufferedImage.TYPE_INT_ARGB_PRE) {
			// Premultiplied images are redrawn into a plain ARGB buffer.
			filterImage = new BufferedImage(image.getWidth(),
			                                image.getHeight(),
			                                BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = filterImage.createGraphics();
			g2.drawImage(image, 0, 0, null);
			g2.dispose();
		} else {
			filterImage = ImageUtils.toCompatibleImage(image);
		}
		// One row at a time: the buffer holds a full row and each filter is called with offset 0
		// and the row width.
		int pixelBuffer[] = new int[filterImage.getWidth()];
		for(int row = 0; row < filterImage.getHeight(); row++) {
			int type = filterImage.getType();
			switch(type) {
				case BufferedImage.TYPE_INT_RGB:
				case BufferedImage.TYPE_INT_ARGB:
					// For int RGB and ARGB rasters the data elements already are packed pixels in
					// ARGB layout, so they are read and written directly.
					filterImage.getRaster().getDataElements(0, row, pixelBuffer.length, 1, pixelBuffer);
					for(Iterator i = filters.iterator(); i.hasNext(); ) {
						PixelFilter filter = (PixelFilter)i.next();
						filter.filterPixels(pixelBuffer, 0, pixelBuffer.length);
					}
					filterImage.getRaster().setDataElements(0, row, pixelBuffer.length, 1, pixelBuffer);
					break;
				case BufferedImage.TYPE_INT_BGR:
					// Swap red and blue so the filters see ARGB order, then swap back.
					filterImage.getRaster().getDataElements(0, row, pixelBuffer.length, 1, pixelBuffer);
					// Example: a BGR pixel 0x00112233 (blue 11, green 22, red 33) becomes
					// 0x00332211, which reads as red 33, green 22, blue 11 in ARGB; the second
					// pass undoes it.
					for(int col = 0; col < pixelBuffer.length; col++) {
						int pixel = pixelBuffer[col];
						int red = pixel & (0xff << 0);	// red unshifted
						int blue = (pixel >> 16) & 0xff; // blue shifted
						pixel = (pixel & ~0x00ff00ff) | (blue << 0) | (red << 16);
						pixelBuffer[col] = pixel;
					}
					for(Iterator i = filters.iterator(); i.hasNext(); ) {
						PixelFilter filter = (PixelFilter)i.next();
						filter.filterPixels(pixelBuffer, 0, pixelBuffer.length);
					}
					for(int col = 0; col < pixelBuffer.length; col++) {
						int pixel = pixelBuffer[col];
						int red = pixel & (0xff << 0);	// red unshifted
						int blue = (pixel >> 16) & 0xff; // blue shifted
						pixel = (pixel & ~0x00ff00ff) | (blue << 0) | (red << 16);
						pixelBuffer[col] = pixel;
					}
					filterImage.getRaster().setDataElements(0, row, pixelBuffer.length, 1, pixelBuffer);
					break;
				default:
					// Other types go through getRGB and setRGB, which convert each pixel to and
					// from default ARGB.
					for(int col = 0; col < pixelBuffer.length; col++) {
						pixelBuffer[col] = filterImage.getRGB(col, row);
					}
					for(Iterator i = filters.iterator(); i.hasNext(); ) {
						PixelFilter filter = (PixelFilter)i.next();
						filter.filterPixels(pixelBuffer, 0, pixelBuffer.length);
					}
					for(int col = 0; col < pixelBuffer.length; col++) {
						filterImage.setRGB(col, row, pixelBuffer[col]);
					}
					break;
			}
		}
		return filterImage;
	}

	private static ImageSource loadSource(String resourceName) {
		ImageSource result = (ImageSource)sourceCache.get(resourceName);
		if(result == null) {
			result = new ImageSource(resourceName);
			sourceCache.put(resourceName, result);
		}
		return result;
	}

	private ImageSource source;	// shared source that loads and caches the image
	private Insets margin;		// extra space around the image
	private Insets cropMargin;	// pixels cut from the image edges
	private List filters = new ArrayList();
	private transient BufferedImage cachedImage;
	private transient BufferedImage cachedImage2x;

	/** Convenience utility to get file extension */
	public static String getExtension(String filename) {
		// Example: "icons/save.png" gives "png" and "a.b.gif" gives "gif"; a name with no dot
		// throws.
		int dotPos = filename.lastIndexOf('.');
		if(dotPos == -1) {
			throw new RuntimeException("No file extension identified for \"" + filename + "\".  Perhaps no replacement was given for a \".use\" image?");
		}
		return filename.substring(dotPos + 1);
	}

	public ImageResource(String resourceName) {
		this(resourceName, false, null, null);
	}

	public ImageResource(String resourceName,
	                     boolean dimmed,
	                     Insets margin,
	                     Insets cropMargin) {
		// Resolves the name through sourceCache, so all resources of one name share loaded images
		// and caches.
		this(loadSource(resourceName), dimmed, margin, cropMargin);
	}

	private ImageResource(ImageSource source,
	                      boolean dimmed,
	                      Insets margin,
	                      Insets cropMargin) {
		super(source.size);
		this.source = source;
		setProperty(ScalableImage.sourceKey, this.source.resourceName);
		if(margin == null) margin = new Insets(0, 0, 0, 0);
		if(cropMargin == null) cropMargin = new Insets(0, 0, 0, 0);
		// Null insets become zero, and both are copied so later changes to the caller's Insets
		// objects do not reach this image.
		this.margin = new Insets(margin.top, margin.left, margin.bottom, margin.right);
		this.cropMargin = new Insets(cropMargin.top, cropMargin.left,
		                             cropMargin.bottom, cropMargin.right);
		if(dimmed) {
			// Dimming scales each pixel's alpha to 40 percent, ahead of any filters added later.
			addFilter(new OpacityFilter(.40f));
		}
	}

	/** Adds a pixel filter and drops the cached images. */
	public synchronized void addFilter(PixelFilter filter) {
		filters.add(filter);
		// Both cached images were filtered with the old list, so they are discarded and rebuilt on
		// next use.
		cachedImage = cachedImage2x = null;
	}

	/** Width including the margin and excluding the crop margin. */
	@Override
	public int getWidth() {
		// Example: width 32, margin 2 and 2, crop margin 1 and 1 gives 32 + 4 - 2 = 34.
		int effectiveMargin = (margin.left + margin.right) -
		                      (cropMargin.left + cropMargin.right);
		return size.width + effectiveMargin;
	}

	/** Height including the margin and excluding the crop margin. */
	@Override
	public int getHeight() {
		int effectiveMargin = (margin.top + margin.bottom) -
		                      (cropMargin.top + cropMargin.bottom);
		return size.height + effectiveMargin;
	}

	/** Paints the 1x or 2x image inside the margin, cropping the source if needed */
	@Override
	public void paintClipped(Graphics graphics, int x, int y, int width, int height, PaintHints hints) {
		BufferedImage image = null;
		// Moves the destination inside the margin, leaving the margin area unpainted.
		x += margin.left;
		y += margin.top;
		width -= margin.left + margin.right;
		height -= margin.top + margin.bottom;
		float translateFactor = ScalableImage.getTransformScale(((Graphics2D)graphics).getTransform());
		// Above 1x the 2x image is tried first; if it cannot be loaded, image stays null and the
		// 1x image is used with factor 1.
		if(translateFactor > 1f) {
			image = getImage2x(false);
			translateFactor = 2f;
		}
		if(image == null) {
			image = getImage(false);
			translateFactor = 1f;
		}
		if(image != null) {
			// Crop margins are in 1x units, so they are scaled by the factor and rounded. Example:
			// a 64-pixel-wide 2x image with crop 1 and 1 gives srcX 2 and srcWidth 60.
			drawImageRegion(graphics, image,
			                x, y, width, height,
			                (int)(cropMargin.left * translateFactor + .5),
			                (int)(cropMargin.top * translateFactor + .5),
			                (int)(image.getWidth() - (cropMargin.left * translateFactor) - (cropMargin.right * translateFactor) + .5),
			                (int)(image.getHeight() - (cropMargin.bottom * translateFactor) - (cropMargin.top * translateFactor) + .5));
		}
	}

	/** Returns the filtered 1x image; with cropped set, the crop margin is cut off.
	 * This will not generate the 2x image.
	 */
	public synchronized BufferedImage getImage(boolean cropped) {
		if(cachedImage == null) {
			cachedImage = source.loadImage(false, filters);
		}
		if(cropped) {
			// getSubimage shares the cached image's pixels rather than copying them.
			return cachedImage.getSubimage(cropMargin.left, cropMargin.top,
			                               cachedImage.getWidth() - cropMargin.left - cropMargin.right,
			                               cachedImage.getHeight() - cropMargin.bottom - cropMargin.top);
		} else {
			return cachedImage;
		}
	}

	protected synchronized BufferedImage getImage2x(boolean cropped) {
		if(cachedImage2x == null) {
			cachedImage2x = source.loadImage(true, filters);
		}
		if(cropped) {
			// Crop margins are doubled to match the 2x pixel grid.
			return cachedImage2x.getSubimage(cropMargin.left * 2, cropMargin.top * 2,
			                                 cachedImage2x.getWidth() - (cropMargin.left * 2) - (cropMargin.right * 2),
			                                 cachedImage2x.getHeight() - (cropMargin.bottom * 2) - (cropMargin.top * 2));
		} else {
			return cachedImage2x;
		}
	}

	/** Make a new instance of ImageResource sharing the same
	 * source, margins, properties and filters.
	 */
	public ImageResource copy() {
		// Passes dimmed as false because addAll below copies the original's filters, which already
		// contain its OpacityFilter when it was dimmed.
		ImageResource result = new ImageResource(this.source, false, margin, cropMargin);
		result.properties.putAll(this.properties);
		result.filters.addAll(this.filters);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("SImageResource[ ");
		result.append("resourceName=\"" + source.resourceName + "\" ");
		result.append("width=" + this.getWidth() + " ");
		result.append("height=" + this.getHeight());
		if(margin.left != 0 || margin.right != 0 || margin.top != 0 || margin.bottom != 0) {
			result.append(" margin=" + margin);
		}
		if(cropMargin.left != 0 || cropMargin.right != 0 || cropMargin.top != 0 || cropMargin.bottom != 0) {
			result.append(" cropMargin=" + cropMargin);
		}
		result.append(" properties=" + properties + "]");
		return result.toString();
	}

	@Override
	protected LruCache getCache() {
		// Device-space buffers from drawImageRegion live in the shared source's cache; their keys
		// include the drawn image's hash code alongside the region geometry.
		return source.cache;
	}

	@Override
	public ScalableImage duplicate() {
		return this.copy();
	}

	@Override
	public Object clone() {
		// Cloning returns the same kind of copy as duplicate.
		return this.copy();
	}
}
