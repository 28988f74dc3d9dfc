package appmain;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

/**
 * One axis of a {@link GridLayoutManager}: sizes its lines (columns in {@link HorizontalGridAxis}, rows in
 * {@link VerticalGridAxis}) from the cells and places them.
 */
abstract class GridAxis {
    final GridLayoutManager model;
    /** The grid's cells, one per visible component. */
    final List<CellInfo> registry;
    final int lines;
    /**
     * instanceof checks the runtime class, so this is already right while the GridAxis constructor
     * runs.
     */
    final boolean horizontal = this instanceof HorizontalGridAxis;

    GridAxis(GridLayoutManager model, int lines) {
        this.model = model;
        // This is the manager's own list, not a copy: cells the manager collects later are what
        // the axis reads.
        this.registry = model.cells;
        this.lines = lines;
    }

    /** Number of cells. */
    public abstract int getCount();

    /** First line of the constraints. */
    protected abstract int getStart(GridConstraints c);

    /** Lines spanned by the constraints. */
    protected abstract int getSpan(GridConstraints c);

    /** First line of cell i. */
    abstract int indexForCell(int i);

    /** First line of the cell. */
    abstract int indexOf(CellInfo c);

    /** The cell's axis of this orientation. */
    public abstract GridAxis lineOf(CellInfo c);

    /** Minimum length of cell i along this axis. */
    public abstract int getMinimumLength(int i);

    /** Preferred length of cell i along this axis. */
    public abstract int getPreferredLength(int i);

    Dimension getMinimumSize(int i) {
        return ComponentSizes.getMinimumDimension(registry.get(i).component, registry.get(i).constraints, true);
    }

    Dimension getPreferredSize(int i) {
        return ComponentSizes.getPreferredDimension(registry.get(i).component, registry.get(i).constraints, true);
    }

    int gap() {
        return horizontal ? model.hGap : model.vGap;
    }

    /** Size policy bits of cell i on this axis: 2 may grow, 4 wants to grow. */
    int sizePolicy(int i) {
        GridConstraints c = registry.get(i).constraints;
        return horizontal ? c.getHSizePolicy() : c.getVSizePolicy();
    }

    /**
     * Line sizes from the cells that span one line (preferred ones at least the minimum); all equal
     * when the grid asks for that.
     */
    int[] lineSizes(boolean preferred) {
        int[] sizes = new int[lines];
        for (int i = 0; i < getCount(); i++) {
            // Only cells spanning one line size the lines; a wider cell adds nothing and can be
            // squeezed by the lines it covers.
            if (getSpan(registry.get(i).constraints) == 1) {
                int line = indexForCell(i);
                // Each line takes the largest size among its cells. A cell with minimum 40 and
                // preferred 60 asks for 60 in the preferred pass and 40 in the minimum pass.
                sizes[line] = Math.max(sizes[line], Math.max(getMinimumLength(i), preferred ? getPreferredLength(i) : 0));
            }
        }
        if (horizontal ? model.sameSizeHorizontally : model.sameSizeVertically) {
            int max = 0;
            for (int size : sizes)
                max = Math.max(max, size);
            // For example, sizes 30, 50 and 20 become 50, 50 and 50.
            Arrays.fill(sizes, max);
        }
        return sizes;
    }

    /** Total length of the lines and gaps between them. */
    int length(boolean preferred) {
        // Gaps go only between lines: 3 lines with gap 5 add 10. No lines gives 0, not a negative
        // gap.
        int total = gap() * Math.max(0, lines - 1);
        for (int size : lineSizes(preferred))
            total += size;
        return total;
    }

    /**
     * Start of each line from the given start, for the given length: the lines take their
     * preferred sizes, and the free space goes to those whose cells want to grow (else may grow).
     */
    int[] positions(int start, int length) {
        int[] sizes = lineSizes(true);
        // When the length is below the preferred total, lines keep their preferred sizes and run
        // past it; nothing shrinks.
        int free = length - length(true);
        if (free > 0) {
            boolean[] grows = growingLines(4);
            if (count(grows) == 0)
                grows = growingLines(2);
            int n = count(grows), k = 0;
            for (int line = 0; line < lines; line++)
                if (grows[line])
                    sizes[line] += free * (k + 1) / n - free * k++ / n;
        }
        // Each start includes the gap after the previous line, so a line ends at the next start
        // minus one gap. The last entry lies past the final gap.
        int[] starts = new int[lines + 1];
        starts[0] = start;
        for (int line = 0; line < lines; line++)
            starts[line + 1] = starts[line] + sizes[line] + gap();
        return starts;
    }

    private boolean[] growingLines(int bit) {
        boolean[] grows = new boolean[lines];
        for (int i = 0; i < getCount(); i++)
            if ((sizePolicy(i) & bit) != 0)
                grows[indexForCell(i)] = true;
        return grows;
    }

    private static int count(boolean[] flags) {
        int n = 0;
        for (boolean flag : flags)
            n += flag ? 1 : 0;
        return n;
    }
}
