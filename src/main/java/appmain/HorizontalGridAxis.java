package appmain;

/**
 * Column-oriented implementation of <tt>GridAxis</tt>: reads column positions,
 * spans and widths.
 */
final class HorizontalGridAxis extends GridAxis {

    /**
     * cIndex is passed through unchanged to GridAxis.
     */
    public HorizontalGridAxis(GridModel gridlyModel, int cIndex) {
        super(gridlyModel, cIndex);
    }

    @Override
    protected int getStart(GridConstraints constraints) {
        return constraints.getColumn();
    }

    @Override
    protected int getSpan(GridConstraints constraints) {
        return constraints.getColSpan();
    }

    /**
     * Returns the column index of the cell at the given position in the model.
     */
    @Override
    int indexForCell(int row) {
        return model.getCell(row).getColumnIndex();
    }

    @Override
    int indexOf(CellInfo c) {
        return c.getColumnIndex();
    }

    @Override
    public int getPreferredLength(int column) {
        return getPreferredSize(column).width;
    }

    @Override
    public GridAxis lineOf(CellInfo info) {
        return info.column;
    }

    @Override
    public int getCount() {
        return model.getColumnCount();
    }

    /**
     * The parameter named row is used as the line index; the width of its minimum size is
     * returned.
     */
    @Override
    public int getMinimumLength(int row) {
        return getMinimumSize(row).width;
    }
}
