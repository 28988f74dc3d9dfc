/*
 * Supplies a Swing Border whose paint draws the implementor's shape as an antialiased outline;
 * implementors only provide getShape, while color, thickness, insets and painting have defaults
 * that can be overridden.
 */
package appmain;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.border.Border;

/** A border drawn as the antialiased outline of a shape, with
 * default color, thickness and insets.
 */
public interface ShapedBorder extends Border {
	default Shape getShape(int x, int y, Dimension dimension) {
		return getShape(x, y, dimension.width, dimension.height);
	}

	public Shape getShape(int x, int y, int width, int height);

	default boolean isPainted() {
		return true;
	}

	default Color getColor() {
		return new Color(128, 128, 128);
	}

	default int getThickness() {
		return 1;
	}

	default Insets getBorderInsets(Component component) {
		// Every inset equals the thickness, since fillInsets overwrites all four sides.
		return fillInsets(component, new Insets(getThickness(), getThickness(), getThickness(), getThickness()));
	}

	default public Insets fillInsets(Component component, Insets insets) {
		insets.right = insets.bottom = insets.left = insets.top = getThickness();
		return insets;
	}

	default public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
		// Painting is skipped when turned off, without graphics, or with zero thickness.
		if(!isPainted()) return;
		if(graphics == null) return;
		if(getThickness() == 0) return;
		Graphics2D g2 = (Graphics2D)graphics.create();
		try {
			g2.setColor(getColor());
			g2.setStroke(new BasicStroke(getThickness()));
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Shifts the outline inward by half the stroke so the centered stroke stays inside the
			// area. Example: thickness 2, x 0, width 100 gives x 1, width 98, and the shape gets
			// width 96.
			double baseOffset = (double)getThickness() / 2.;
			x = (int)Math.round(x + baseOffset);
			y = (int)Math.round(y + baseOffset);
			width = (int)Math.round(width - baseOffset * 2.);
			height = (int)Math.round(height - baseOffset * 2.);
			g2.draw(getShape(x, y, new Dimension(width - 2, height - 2)));
		} finally {
			g2.dispose();
		}
	}

	default boolean isBorderOpaque() {
		return false;
	}
}
