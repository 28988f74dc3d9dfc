/*
 * An image with a size that draws nothing, so it only takes up space.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Graphics;

class SpacerPainter extends AbstractImage {
    SpacerPainter(final SizeCache sizer, final Dimension size) {
        super(size);
    }

    @Override
    public void paintClipped(Graphics g, int clipX, int clipY, int clipWidth, int clipHeight, PaintHints hints) {
        // Paint nothing!
    }
}
