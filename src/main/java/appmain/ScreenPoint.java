/*
 * Represents a point on the screen, stored in native coordinates, with the GraphicsConfiguration
 * of its screen. The constructor converts the given point to native when a configuration is
 * supplied. Otherwise it keeps the point as given, and assignConfiguration searches the screens
 * for one whose native bounds contain it; it does the same search again after deserialization.
 * getPoint converts back to virtual or transformed space through CoordinateSpace, and equality
 * needs the same point on the same device.
 */
package appmain;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Objects;

@SuppressWarnings("serial")
public class ScreenPoint implements Serializable {

    /**
     * Holds native coordinates whenever a configuration was given at construction.
     */
    private Point2D point;
    // Not serializable, so it is inferred from the screens again after deserialization
    private transient GraphicsConfiguration configuration;
    
    /**
     * Create a new screen point. When a graphics configuration is given, the
     * point is converted to native coordinates; otherwise it is kept as given.
     * @param configuration The graphics configuration.
     * @param point The point
     */
    public ScreenPoint( GraphicsConfiguration configuration, Point2D point ) {
        // A null point fails here at once rather than later in clone or in the conversion.
        Objects.requireNonNull(point);
        this.configuration = configuration;
        if (this.configuration != null) {
            this.point = CoordinateSpace.toNativePoint(this.configuration, point );
        } else {
            // Without a configuration the point is treated as already native, and it is cloned so
            // the caller's object is not shared.
            this.point = (Point2D) point.clone();
        }
        assignConfiguration();
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        assignConfiguration();
    }

    /**
     * Every screen is checked with no early exit, so when several screens' native bounds contain
     * the point, the last one in device order wins. When none does, the configuration stays null.
     */
    private void assignConfiguration() {
        if ( configuration == null ) {
            // Try to guess which screen the point is on based on its
            // coordinates in native space.
            GraphicsDevice[] devs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            for ( GraphicsDevice dev : devs ) {
                GraphicsConfiguration gconfig = dev.getDefaultConfiguration();
                ScreenArea screen  = new ScreenArea( gconfig, /* exclude insets */ false);
                if ( screen.getBoundsIn( CoordinateSpace.NATIVE ).contains( point ) ) {
                    this.configuration = gconfig;
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScreenPoint that = (ScreenPoint) o;
        return Objects.equals(point, that.point)
                // Utility to make sure they're on same screen
                && ScreenArea.sameDevice(configuration, that.configuration);
    }

    @Override
    public int hashCode() {
        // Only the point is hashed; equal points always hash equally, which keeps this consistent
        // with equals.
        return Objects.hash(point);
    }

    @Override
    public String toString() {
        String n = TextUtils.describePoint( this.getRoundedPoint( CoordinateSpace.NATIVE ) );
        String v = TextUtils.describePoint2D( this.getPoint( CoordinateSpace.VIRTUAL ) );
        String t = TextUtils.describePoint2D( this.getPoint( CoordinateSpace.TRANSFORMED ) );
        if ( this.configuration == null ) {
            return "ScreenPoint[ n:" + n + " v:" + v + " t:" + t + "]";
        } else {
            return "ScreenPoint[ " + this.configuration 
                    + " (" + ScreenArea.getScalePercentOf( this.configuration ) + "%)"
                    + ", n:" + n + " v:" + v + " t:" + t + "]";
        }
    }

    public Point2D getPoint( CoordinateSpace system ) {
        // Without a configuration no conversion is possible, so every space returns a clone of the
        // stored point. Otherwise TRANSFORMED is reached by converting to virtual first.
        if ( system.isEquivalent( CoordinateSpace.NATIVE ) || this.configuration == null ) {
            return (Point2D) point.clone();
        } else {
            Point2D ret = CoordinateSpace.toVirtualPoint( configuration, point );
            if ( system.isEquivalent( CoordinateSpace.TRANSFORMED )) {
                return CoordinateSpace.transformPoint( configuration, ret );
            } else {
                return ret;
            }
        }
    }

    public Point getRoundedPoint( CoordinateSpace system ) {
        Point2D p = getPoint( system );
        // Math.round on a float rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        int x = Math.round( (float) p.getX() );
        int y = Math.round( (float) p.getY() );
        return new Point( x, y );
    }

}
