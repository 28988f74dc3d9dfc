/*
 * Represents a rectangle on the screen, held in virtual coordinates, together with the
 * GraphicsConfiguration of the screen it lies on. When no configuration is given, or after
 * deserialization, computeConfiguration infers one from the screens whose bounds contain the
 * rectangle, or failing that intersect it. Conversions to other coordinate spaces go through
 * CoordinateSpace with that configuration, and the location is handed out as a ScreenPoint. Static
 * helpers compare devices, read screen insets and compute the display scale as a percentage, which
 * getSizeIn and toString rely on. Two areas are equal only with equal bounds on the same device.
 */
package appmain;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

@SuppressWarnings( "serial" )
public class ScreenArea implements Serializable {

    /**
     * Rectangle in virtual space, always a Rectangle2D.Float created by the constructor; no method
     * returns it directly, so callers never share it.
     */
    private Rectangle2D bounds;
    // Not serializable, so it is inferred from the bounds again after deserialization
    private transient GraphicsConfiguration configuration;
    
    /**
     * Two null configurations count as the same device. Otherwise devices match by ID string, so
     * different configurations of one screen compare equal.
     */
    public static boolean sameDevice( GraphicsConfiguration a,  GraphicsConfiguration b ) {
        if ( a == null && b == null ) {
            return true;
        } else if ( a == null || b == null ) {
            return false;
        } else {
            return a.getDevice().getIDstring().equals(b.getDevice().getIDstring());
        }
    }
    
    /**
     * On Windows, the insets from ScreenInsets are divided by the device scale and rounded, so a
     * 60-pixel taskbar at scale 1.5 becomes 40. Other systems use the toolkit's insets unchanged,
     * and a null configuration gives zero insets.
     */
    public static Insets getInsets( GraphicsConfiguration gc ) {
        if ( gc == null ) {
            return new Insets( 0,0,0,0 );
        } else if ( OperatingSystem.isWindows() ) {
            Insets i = ScreenInsets.getInsets(gc);
            float scale = ScalableImage.getDeviceScale( gc.getDevice() );
            return new Insets( 
                    Math.round(( i.top / scale ) ),
                    Math.round(( i.left / scale )),
                    Math.round(( i.bottom / scale ) ),
                    Math.round(( i.right / scale ) )
                );
        } else {
            return Toolkit.getDefaultToolkit().getScreenInsets( gc );
        }
    }
    
    /**
     * The square root of the determinant is the uniform scale. For example, a 1.25 scale on both
     * axes gives a determinant of 1.5625 and a root of 1.25, and 125 + 0.5 truncated by the int
     * cast gives 125. Adding 0.5 rounds to the nearest percent, and null returns -1.
     */
    public static int getScalePercentOf( GraphicsConfiguration gc ) {
        if ( gc == null ) return -1;
        return (int) ( Math.sqrt( gc.getDefaultTransform().getDeterminant() ) * 100 + 0.5 );
    }
    
    /**
     * The bounds are copied into a new float rectangle, so later changes to the caller's rectangle
     * do not affect this area. A null gc is then inferred from the bounds.
     */
    public ScreenArea( GraphicsConfiguration gc, Rectangle2D bounds ) {
        this.configuration = gc;
        this.bounds = new Rectangle2D.Float(
                (float) bounds.getX(),
                (float) bounds.getY(),
                (float) bounds.getWidth(),
                (float) bounds.getHeight()
            );
        computeConfiguration();
    }

    /**
     * gc must not be null, since its bounds are read first. With excludeInsets the frame shrinks
     * by the insets, so 0,0 1920x1080 with a 40-pixel bottom inset becomes 0,0 1920x1040.
     */
    public ScreenArea( GraphicsConfiguration gc, boolean excludeInsets ) {
        this( gc, gc.getBounds() );
        if ( excludeInsets ) {
            Insets i = getInsets( gc );
            this.bounds.setFrame(
                    bounds.getX() + i.left, 
                    bounds.getY() + i.top,
                    bounds.getWidth() - i.left - i.right,
                    bounds.getHeight() - i.top - i.bottom );
        }
    }

