/*
 * A paragraph view capped at a fixed width. Layout always uses Short.MAX_VALUE as the width, so
 * lines never wrap. The horizontal minimum, preferred and maximum spans are limited to maxWidth.
 * Painting goes through TruncatingGraphics, which shortens drawn strings wider than maxWidth and
 * appends "...".
 */
package appmain;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.ParagraphView;

/**
 * Paragraph view that will truncate the content.
 */
class MaxWidthParagraphView extends ParagraphView {
    float maxWidth;

    public MaxWidthParagraphView(final Element elem, final float maxWidth) {
        super(elem);
        this.maxWidth = maxWidth;
    }

    @Override
    public void layout(final int width, final int height) {
        // The offered width is ignored so each line stays unbroken; overly long text is cut at
        // paint time instead.
        super.layout(Short.MAX_VALUE, height);
    }

    @Override
    public float getMinimumSpan(final int axis) {
        if (axis == View.X_AXIS) {
            // For example, maxWidth 100 and a natural width of 240 give 100; a narrower paragraph
            // keeps its own width.
            return Math.min(maxWidth, super.getMinimumSpan(axis));
        }
        return super.getMinimumSpan(axis);
    }

    @Override
    public float getPreferredSpan(final int axis) {
        if (axis == View.X_AXIS) {
            return Math.min(maxWidth, super.getPreferredSpan(axis));
        }
        return super.getPreferredSpan(axis);
    }

    @Override
    public float getMaximumSpan(final int axis) {
        if (axis == View.X_AXIS) {
            return Math.min(maxWidth, super.getMaximumSpan(axis));
        }
        return super.getMaximumSpan(axis);
    }

    @Override
    public void paint(final Graphics g, final Shape a) {
        // The cast requires that the Graphics passed in is a Graphics2D.
        super.paint(new TruncatingGraphics(this, (Graphics2D) g), a);
    }

}
