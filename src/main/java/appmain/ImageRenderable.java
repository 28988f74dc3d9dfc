/*
 * Adapts an AWT Image to Renderable. The image is drawn at the origin at scale 1. Width and height
 * come from ImageDimensions on first use and are cached in size.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;

public class ImageRenderable implements Renderable {

    Image image;
    Dimension size;

    public ImageRenderable(Image image) {
        this.image = image;
    }

    @Override
    public void draw(Graphics2D g2) {
        g2.drawImage(getImage(), 0, 0, null);
    }

    @Override
    public int getWidth() {
        // While the lookup returns null, it is retried on every call.
        if (size == null) {
            size = ImageDimensions.getDimensions(getImage());
        }
        // A failed or aborted load has no size, and draws as an empty image.
        return size == null ? 0 : size.width;
    }

    @Override
    public int getHeight() {
        if (size == null) {
            size = ImageDimensions.getDimensions(getImage());
        }
        return size == null ? 0 : size.height;
    }

    @Override
    public float getScale() {
        return 1;
    }

    public Image getImage() {
        return image;
    }
}