    /**
     * The configuration is transient, so it is null after the default fields are read and is
     * inferred again from the bounds against the current screens.
     */
    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        computeConfiguration();
    }

    /**
     * The configuration stays null when two or more screens contain the area, or when none
     * contains it and zero or several intersect it.
     */
    private void computeConfiguration() {
        if ( configuration == null ) {
            // Try to infer the GraphicsConfiguration from the bounds
            Collection <GraphicsConfiguration> possible = new HashSet <>();
            for ( GraphicsDevice dev : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices() ) {
                if ( dev.getDefaultConfiguration().getBounds().contains( bounds ) ) {
                    possible.add( dev.getDefaultConfiguration() );
                }
            }
            if ( possible.size() == 1 ) {
                configuration = possible.iterator().next();
            } else if ( possible.isEmpty() ) {
                // The area may lie partly on a screen. Use the screen it
                // intersects if there is exactly one.
                for ( GraphicsDevice dev : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices() ) {
                    if ( dev.getDefaultConfiguration().getBounds().intersects( bounds ) ) {
                        possible.add( dev.getDefaultConfiguration() );
                    }
                }
                if ( possible.size() == 1 ) {
                    configuration = possible.iterator().next();
                }
            }
        }
    }
    
    /**
     * The constructor copies the bounds, so the copy has its own rectangle; a null configuration
     * is inferred again.
     */
    public ScreenArea copy() {
        return new ScreenArea( this.configuration, this.bounds );
    }
    
    /**
     * Get a log-friendly description of this ScreenArea
     */
    @Override
    public String toString() {
        // Without a configuration only the virtual rectangle is printed.
        if ( configuration == null ) {
            return "ScreenArea[ (-- AREA OFF SCREEN --)"
            + " v:" + TextUtils.describeRectangle(this.bounds) + " ]";
        } else {
            // Prints the top-left corner in native, virtual and transformed space, followed by the
            // virtual size.
            String location = "n:" + TextUtils.describePoint2D( this.getLocation().
                getPoint( CoordinateSpace.NATIVE ) )
                + " v:" + TextUtils.describePoint2D( this.getLocation().
                    getPoint( CoordinateSpace.VIRTUAL ) )
                + " t:" + TextUtils.describePoint2D( this.getLocation().
                    getPoint( CoordinateSpace.TRANSFORMED ) );
            location += " vsize:" + TextUtils.describeDimension( this.getSize() );
            // The whole-screen test runs first, so an area is tagged fullscreen reduced only when
            // it matches the inset-excluded bounds but not the full bounds.
            if ( this.isFullScreen() ) {
                return "ScreenArea[ " + this.configuration
                        + " (" + this.getScalePercent() + "%)"
                        + ", " + location + ", fullscreen]";
            } else if ( this.isFullScreenReduced() ) {
                return "ScreenArea[ " + this.configuration
                        + " (" + this.getScalePercent() + "%)"
                        + ", " + location + ", fullscreen reduced]";
            } else {
                return "ScreenArea[ " + this.configuration 
                        + " (" + this.getScalePercent() + "%)"
                        + ", " + location + "]";
            }
        }
    }
    
    public int getScalePercent() {
        return getScalePercentOf( getConfiguration() );
    }
    
    public float getScaleFactor() {
        // An unknown scale of -1 maps to factor 1, leaving sizes unscaled; 125 percent gives 1.25.
        int percent = getScalePercent();
        return ( percent == -1 ? 1F : percent / 100F );
    }
    
    @Override
    public int hashCode() {
        // Only the bounds are hashed, and equal areas always have equal bounds, so this agrees
        // with equals.
        return Objects.hashCode( this.bounds );
    }
    
    @Override
    public boolean equals( Object o ) {
        if ( !( o instanceof ScreenArea ) ) {
            return false;
        }
        ScreenArea other = (ScreenArea) o;
        // Both the rectangle and the device must match, so the same rectangle on two different
        // screens gives unequal areas.
        if ( !Objects.equals( other.bounds, bounds ) ) {
            return false;
        }
        // Utility to make sure they're on same screen
        if ( !sameDevice( configuration, other.configuration ) ) {
            return false;
        }
        return true;
    }
    
    public Rectangle2D getVirtualBounds() {
        return getBoundsIn( CoordinateSpace.VIRTUAL );
    }

    /**
     * Always returns a fresh Float copy. Every space that is not equivalent to VIRTUAL goes
     * through CoordinateSpace.toNativeBounds and needs a configuration, otherwise an
     * IllegalStateException is thrown.
     */
    public Rectangle2D getBoundsIn( CoordinateSpace system ) {
        Rectangle2D.Float bds = new Rectangle2D.Float(
                (float) bounds.getX(),
                (float) bounds.getY(),
                (float) bounds.getWidth(),
                (float) bounds.getHeight()
            );
        if ( system.isEquivalent( CoordinateSpace.VIRTUAL ) ) {
            return bds;
        } else {
            if (configuration == null) {
                throw new IllegalStateException("Can't get bounds for " + system + " system since no GraphicsConfiguration on ScreenArea!");
            }
            return CoordinateSpace.toNativeBounds(configuration, bds);
        }
    }

    public GraphicsConfiguration getConfiguration() {
        return getConfigurationIfOnScreen(false);
    }

    /**
     * Get the graphics configuration
     *
     * @param requireOnscreen If true the graphics configuration will be null
     * when the bounds are not completely contained in the screen device.
     * @return The graphics configuration, or null
     */
    public GraphicsConfiguration getConfigurationIfOnScreen(boolean requireOnscreen) {
        // With requireOnscreen, an area that extends past its screen's bounds yields null even
        // though a configuration is stored.
        if (requireOnscreen && configuration != null) {
            if(!this.configuration.getBounds().contains(getVirtualBounds())){
                return null;
            }
        }
        return configuration;
    }

    /**
     * The ScreenPoint constructor converts this virtual corner to native coordinates when a
     * configuration is present.
     */
    public ScreenPoint getLocation() {
        Point2D.Float point = new Point2D.Float(
                (float) bounds.getX(),
                (float) bounds.getY()
        );
        return new ScreenPoint(configuration, point);
    }

    /**
     * Get the size of the screen area in virtual screen space. If a specific
     * space is needed use {@link #getSizeIn(CoordinateSpace)
     * }.
     *
     * @return The virtual size
     */
    public Dimension getSize() {
        return getSizeIn(CoordinateSpace.VIRTUAL);
    }

    /**
     * Get the size of the screen area in the specific coordinate space.
     *
     * @param system The desired coordinate space
     * @return The size of the screen area.
     */
    public Dimension getSizeIn(CoordinateSpace system) {
        int width;
        int height;
        if (system.isEquivalent(CoordinateSpace.VIRTUAL)) {
            width = Math.round((float) bounds.getWidth());
            height = Math.round((float) bounds.getHeight());
        } else {//native or transform, they only differ by scale so get the size in virtual then adjust to the desired coordinate space.
            // Non-virtual sizes are multiplied by the scale factor, so a width of 800 at 150
            // percent becomes 1200. With no configuration the factor is 1.
            width = Math.round((float) bounds.getWidth() * getScaleFactor());
            height = Math.round((float) bounds.getHeight() * getScaleFactor());
        }
        return new Dimension(width, height);
    }

    /**
     * True only when the area equals its own screen's full bounds on the same device.
     */
    public boolean isFullScreen() {
        if(configuration==null) {
            return false;
        }
        return this.equals(new ScreenArea( configuration, false ));
    }
    
    /** Returns true if this screen area is the screen area 
     * of the current graphics configuration with the
     * screen insets excluded */
    public boolean isFullScreenReduced() {
        if(configuration==null) {
            return false;
        }
        return this.equals(new ScreenArea( configuration, true ));
    }
    
    @Override
    public Object clone() {
        // Delegates to copy rather than Object.clone, so the result has its own bounds rectangle.
        return copy();
    }
    
}
