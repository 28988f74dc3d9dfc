package appmain;

import java.awt.Component;

/**
 * One component of a {@link GridLayoutManager} with its constraints.
 */
final class CellInfo {
    final Component component;
    final GridConstraints constraints;
    /** The column and row axes of the grid laying the cell out. */
    GridAxis columnAxis;
    GridAxis rowAxis;

    /**
     * The axes stay null until the layout manager collects its cells and sets them.
     */
    CellInfo(Component component, GridConstraints constraints) {
        this.component = component;
        this.constraints = constraints;
    }

    /** First column of the cell. */
    int getColumnIndex() {
        return constraints.getColumn();
    }

    /** First row of the cell. */
    int getRowIndex() {
        return constraints.getRow();
    }
}
