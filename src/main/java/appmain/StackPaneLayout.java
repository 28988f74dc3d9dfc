/*
 * Lays every visible child of a container over the same inner area, one on top of another. Each
 * child is sized by its ResizeTo: its own minimum, preferred or maximum size, or the area minus
 * margins clamped to its limits. computeOffset then places it from its Alignment and margin.
 * Constraints given at add time are copied into client properties by StackPane's setters, read
 * back during layout and cleared on removal, so layout casts every child to JComponent. Minimum
 * and preferred sizes take the largest child on each axis plus parent insets, then growToFit
 * enlarges them for children that would stick out.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;

import javax.swing.JComponent;

public class StackPaneLayout implements LayoutManager2 {
    /**
     * Adds by name carry no constraints, so the getters' defaults apply.
     */
    @Override
    public void addLayoutComponent(String s, Component component) {
        // Defer changes until we have constraints
    }

    /**
     * Any non-null constraints object must be a StackPaneConstraints or the cast throws
     * ClassCastException. Null records nothing and leaves the child's existing properties.
     */
    @Override
    public void addLayoutComponent(Component component, Object o) {
        StackPaneConstraints constraints = (StackPaneConstraints) o;
        if (null != constraints) {
            StackPane.setAlignment((JComponent) component, constraints.alignment);
            StackPane.setMargin((JComponent) component, constraints.margin);
            StackPane.setResizeTo((JComponent) component, constraints.resizeTo);
        }
    }

    /**
     * Clearing the three properties means a removed child carries no constraints with it.
     */
    @Override
    public void removeLayoutComponent(Component component) {
        if (component instanceof JComponent) {
            StackPane.clearConstraints((JComponent) component);
        }
    }

    /**
     * Widths and heights are maximised separately, e.g. children 80x20 and 40x60 give 80x60 before
     * insets.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                Dimension dim = component.getMinimumSize();
                if (dim.width > maxWidth) {
                    maxWidth = dim.width;
                }
                if (dim.height > maxHeight) {
                    maxHeight = dim.height;
                }
            }
        }
        Insets insets = parent.getInsets();
        Dimension dim = new Dimension(maxWidth + insets.left + insets.right, maxHeight + insets.top + insets.bottom);
        growToFit(parent, dim);
        return dim;
    }

    /**
     * Same as minimumLayoutSize but using preferred sizes.
     */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                Dimension dim = component.getPreferredSize();
                if (dim.width > maxWidth) {
                    maxWidth = dim.width;
                }
                if (dim.height > maxHeight) {
                    maxHeight = dim.height;
                }
            }
        }
        Insets insets = parent.getInsets();
        Dimension dim = new Dimension(maxWidth + insets.left + insets.right, maxHeight + insets.top + insets.bottom);
        growToFit(parent, dim);
        return dim;
    }

    /**
     * No upper bound, so the parent can be stretched freely.
     */
    @Override
    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container parent) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container parent) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to reset.
     */
    @Override
    public void invalidateLayout(Container target) {
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        Insets insets = parent.getInsets();
        // Inner size available to each child once the parent's insets are subtracted.
        int width = parent.getWidth() - (insets.left + insets.right);
        int height = parent.getHeight() - (insets.top + insets.bottom);
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                int offsetX = 0;
                int offsetY = 0;
                int scaledWidth = width;
                int scaledHeight = height;
                Dimension minimumSize = component.getMinimumSize();
                Dimension maximumSize = component.getMaximumSize();
                Alignment alignment = StackPane.getAlignment((JComponent) component);
                Insets margin = StackPane.getMargin((JComponent) component);
                ResizeTo resizeTo = StackPane.getResizeTo((JComponent) component);
                // MINIMUM, PREFERRED and MAXIMUM use the child's own size and ignore the area.
                // FILL subtracts the margins and clamps, e.g. area 200 wide, margins 10 and 10,
                // minimum 50, maximum 150: 180 becomes 150. If the minimum exceeds the maximum,
                // the maximum wins.
                switch (resizeTo) {
                    case MINIMUM:
                        scaledWidth = component.getMinimumSize().width;
                        scaledHeight = component.getMinimumSize().height;
                        break;
                    case PREFERRED:
                        scaledWidth = component.getPreferredSize().width;
                        scaledHeight = component.getPreferredSize().height;
                        break;
                    case MAXIMUM:
                        scaledWidth = component.getMaximumSize().width;
                        scaledHeight = component.getMaximumSize().height;
                        break;
                    case FILL:
                        scaledWidth = Math.min(Math.max(scaledWidth - margin.right - margin.left, minimumSize.width), maximumSize.width);
                        scaledHeight = Math.min(Math.max(scaledHeight - margin.top - margin.bottom, minimumSize.height), maximumSize.height);
                        break;
                }
                // A child that exactly fills the area with no margin stays at 0,0. Every other
                // case is placed by computeOffset.
                if (scaledWidth != width || scaledHeight != height || !margin.equals(zeroInsets)) {
                    Point offsets = computeOffset(width, height, scaledWidth, scaledHeight, margin, alignment);
                    offsetX = offsets.x;
                    offsetY = offsets.y;
                }
                component.setBounds(offsetX, offsetY, scaledWidth, scaledHeight);
            }
        }
    }

    /**
     * Enlarges dim in place, never shrinking it, so each visible child fits as laid out in an area
     * of dim's starting size. Sizing and offsets are always computed against that starting size,
     * not the grown one. E.g. dim 100 wide, a MINIMUM child 80 wide at TOP_RIGHT with left margin
     * 30 gets offset 100-80+30 = 50. dim then grows to 130.
     */
    private void growToFit(Container parent, Dimension dim) {
        Insets zeroInsets = new Insets(0, 0, 0, 0);
        int width = dim.width;
        int height = dim.height;
        for (Component component : parent.getComponents()) {
            if (component.isVisible()) {
                int scaledWidth = width;
                int scaledHeight = height;
                Dimension minimumSize = component.getMinimumSize();
                Dimension maximumSize = component.getMaximumSize();
                Alignment alignment = StackPane.getAlignment((JComponent) component);
                Insets margin = StackPane.getMargin((JComponent) component);
                ResizeTo resizeTo = StackPane.getResizeTo((JComponent) component);
                switch (resizeTo) {
                    case MINIMUM:
                        scaledWidth = component.getMinimumSize().width;
                        scaledHeight = component.getMinimumSize().height;
                        break;
                    case PREFERRED:
                        scaledWidth = component.getPreferredSize().width;
                        scaledHeight = component.getPreferredSize().height;
                        break;
                    case MAXIMUM:
                        scaledWidth = component.getMaximumSize().width;
                        scaledHeight = component.getMaximumSize().height;
                        break;
                    case FILL:
                        scaledWidth = Math.min(Math.max(scaledWidth - margin.right - margin.left, minimumSize.width), maximumSize.width);
                        scaledHeight = Math.min(Math.max(scaledHeight - margin.top - margin.bottom, minimumSize.height), maximumSize.height);
                        break;
                }
                if (scaledWidth != width || scaledHeight != height || !margin.equals(zeroInsets)) {
                    Point offsets = computeOffset(width, height, scaledWidth, scaledHeight, margin, alignment);
                    dim.width = Math.max(dim.width, offsets.x + scaledWidth);
                    dim.height = Math.max(dim.height, offsets.y + scaledHeight);
                }
            }
        }

    }

    /**
     * Places a scaledWidth by scaledHeight box in a width by height area. Left and top edges give
     * 0, right and bottom give all the spare space, and centre gives half of it by integer
     * division (200 and 149 give 25). A child larger than the area gets a negative offset. Margins
     * then shift the result on every alignment: left and top push right and down, right and bottom
     * pull left and up. E.g. BOTTOM_RIGHT, width 200, child 150, right margin 10 gives 50 - 10 =
     * 40.
     */
    private Point computeOffset(int width, int height, int scaledWidth, int scaledHeight, Insets margin, Alignment alignment) {
        int offsetX = 0;
        int offsetY = 0;
        switch (alignment) {
            case CENTER_CENTER:
                offsetX = (width - scaledWidth) / 2;
                offsetY = (height - scaledHeight) / 2;
                break;
            case BOTTOM_CENTER:
                offsetX = (width - scaledWidth) / 2;
                offsetY = height - scaledHeight;
                break;
            case BOTTOM_LEFT:
                offsetX = 0;
                offsetY = height - scaledHeight;
                break;
            case BOTTOM_RIGHT:
                offsetX = width - scaledWidth;
                offsetY = height - scaledHeight;
                break;
            case CENTER_LEFT:
                offsetX = 0;
                offsetY = (height - scaledHeight) / 2;
                break;
            case CENTER_RIGHT:
                offsetX = width - scaledWidth;
                offsetY = (height - scaledHeight) / 2;
                break;
            case TOP_CENTER:
                offsetX = (width - scaledWidth) / 2;
                offsetY = 0;
                break;
            case TOP_LEFT:
                offsetX = 0;
                offsetY = 0;
                break;
            case TOP_RIGHT:
                offsetX = width - scaledWidth;
                offsetY = 0;
                break;
        }
        offsetX += margin.left;
        offsetY += margin.top;
        offsetX -= margin.right;
        offsetY -= margin.bottom;
        return new Point(offsetX, offsetY);
    }
}
