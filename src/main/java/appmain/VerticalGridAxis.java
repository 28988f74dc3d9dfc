package appmain;

final class VerticalGridAxis extends GridAxis {
	public VerticalGridAxis(GridModel gridModel, int maxVisibleColumns) {
		super(gridModel, maxVisibleColumns);
	}

	@Override
	protected int getMinimum(GridConstraints c) {
		return c.getRow();
	}

	@Override
	protected int getPreferred(GridConstraints c) {
		return c.getRowSpan();
	}

	@Override
	int getCellExtent(int i) {
		return registry.get(i).getExtent();
	}

	@Override
	int getSpanLength(CellInfo cell) {
		return cell.getSpan();
	}

	@Override
	public int getRowHeight(int row) {
		return getRowSize(row).height;
	}

	@Override
	public GridAxis getSpanAxis(CellInfo cell) {
		return cell.axis;
	}

	@Override
	public int getCount() {
		return registry.size();
	}

	@Override
	public int getRowPreferredHeight(int row) {
		return getRowPreferredSize(row).height;
	}
}
