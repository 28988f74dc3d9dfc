package appmain;

import java.awt.Component;

/**
 * One component of a {@link GridModel} with its constraints.
 */
final class CellInfo {
    final Component component;
    final GridConstraints constraints;
    /** The column and row axes of the grid laying the cell out. */
    GridAxis column;
    GridAxis axis;

    CellInfo(Component component, GridConstraints constraints) {
        this.component = component;
        this.constraints = constraints;
    }

    /** First column of the cell. */
    int getColumnIndex() {
        return constraints.getColumn();
    }

    /** First row of the cell. */
    int getExtent() {
        return constraints.getRow();
    }

    /** First row of the cell. */
    int getSpan() {
        return getExtent();
    }
}
