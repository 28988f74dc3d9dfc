/*
 * Row axis of the grid. It reads each constraint's row and row span, maps cells to their row
 * index, reports minimum and preferred lengths as heights, and takes its count from the registry
 * size.
 */
package appmain;

final class VerticalGridAxis extends GridAxis {
	public VerticalGridAxis(GridLayoutManager model, int rows) {
		super(model, rows);
	}

	@Override
	protected int getStart(GridConstraints c) {
		return c.getRow();
	}

	@Override
	protected int getSpan(GridConstraints c) {
		return c.getRowSpan();
	}

	@Override
	int indexForCell(int i) {
		return registry.get(i).getRowIndex();
	}

	@Override
	int indexOf(CellInfo cell) {
		return cell.getRowIndex();
	}

	@Override
	public int getMinimumLength(int i) {
		return getMinimumSize(i).height;
	}

	@Override
	public GridAxis lineOf(CellInfo cell) {
		return cell.rowAxis;
	}

	@Override
	public int getCount() {
		return registry.size();
	}

	@Override
	public int getPreferredLength(int i) {
		return getPreferredSize(i).height;
	}
}
