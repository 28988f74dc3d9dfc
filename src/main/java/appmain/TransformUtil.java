package appmain;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/** Affine transforms that map one rectangle onto another. */
public class TransformUtil {
    /** Maps from's corners onto to's corners, scaling each axis on its own. */
    public static AffineTransform createTransform(Rectangle2D from, Rectangle2D to) {
        // Applied right to left: shift from's corner to the origin, scale, then move to to's
        // corner. For example, from (10,10,100,50) to (0,0,200,200) maps (10,10) to (0,0) and
        // (110,60) to (200,200).
        AffineTransform transform = AffineTransform.getTranslateInstance(to.getX(), to.getY());
        transform.scale(to.getWidth() / from.getWidth(), to.getHeight() / from.getHeight());
        transform.translate(-from.getX(), -from.getY());
        return transform;
    }

    public static AffineTransform between(Rectangle2D from, Rectangle2D to) {
        return createTransform(from, to);
    }
}
