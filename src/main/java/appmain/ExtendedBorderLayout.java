/*
 * Lays out a container in the five border regions: `preferredLayoutSize` sums each region's size,
 * and `layoutContainer` places the regions inside the current bounds. North and south are placed
 * first across the full inner width. East and west then share the band left between them, and
 * center receives whatever remains. Both methods hold the AWT tree lock, so the set of components
 * and their sizes stay fixed during one pass. The gaps come from the inherited `BorderLayout`
 * settings and are counted only next to regions that hold a component.
 */
package appmain;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * BorderLayout whose preferred size never goes below the components' minimum sizes and which
 * falls back to minimum sizes for the edge components when the preferred ones don't fit.
 */
class ExtendedBorderLayout extends BorderLayout {
    /**
     * The gaps are stored by `BorderLayout` and read back through `getHgap()` and `getVgap()` in
     * both layout methods.
     */
    ExtendedBorderLayout(final int hgap, final int vgap) {
        super(hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(final Container target) {
        // The standard AWT tree lock keeps components from being added or removed while the sizes
        // are summed.
        synchronized (target.getTreeLock()) {
            final Dimension dim = new Dimension(0, 0);

            Component c = null;
            // East and west each add their width plus one horizontal gap, and the height becomes
            // the tallest so far. For example, east 50x30, west 40x20, center 100x80 and hgap 5
            // give width 50+5+40+5+100=200 and height 80.
            if ((c = getLayoutComponent(target, BorderLayout.EAST)) != null) {
                final Dimension d = getPreferredSizeBounded(c);
                dim.width += d.width + getHgap();
                dim.height = Math.max(d.height, dim.height);
            }

            if ((c = getLayoutComponent(target, BorderLayout.WEST)) != null) {
                final Dimension d = getPreferredSizeBounded(c);
                dim.width += d.width + getHgap();
                dim.height = Math.max(d.height, dim.height);
            }

            if ((c = getLayoutComponent(target, BorderLayout.CENTER)) != null) {
                final Dimension d = getPreferredSizeBounded(c);
                dim.width += d.width;
                dim.height = Math.max(d.height, dim.height);
            }

            // North and south add their height plus one vertical gap, and the width becomes the
            // widest so far. Continuing the example, north 250x10 with vgap 3 makes the size 250 x
            // 93.
            if ((c = getLayoutComponent(target, BorderLayout.NORTH)) != null) {
                final Dimension d = getPreferredSizeBounded(c);
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + getVgap();
            }

            if ((c = getLayoutComponent(target, BorderLayout.SOUTH)) != null) {
                final Dimension d = getPreferredSizeBounded(c);
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + getVgap();
            }

            // Insets are added once, after all regions are summed.
            final Insets insets = target.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;

            return dim;
        }
    }

    /**
     * Raises each axis of the preferred size to at least the minimum size. For example, preferred
     * 10x40 and minimum 30x20 give 30x40.
     */
    private Dimension getPreferredSizeBounded(final Component c) {
        final Dimension ps = c.getPreferredSize();
        final Dimension ms = c.getMinimumSize();
        ps.width = Math.max(ps.width, ms.width);
        ps.height = Math.max(ps.height, ms.height);
        return ps;
    }

    /**
     * North and south get preferred heights if both fit the height inside the insets, else minimum
     * heights capped to the remaining space; east and west are sized the same way by width. Center
     * takes what is left, never negative.
     */
    @Override
    public void layoutContainer(final Container target) {
        synchronized (target.getTreeLock()) {
            final Insets insets = target.getInsets();
            int top = insets.top;
            int bottom = target.getHeight() - insets.bottom;
            int left = insets.left;
            int right = target.getWidth() - insets.right;

            // When the insets are taller than the container itself, they are ignored and the full
            // height is used. For example, height 10 with top and bottom insets of 8 gives
            // bottom=2 < top=8, so the band becomes 0..10.
            if (bottom < top) {
                top = 0;
                bottom = target.getHeight();
            }

            if (right < left) {
                left = 0;
                right = target.getWidth();
            }

            Dimension partial = null;
            final Component north = getLayoutComponent(target, BorderLayout.NORTH);
            final Component south = getLayoutComponent(target, BorderLayout.SOUTH);
            // An absent region counts as 0x0 with no gap, so it takes no space in the fit test.
            final Dimension pnorth = (north == null) ? new Dimension(0, 0) : north.getPreferredSize();
            final Dimension psouth = (south == null) ? new Dimension(0, 0) : south.getPreferredSize();
            final int ngap = (north == null) ? 0 : getVgap();
            final int sgap = (south == null) ? 0 : getVgap();
            // The gap is folded into each height for the fit test and subtracted again when the
            // rectangles are built.
            pnorth.height += ngap;
            psouth.height += sgap;

            Rectangle nRect;
            Rectangle sRect;

            // For example, a band of 100 with north 20+3 and south 30+3 needs 56, which fits.
            // North then sits at top with height 20, and south starts at bottom-30 with height 30.
            if (pnorth.height + psouth.height <= bottom - top) {
                nRect = new Rectangle(left, top, right - left, pnorth.height - ngap);
                sRect = new Rectangle(left, bottom - psouth.height + sgap, right - left, psouth.height - sgap);
            } else {
                // When the preferred heights don't fit, north takes its minimum height capped at
                // the band. South takes its minimum capped at the space below north. For example,
                // band 40, north minimum 30 and south minimum 20 give north 30 and south min(20,
                // 10)=10.
                partial = (north == null) ? new Dimension(0, 0) : north.getMinimumSize();
                final Dimension sMinPartial = (south == null) ? new Dimension(0, 0) : south.getMinimumSize();
                partial.height += ngap;
                sMinPartial.height += sgap;
                final int nHeight = Math.min(partial.height - ngap, bottom - top);
                nRect = new Rectangle(left, top, right - left, nHeight);
                final int sHeight = Math.min(sMinPartial.height - sgap, bottom - (nRect.y + nRect.height));
                sRect = new Rectangle(left, bottom - sHeight, right - left, sHeight);
            }

            // The middle band lies between north plus its gap and south minus its gap. East, west
            // and center all use this band for their vertical extent.
            top = nRect.y + nRect.height + ngap;
            bottom = sRect.y - sgap;
            final Component east = getLayoutComponent(target, BorderLayout.EAST);
            final Component west = getLayoutComponent(target, BorderLayout.WEST);
            final Dimension peast = (east == null) ? new Dimension(0, 0) : east.getPreferredSize();
            final Dimension pwest = (west == null) ? new Dimension(0, 0) : west.getPreferredSize();
            final int egap = (east == null) ? 0 : getHgap();
            final int wgap = (west == null) ? 0 : getHgap();
            peast.width += egap;
            pwest.width += wgap;

            Rectangle eRect;
            Rectangle wRect;

            // For example, width 200 with east 50+5 and west 40+5 fits. East gets x=right-50 with
            // width 50, and west gets x=left with width 40.
            if (peast.width + pwest.width <= right - left) {
                eRect = new Rectangle(right - peast.width + egap, top, peast.width - egap, bottom - top);
                wRect = new Rectangle(left, top, pwest.width - wgap, bottom - top);
            } else {
                // When the preferred widths don't fit, east takes its minimum width capped at the
                // band. West takes its minimum capped at the space left of east.
                partial = (east == null) ? new Dimension(0, 0) : east.getMinimumSize();
                final Dimension wMinPartial = (west == null) ? new Dimension(0, 0) : west.getMinimumSize();
                partial.width += egap;
                wMinPartial.width += wgap;
                final int eWidth = Math.min(partial.width - egap, right - left);
                eRect = new Rectangle(right - eWidth, top, eWidth, bottom - top);
                final int wWidth = Math.min(wMinPartial.width - wgap, eRect.x - left);
                wRect = new Rectangle(left, top, wWidth, bottom - top);
            }

            left = wRect.x + wRect.width + wgap;
            right = eRect.x - egap;
            final Component center = getLayoutComponent(target, BorderLayout.CENTER);
            // Center spans from west plus its gap to east minus its gap. Both sides are clamped at
            // zero, so center never gets a negative size.
            final Rectangle cRect = new Rectangle(left, top, Math.max(right - left, 0), Math.max(0, bottom - top));
            // Bounds are applied only after every rectangle is computed, and absent regions are
            // skipped.
            if (center != null) {
                center.setBounds(cRect);
            }
            if (north != null) {
                north.setBounds(nRect);
            }
            if (south != null) {
                south.setBounds(sRect);
            }
            if (east != null) {
                east.setBounds(eRect);
            }
            if (west != null) {
                west.setBounds(wRect);
            }
        }
    }
}
