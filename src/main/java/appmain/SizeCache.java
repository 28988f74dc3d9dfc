/*
 * Resolves names of the form "WIDTHxHEIGHT" to SpacerPainter images of that size, caching each by
 * name in an LruCache.
 */
package appmain;

import java.awt.Dimension;

class SizeCache implements ResourceResolver {
    private final LruCache cache;

    SizeCache() {
        cache = new LruCache(100, 10000);
    }

    /**
     * "16x8" gives 16 by 8. A name without "x" throws ArrayIndexOutOfBoundsException, and a
     * non-integer part throws NumberFormatException.
     */
    public Dimension parseSize(final String specifier) {
        String[] dims = specifier.split("x");
        int width = Integer.parseInt(dims[0]);
        int height = Integer.parseInt(dims[1]);
        return new Dimension(width, height);
    }

    @Override
    public ScalableImage resolve(String fileName) {
        ScalableImage ret = (ScalableImage)cache.get(fileName);
        if (null == ret) {
            ret = new SpacerPainter(this, parseSize(fileName));
            cache.put(fileName, ret);
        }
        return ret;
    }
}
