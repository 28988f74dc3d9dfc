/*
 * Computes the whole-pixel bounding box of a rectangle after applying a transform, rounding
 * outward.
 */
package appmain;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/** Integer device bounds of a rectangle under a transform.
 */
public class TransformedBounds {
	public TransformedBounds(AffineTransform xform, int x, int y, int width, int height) {
		bounds = xform.createTransformedShape(new Rectangle2D.Double(x, y, width, height)).getBounds2D();
		// Example: transformed x from 10.3 to 20.6 gives minX 10, maxX 21, width 11.
		minX = Math.round((float)(Math.floor(bounds.getMinX())));
		maxX = Math.round((float)(Math.ceil(bounds.getMaxX())));
		minY = Math.round((float)(Math.floor(bounds.getMinY())));
		maxY = Math.round((float)(Math.ceil(bounds.getMaxY())));
		this.width = maxX - minX;
		this.height = maxY - minY;
	}
	public final int minX, maxX, minY, maxY;
	public final int width, height;
	/**
	 * Unrounded transformed bounds, kept for sub-pixel offsets.
	 */
	final Rectangle2D bounds;
}
