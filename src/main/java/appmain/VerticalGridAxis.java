package appmain;

final class VerticalGridAxis extends GridAxis {
	public VerticalGridAxis(GridLayoutManager model, int rows) {
		super(model, rows);
	}

	@Override
	protected int getStartRow(GridConstraints c) {
		return c.getRow();
	}

	@Override
	protected int getRowSpan(GridConstraints c) {
		return c.getRowSpan();
	}

	@Override
	int rowIndexForCell(int i) {
		return registry.get(i).getRowIndex();
	}

	@Override
	int rowIndexOf(CellInfo cell) {
		return cell.getFirstRow();
	}

	@Override
	public int getMinimumHeight(int i) {
		return getRowSize(i).height;
	}

	@Override
	public GridAxis rowAxisOf(CellInfo cell) {
		return cell.rowAxis;
	}

	@Override
	public int getCount() {
		return registry.size();
	}

	@Override
	public int getPreferredHeight(int i) {
		return getRowPreferredSize(i).height;
	}
}
