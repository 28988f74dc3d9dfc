/*
 * Returns an image's size, waiting through a DimensionObserver when either side is still -1. It
 * returns null if loading reports an error or abort, and wraps the 30-second timeout in a
 * RuntimeException.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Image;
import java.util.concurrent.TimeoutException;

public class ImageDimensions {
    public static Dimension getDimensions(Image image) {
        var dim = new Dimension(image.getWidth(null), image.getHeight(null));
        // Both sides are read again after the wait, because either one may have been unknown.
        if (dim.width == -1 || dim.height == -1) {
            try {
                if (new DimensionObserver(image).awaitDimensions()) {
                    dim.width = image.getWidth(null);
                    dim.height = image.getHeight(null);
                } else {
                    dim = null;
                }
            } catch (TimeoutException e) {
                throw new RuntimeException("A timeout occurred fetching the dimensions of " + image, e);
            }
        }

        return dim;
    }
}
