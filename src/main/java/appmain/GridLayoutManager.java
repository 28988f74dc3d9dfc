/*
 * Lays out a container's components on a grid of rows and columns. Each size query or layout
 * rebuilds the shared cells list from the visible components that have constraints, and gives all
 * cells one new horizontal and one new vertical GridAxis, which size and place the lines;
 * layoutContainer then fits each component into its spanned lines by fill and anchor. Components
 * added without a constraint object are left out.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid layout of components added with {@link GridConstraints}. The four ints after the spans
 * are read, in this order, as anchor (1 north, 2 south, 4 east, 8 west, 0 centre), fill (1
 * horizontal, 2 vertical, 3 both), horizontal and vertical size policy (2 may grow, 4 wants to
 * grow). A gap of -1 means the default gap.
 */
public class GridLayoutManager implements LayoutManager2 {
    static final int DEFAULT_GAP = 5;
    final int rows;
    final int cols;
    final Insets margin;
    final int hGap;
    final int vGap;
    final boolean sameSizeHorizontally;
    final boolean sameSizeVertically;
    final Map<Component, GridConstraints> constraints = new HashMap<>();
    /** The visible components, as found by the last layout or size query. */
    final List<CellInfo> cells = new ArrayList<>();

    public GridLayoutManager(int rows, int cols, Insets margin, int hGap, int vGap) {
        this(rows, cols, margin, hGap, vGap, false, false);
    }

    public GridLayoutManager(int rows, int cols, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally,
            boolean sameSizeVertically) {
        this.rows = rows;
        this.cols = cols;
        this.margin = margin;
        this.hGap = hGap < 0 ? DEFAULT_GAP : hGap;
        this.vGap = vGap < 0 ? DEFAULT_GAP : vGap;
        this.sameSizeHorizontally = sameSizeHorizontally;
        this.sameSizeVertically = sameSizeVertically;
    }

    CellInfo getCell(int i) {
        return cells.get(i);
    }

    /** Number of cells, one per visible component. */
    int getCellCount() {
        return cells.size();
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        // A constraint that is not a GridConstraints fails this cast with a ClassCastException.
        constraints.put(comp, (GridConstraints) constraint);
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }

    /**
     * Must run before any axis reads cells: the axes share this list through model.cells, so each
     * call also replaces what earlier axes see.
     */
    private GridAxis[] axes(Container parent) {
        cells.clear();
        for (Component c : parent.getComponents())
            if (c.isVisible() && constraints.containsKey(c))
                cells.add(new CellInfo(c, constraints.get(c)));
        GridAxis columns = new HorizontalGridAxis(this, cols);
        GridAxis rowAxis = new VerticalGridAxis(this, rows);
        for (CellInfo cell : cells) {
            cell.columnAxis = columns;
            cell.rowAxis = rowAxis;
        }
        return new GridAxis[] { columns, rowAxis };
    }

    private Dimension size(Container parent, boolean preferred) {
        GridAxis[] axes = axes(parent);
        Insets in = parent.getInsets();
        // Example: three 40-pixel columns with gap 5, zero insets and a margin of 10 on each side
        // give 40*3 + 5*2 + 20 = 150.
        return new Dimension(axes[0].length(preferred) + in.left + in.right + margin.left + margin.right,
                axes[1].length(preferred) + in.top + in.bottom + margin.top + margin.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        GridAxis[] axes = axes(parent);
        Insets in = parent.getInsets();
        int left = in.left + margin.left;
        int top = in.top + margin.top;
        // xs has cols+1 entries; entry k is the left of column k, and each entry includes the gap
        // after the line before, so a span ends at the next entry minus hGap.
        int[] xs = axes[0].positions(left, parent.getWidth() - left - in.right - margin.right);
        int[] ys = axes[1].positions(top, parent.getHeight() - top - in.bottom - margin.bottom);
        for (int i = 0; i < cells.size(); i++) {
            CellInfo cell = cells.get(i);
            GridConstraints c = cell.constraints;
            int x = xs[c.getColumn()];
            int y = ys[c.getRow()];
            // Example: column 1 spanning 2, with column starts 10, 55, 100, 145 and hGap 5, gives
            // 145 - 5 - 55 = 85, two 40-wide columns plus the gap between them.
            int cellWidth = xs[c.getColumn() + c.getColSpan()] - hGap - x;
            int cellHeight = ys[c.getRow() + c.getRowSpan()] - vGap - y;
            int anchor = c.getAnchor();
            int fill = c.getFill();
            // The axis only looks up cell i here, so the same Dimension serves for both width and
            // height.
            Dimension size = axes[0].getPreferredSize(i);
            int width = (fill & 1) != 0 ? cellWidth : Math.min(size.width, cellWidth);
            int height = (fill & 2) != 0 ? cellHeight : Math.min(size.height, cellHeight);
            // West (8) is tested before east (4), so 12 acts as west; with neither, the spare
            // width is halved, e.g. 85 - 60 = 25 gives an offset of 12.
            x += (anchor & 8) != 0 ? 0 : (anchor & 4) != 0 ? cellWidth - width : (cellWidth - width) / 2;
            y += (anchor & 1) != 0 ? 0 : (anchor & 2) != 0 ? cellHeight - height : (cellHeight - height) / 2;
            cell.component.setBounds(x, y, width, height);
        }
    }
}
