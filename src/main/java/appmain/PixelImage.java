/*
 * Exposes a BufferedImage's pixels as a flat int array with width, height and scale, built through
 * of. For ARGB and premultiplied ARGB images the array is the image's own buffer, so writes show
 * in the image and source keeps it. Other image types get a copied array and a null source.
 */
package appmain;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/** An image that can be rendered without reference to a graphics library. */
public class PixelImage {
    public int[] pixels;
    public int width;
    public int height;
    public float scale;
    public BufferedImage source;
    
    public static PixelImage of(BufferedImage img) {
        if (ImageUtils.hasAlpha(img)) {
            // Access the buffered image directly.
            int[] pixels = ((DataBufferInt)img.getRaster().getDataBuffer()).getData();
            return new PixelImage(img, pixels, img.getWidth(), img.getHeight(), 1.0f);
        }
        else {
            int[] pixels = new int[img.getWidth() * img.getHeight()];
            // Copies into a width*height array with a scanline stride equal to the width, so a 3x2
            // image fills 6 ints, row after row.
            img.getRGB(0, 0, img.getWidth(), img.getHeight(), pixels, 0, img.getWidth());
            return new PixelImage(null, pixels, img.getWidth(), img.getHeight(), 1.0f);
        }
    }
    
    private PixelImage(BufferedImage source, int[] pixels, int width, int height, float scale) {
        this.source = source;
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }
}
