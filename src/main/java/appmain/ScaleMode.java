package appmain;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

/** How a decoded image is scaled; NONE keeps it as it is. */
public enum ScaleMode {
    NONE;

    /**
     * With only NONE, both methods return their argument itself, unchanged.
     */
    public Dimension scaleSize(Dimension size) {
        return size;
    }

    public BufferedImage scaleImage(BufferedImage image) {
        return image;
    }
}
