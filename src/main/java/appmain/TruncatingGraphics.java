/*
 * A Graphics wrapper that shortens each drawString to the owner's maxWidth by appending "..." and
 * hands everything else to the delegate. copy and create wrap a copy of the delegate, so derived
 * graphics keep truncating.
 */
package appmain;

import java.awt.Graphics;
import java.awt.Graphics2D;

class TruncatingGraphics extends DelegatingGraphics {
    final MaxWidthParagraphView owner;

    public TruncatingGraphics(MaxWidthParagraphView owner, Graphics2D g) {
        super(g);
        this.owner = owner;

    }

    public TruncatingGraphics copy() {
        return new TruncatingGraphics(owner, (Graphics2D) delegate.create());
    }

    @Override
    public void drawString(String str, float x, float y) {
        int w = getFontMetrics().stringWidth(str);
        if (w > owner.maxWidth) {
            // Drops one character at a time and measures with "..." added, until the text fits or
            // is empty.
            while (w > owner.maxWidth && str.length() > 0) {
                str = str.substring(0, str.length() - 1);
                w = getFontMetrics().stringWidth(str + "...");
            } // while
            str = str + "...";
        } // if
        super.drawString(str, x, y);
    } // drawString

    @Override
    public Graphics create() {
        return copy();
    } // create
} // TruncatingGraphics
