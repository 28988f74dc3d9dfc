package appmain;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** Coordinate spaces for screen positions, with conversions between them based on a graphics configuration's
 * default transform. On Mac native coordinates coincide with virtual ones, elsewhere with transformed ones. */
public enum CoordinateSpace {
    /** Scaled coordinates as used by Swing. */
    VIRTUAL,
    /** Coordinates after applying the default transform of the graphics configuration. */
    TRANSFORMED, /** Actual pixel coordinates on the screen. */
    NATIVE;

    /**
     * toNative true maps virtual to native and false maps native to virtual; on Mac the
     * default transform is used directly.
     */
    private static AffineTransform computeTransform(GraphicsConfiguration graphicsConfig, boolean toNative) {
        Rectangle nativeBounds = graphicsConfig.getBounds();
        AffineTransform transform = graphicsConfig.getDefaultTransform();
        if (OperatingSystem.isMac()) {
            if (toNative) {
                return transform;

            } else {
                try {
                    return transform.createInverse();

                } catch (NoninvertibleTransformException nte) {
                    throw new RuntimeException(nte);

                }
            }
        } else {
            // map between the bounds and the bounds scaled by the default transform
            Rectangle2D.Double scaledBounds = new Rectangle2D.Double(nativeBounds.x, nativeBounds.y,
                    nativeBounds.width * transform.getScaleX(), nativeBounds.height * transform.getScaleY());
            AffineTransform crossTransform;
            if (toNative) {
                crossTransform = TransformUtil.createTransform(nativeBounds, scaledBounds);

            } else {
                crossTransform = TransformUtil.createTransform(scaledBounds, nativeBounds);
            }
            return crossTransform;
        }
    }

    /** Returns a copy of the point if native and virtual coordinates coincide, else the point converted by
     * inverseTransformPoint(). */
    public static Point2D toVirtualPoint(GraphicsConfiguration graphicsConfig, Point2D point) {
        // On Mac native and virtual coincide, so only other platforms convert.
        if (CoordinateSpace.NATIVE.isEquivalent(CoordinateSpace.VIRTUAL)) {
            return (Point2D) point.clone();

        } else {
            return inverseTransformPoint(graphicsConfig, point);

        }
    }

    /** Converts a point with the reverse direction of the configuration's transform. */
    public static Point2D inverseTransformPoint(GraphicsConfiguration graphicsConfig, Point2D point) {
        AffineTransform transform = computeTransform(graphicsConfig, false);
        return transform.transform(point, null);
    }

    /** Converts a rectangle with the reverse direction of the configuration's transform and returns its bounds. */
    public static Rectangle2D toVirtualBounds(GraphicsConfiguration graphicsConfig, Rectangle2D bounds) {
        AffineTransform transform = computeTransform(graphicsConfig, false);
        Shape shape = transform.createTransformedShape(bounds);
        return shape.getBounds2D();
    }

    /** Converts a rectangle with the forward direction of the configuration's transform and returns its bounds. */
    public static Rectangle2D toNativeBounds(GraphicsConfiguration graphicsConfig, Rectangle2D bounds) {
        AffineTransform transform = computeTransform(graphicsConfig, true);
        Shape shape = transform.createTransformedShape(bounds);
        return shape.getBounds2D();
    }

    /** Returns a copy of the point if native and virtual coordinates coincide, else the point converted by
     * transformPoint(). */
    public static Point2D toNativePoint(GraphicsConfiguration graphicsConfig, Point2D point) {
        if (CoordinateSpace.NATIVE.isEquivalent(CoordinateSpace.VIRTUAL)) {
            return (Point2D) point.clone();

        } else {
            return transformPoint(graphicsConfig, point);

        }
    }

    /** Converts a point with the forward direction of the configuration's transform. */
    public static Point2D transformPoint(GraphicsConfiguration graphicsConfig, Point2D point) {
        AffineTransform transform = computeTransform(graphicsConfig, true);
        return transform.transform(point, null);
    }

    /**
     * Each space is equivalent to itself; on Mac VIRTUAL matches NATIVE, elsewhere TRANSFORMED
     * matches NATIVE.
     */
    public boolean isEquivalent(CoordinateSpace other) {
        if (other == this) {
            return true;
        }
        if (OperatingSystem.isMac()) {
            if (this == CoordinateSpace.VIRTUAL && other == CoordinateSpace.NATIVE) {
                return true;
            } else if (this == CoordinateSpace.NATIVE && other == CoordinateSpace.VIRTUAL) {
                return true;
            } else {
                return false;
            }
        } else {
            if (this == CoordinateSpace.TRANSFORMED && other == CoordinateSpace.NATIVE) {
                return true;
            } else if (this == CoordinateSpace.NATIVE && other == CoordinateSpace.TRANSFORMED) {
                return true;
            } else {
                return false;
            }
        }
    }
}
