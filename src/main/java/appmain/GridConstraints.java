/*
 * Holds the placement of one component in a grid: row, column, spans, anchor, fill, two size
 * policies, three size hints, indent and a parent-layout flag. The int and boolean fields are
 * exposed only through getters, while the three Dimension hints are public final fields. The
 * longer constructors delegate to the eleven-argument one, which copies any given Dimension and
 * substitutes -1 by -1 for null, and clone goes through the widest constructor. equals and
 * hashCode cover the same thirteen fields, while toString shows only position and spans.
 */
package appmain;

import java.awt.Dimension;

public final class GridConstraints
        implements
        Cloneable {
    /**
     * Shared zero-length array; being empty it cannot be changed, so one instance serves every
     * caller.
     */
    public static final GridConstraints[] EMPTY = new GridConstraints[0];
    private int row;
    private int column;
    private int rowSpan = 1;
    private int colSpan = 1;
    /**
     * With the no-argument constructor both size policies stay at 3, anchor and fill at 0, spans
     * at 1 and row and column at 0.
     */
    private int vSizePolicy = 3; // property VSizePolicy
    private int hSizePolicy = 3; // property HSizePolicy
    private int fill = 0; // property fill
    private int anchor = 0; // property anchor
    /**
     * Every constructor assigns these, using -1 by -1 when no size is given; the Dimension objects
     * themselves stay mutable.
     */
    public final Dimension minimumSize;
    public final Dimension preferredSize;
    public final Dimension maximumSize;
    private int indent = 0;
    /**
     * false unless the thirteen-argument constructor sets it.
     */
    private boolean useParentLayout;

    public GridConstraints() {
        this.minimumSize = new Dimension(-1, -1);
        this.preferredSize = new Dimension(-1, -1);
        this.maximumSize = new Dimension(-1, -1);
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
            int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.anchor = anchor;
        this.fill = fill;
        this.hSizePolicy = hSizePolicy;
        this.vSizePolicy = vSizePolicy;
        // Copying the argument keeps later changes to the caller's Dimension from reaching these
        // constraints.
        this.minimumSize = minimumSize != null ? new Dimension(minimumSize) : new Dimension(-1, -1);
        this.preferredSize = preferredSize != null ? new Dimension(preferredSize) : new Dimension(-1, -1);
        this.maximumSize = maximumSize != null ? new Dimension(maximumSize) : new Dimension(-1, -1);
        this.indent = 0;
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
            int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize,
                maximumSize);
        // The eleven-argument form fixes indent at 0, so this form overwrites it after delegating.
        this.indent = indent;
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
            int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize, int indent,
            boolean useParentLayout) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize,
                maximumSize, indent);
        this.useParentLayout = useParentLayout;
    }

    @Override
    public Object clone() {
        // Builds the copy through the widest constructor instead of super.clone(), so the clone
        // gets its own Dimensions and shares none with this object.
        return new GridConstraints(this.row, this.column, this.rowSpan, this.colSpan, this.anchor, this.fill,
                this.hSizePolicy, this.vSizePolicy, new Dimension(this.minimumSize), new Dimension(this.preferredSize),
                new Dimension(this.maximumSize), this.indent, this.useParentLayout);
    }

    public int getColumn() {
        return this.column;
    }

    public int getRow() {
        return this.row;
    }

    public int getRowSpan() {
        return this.rowSpan;
    }

    public int getColSpan() {
        return this.colSpan;
    }

    public int getHSizePolicy() {
        return this.hSizePolicy;
    }

    public int getVSizePolicy() {
        return this.vSizePolicy;
    }

    public int getAnchor() {
        return this.anchor;
    }

    public int getFill() {
        return this.fill;
    }

    public int getIndent() {
        return this.indent;
    }

    public boolean isUseParentLayout() {
        return this.useParentLayout;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GridConstraints)) {
            return false;
        }
        GridConstraints constraint = (GridConstraints) obj;
        // The field comparisons match those folded into hashCode, keeping equal objects at equal
        // hash codes.
        if (this.anchor != constraint.anchor) {
            return false;
        }
        if (this.fill != constraint.fill) {
            return false;
        }
        if (this.column != constraint.column) {
            return false;
        }
        if (this.hSizePolicy != constraint.hSizePolicy) {
            return false;
        }
        if (this.vSizePolicy != constraint.vSizePolicy) {
            return false;
        }
        if (this.row != constraint.row) {
            return false;
        }
        if (this.rowSpan != constraint.rowSpan) {
            return false;
        }
        if (this.colSpan != constraint.colSpan) {
            return false;
        }
        if (this.maximumSize != null ? !this.maximumSize.equals(constraint.maximumSize)
                : constraint.maximumSize != null) {
            return false;
        }
        if (this.minimumSize != null ? !this.minimumSize.equals(constraint.minimumSize)
                : constraint.minimumSize != null) {
            return false;
        }
        if (this.preferredSize != null ? !this.preferredSize.equals(constraint.preferredSize)
                : constraint.preferredSize != null) {
            return false;
        }
        if (this.indent != constraint.indent) {
            return false;
        }
        if (this.useParentLayout != constraint.useParentLayout) {
            return false;
        }

        return true;

    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 29 in the order row, column, spans, policies, fill,
        // anchor, sizes, indent, flag; e.g. row 1 and column 2 give 29*1+2 = 31 after two steps.
        int result = this.row;
        result = 29 * result + this.column;
        result = 29 * result + this.rowSpan;
        result = 29 * result + this.colSpan;
        result = 29 * result + this.vSizePolicy;
        result = 29 * result + this.hSizePolicy;
        result = 29 * result + this.fill;
        result = 29 * result + this.anchor;
        result = 29 * result + (this.minimumSize != null ? this.minimumSize.hashCode() : 0);
        result = 29 * result + (this.preferredSize != null ? this.preferredSize.hashCode() : 0);
        result = 29 * result + (this.maximumSize != null ? this.maximumSize.hashCode() : 0);
        result = 29 * result + this.indent;
        result = 29 * result + (this.useParentLayout ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only position and spans are printed, e.g. "GridConstraints (row=1, col=2, rowspan=1,
        // colspan=1)", so unequal constraints can print alike.
        StringBuilder buffer = new StringBuilder(this.getClass().getSimpleName());
        buffer.append(" (");
        buffer.append("row=").append(this.row);
        buffer.append(", col=").append(this.column);
        buffer.append(", rowspan=").append(this.rowSpan);
        buffer.append(", colspan=").append(this.colSpan);
        buffer.append(")");
        return buffer.toString();
    }

}
