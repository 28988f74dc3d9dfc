/*
 * Loads one image resource and its "@2x" variant on demand and hands out filtered versions of
 * them. Raw images and filtered results are held through weak references, so they may be collected
 * and rebuilt on a later call; each filtered result is cached per filter list, with separate maps
 * for 1x and 2x. Load failures are remembered, and later calls for that resolution return null at
 * once.
 */
package appmain;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImageSource
implements Serializable {
	String resourceName;
	private String hiResName;
	private String extension;
	Dimension size;
	/**
	 * Null means not yet tried, TRUE loaded, FALSE failed or not loadable; FALSE makes loadImage
	 * return null.
	 */
	private Boolean hiResLoadable;
	private Boolean loadable;

	transient WeakReference imageRef;
	transient WeakReference hiResImageRef;
	transient LruCache cache;
	transient Map filteredCache;
	transient Map filteredHiResCache;

	ImageSource(String resourceName) {
		// The name "empty" needs no file: it is 1x1 with both resolutions marked unloadable.
		if("empty".equals(resourceName)) {
			this.extension = "png";
			this.resourceName = resourceName;
			this.size = new Dimension(1, 1);
			this.loadable = Boolean.FALSE;
			this.hiResLoadable = Boolean.FALSE;
		} else {
			this.extension = ImageResource.getExtension(resourceName);
			this.resourceName = resourceName;
			this.size = ImageUtils.getImageSize(extension, resourceName);
			this.loadable = Boolean.TRUE;
		}
		this.hiResName = resourceName.substring(0, resourceName.length() - this.extension.length() - 1) + "@2x." + this.extension;	// strip off trailing dot + extension
		initCaches();
	}

	private void initCaches() {
		// Device-space copies, and filtered images keyed by filter list.
		cache = new LruCache(100, 1000 * 60 * 1, true);
		filteredCache = new HashMap();
		filteredHiResCache = new HashMap();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Transient caches are not serialized, so they are rebuilt after deserialization.
		initCaches();
	}

	/** Load the 1x or 2x image and return it with the filters applied, or null if it cannot be loaded */
	synchronized BufferedImage loadImage(boolean hiResMode, List filters) {
		if(hiResMode) {
			if((hiResLoadable != null) && (!hiResLoadable.booleanValue())) {
				return null;
			}
			BufferedImage image;
			image = (hiResImageRef == null) ? null : (BufferedImage)hiResImageRef.get();
			if(image == null) {
				try {
					image = ImageUtils.loadImage(extension, hiResName);
					hiResLoadable = Boolean.TRUE;
					hiResImageRef = new WeakReference(image);
				} catch(Throwable t) {
					hiResLoadable = Boolean.FALSE;
					return null;
				}
			}
			return getFiltered(image, filters, filteredHiResCache);
		} else {
			if((loadable != null) && (!loadable.booleanValue())) {
				return null;
			}
			BufferedImage image;
			image = (imageRef == null) ? null : (BufferedImage)imageRef.get();
			if(image == null) {
				try {
					image = ImageUtils.loadImage(extension, resourceName);
					loadable = Boolean.TRUE;
					imageRef = new WeakReference(image);
				} catch(Throwable t) {
					loadable = Boolean.FALSE;
					return null;
				}
			}
			return getFiltered(image, filters, filteredCache);
		}
	}

	private BufferedImage getFiltered(BufferedImage image, List filters, Map cache) {
		// Keyed by the filter list itself, so lists with equal contents share one filtered image.
		WeakReference ref = (WeakReference)cache.get(filters);
		BufferedImage result = (ref == null) ? null : (BufferedImage)ref.get();
		if(result == null) {
			MutableBufferedImage filtered = new MutableBufferedImage(ImageResource.applyFilters(image, filters));
			// Copies the source image's properties onto the filtered copy.
			filtered.putProperties(MutableBufferedImage.propertiesOf(image));
			result = filtered;
			cache.put(filters, new WeakReference(result));
		}
		return result;
	}
}
