/*
 * Maps the generic GridAxis operations onto the horizontal direction. A cell's start and span come
 * from its column and column span, and preferred and minimum lengths come from the width of the
 * matching size. Indices are read from the model's cells or from a CellInfo.
 */
package appmain;

/**
 * Column-oriented implementation of <tt>GridAxis</tt>: reads column positions,
 * spans and widths.
 */
final class HorizontalGridAxis extends GridAxis {

    /**
     * columns is the number of columns of the grid.
     */
    public HorizontalGridAxis(GridLayoutManager model, int columns) {
        super(model, columns);
    }

    @Override
    protected int getStart(GridConstraints constraints) {
        return constraints.getColumn();
    }

    @Override
    protected int getSpan(GridConstraints constraints) {
        return constraints.getColSpan();
    }

    @Override
    int indexForCell(int i) {
        return model.getCell(i).getColumnIndex();
    }

    @Override
    int indexOf(CellInfo c) {
        return c.getColumnIndex();
    }

    /**
     * Only the width is used; heights are ignored on this axis.
     */
    @Override
    public int getPreferredLength(int i) {
        return getPreferredSize(i).width;
    }

    @Override
    public GridAxis lineOf(CellInfo info) {
        // Returns the cell's own columnAxis field, which need not be this instance.
        return info.columnAxis;
    }

    @Override
    public int getCount() {
        return model.getCellCount();
    }

    @Override
    public int getMinimumLength(int i) {
        return getMinimumSize(i).width;
    }
}
