/*
 * A layered pane whose children StackPaneLayout stacks over one another. Each child's alignment,
 * margin and resize mode live in that child's client properties. The layout writes them when a
 * child is added with StackPaneConstraints and clears them on removal. Getters fall back to
 * CENTER_CENTER, zero margin and FILL. An optional Painter replaces the default paintComponent.
 */
package appmain;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class StackPane extends JLayeredPane {
    private static final String ALIGNMENT_KEY;
    private static final String MARGIN_KEY;
    private static final String RESIZE_TO_KEY;
    /**
     * False tells Swing that children may overlap, so siblings are repainted together.
     */
    private final boolean optimizedDrawing;
    private final Painter painter;

    static {
        // Prefixing with the class name keeps these keys apart from other client properties on the
        // same child.
        ALIGNMENT_KEY = StackPane.class.getName() + ".alignment";
        MARGIN_KEY = StackPane.class.getName() + ".margin";
        RESIZE_TO_KEY = StackPane.class.getName() + ".resizeTo";
    }

    public StackPane(boolean optimizedDrawing) {
        this(optimizedDrawing, null);
    }

    public StackPane(boolean optimizedDrawing, Painter painter) {
        super();
        this.painter = painter;
        this.optimizedDrawing = optimizedDrawing;
        DebugSwingInspector.recordConstructed(this);
        setLayout(new StackPaneLayout());
    }

    static void setAlignment(JComponent component, Alignment alignment) {
        component.putClientProperty(ALIGNMENT_KEY, alignment);
    }

    static Alignment getAlignment(JComponent component) {
        Alignment ret = (Alignment) component.getClientProperty(ALIGNMENT_KEY);
        if (null == ret) {
            ret = Alignment.CENTER_CENTER;
        }
        return ret;
    }

    public static void setMargin(JComponent component, Insets insets) {
        component.putClientProperty(MARGIN_KEY, insets);
    }

    /**
     * A fresh zero Insets is returned when unset, so a caller changing it does not alter what
     * other children get.
     */
    public static Insets getMargin(JComponent component) {
        Insets ret = (Insets) component.getClientProperty(MARGIN_KEY);
        if (null == ret) {
            ret = new Insets(0, 0, 0, 0);
        }
        return ret;
    }

    static void setResizeTo(JComponent component, ResizeTo resizeTo) {
        component.putClientProperty(RESIZE_TO_KEY, resizeTo);
    }

    static ResizeTo getResizeTo(JComponent component) {
        ResizeTo ret = (ResizeTo) component.getClientProperty(RESIZE_TO_KEY);
        if (null == ret) {
            ret = ResizeTo.FILL;
        }
        return ret;
    }

    static void clearConstraints(JComponent component) {
        component.putClientProperty(ALIGNMENT_KEY, null);
        component.putClientProperty(MARGIN_KEY, null);
        component.putClientProperty(RESIZE_TO_KEY, null);
    }

    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // New children always go on the default layer at index 0.
        super.setLayer(comp, JLayeredPane.DEFAULT_LAYER);
        // Position 0 puts the newest child in front of earlier ones within the layer, whatever
        // index was asked for. Container then hands the constraints to
        // StackPaneLayout.addLayoutComponent.
        super.addImpl(comp, constraints, 0);
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return optimizedDrawing;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (null != painter) {
            painter.paint((Graphics2D) g);
        } else {
            super.paintComponent(g);
        }
    }
}
