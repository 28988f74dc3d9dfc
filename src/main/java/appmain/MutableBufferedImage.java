/*
 * Layers a lazily created map of added properties over those fixed at construction. Lookups check
 * the added map first and fall back to the base table; getPropertyNames merges both name sets.
 * Copies and sub-images receive a snapshot of every non-null property from propertiesOf, so
 * properties added to the source afterwards do not reach them. Property reads and writes
 * synchronize on the image.
 */
package appmain;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * BufferedImage subclass whose properties can be added and changed after
 * construction. Sub-images carry over the properties of their parent.
 **/
public class MutableBufferedImage extends BufferedImage
{
    /**
     * Null until the first putProperty; an entry here shadows a constructor-supplied property of
     * the same name.
     */
    Map properties = null;

    public MutableBufferedImage(
            ColorModel colormodel, WritableRaster writableraster, boolean premultiplied, Hashtable propertyTable )
    {
        super( colormodel, writableraster, premultiplied, propertyTable );
    }

    public MutableBufferedImage(int width, int height, int imageType) {
        super( width, height, imageType );
    }

    /**
     * The new image uses the source's raster rather than a pixel copy, so drawing on either
     * changes both; only the property table is a snapshot.
     */
    public MutableBufferedImage(BufferedImage image) {
        this(
                image.getColorModel(), image.getRaster(),
                image.isAlphaPremultiplied(),
                propertiesOf( image ) );
    }

    /**
     * The child raster shares pixel data with this image, offset so that createSubimage(10, 20, 5,
     * 5) maps child pixel (0, 0) to parent pixel (10, 20).
     */
    public MutableBufferedImage createSubimage(int x, int y, int w, int h) {
        return new MutableBufferedImage(
                getColorModel(),
                getRaster().createWritableChild( x, y, w, h, 0, 0, null ),
                getColorModel().isAlphaPremultiplied(),
                propertiesOf( this ) );
    }

    /**
     * Null name arrays become an empty table, and null values are skipped because Hashtable
     * rejects null values with a NullPointerException.
     */
    public static Hashtable propertiesOf(
            BufferedImage image ) {
        String propertyNames[] = image.getPropertyNames();
        if (propertyNames == null) {
            propertyNames = new String[0];
        }
        final Hashtable propertiesTableBeingBuilt = new Hashtable( propertyNames.length );
        for (final String propertyName : propertyNames) {
            final Object propertyValue = image.getProperty( propertyName );
            if (propertyValue != null) {
                propertiesTableBeingBuilt.put( propertyName, propertyValue );
            }
        }
        return propertiesTableBeingBuilt;
    }

    @Override
    public synchronized Object getProperty(String name, ImageObserver observer) {
        if (properties != null) {
            Object property = properties.get( name );
            if (property != null) {
                return property;
            }
        }
        return super.getProperty( name, observer );
    }

    @Override
    public synchronized Object getProperty(String name) {
        if (properties != null) {
            Object property = properties.get( name );
            if (property != null) {
                return property;
            }
        }
        // Checking membership first makes an unknown name return null rather than the
        // Image.UndefinedProperty marker that BufferedImage returns.
        String[] propertyNames = super.getPropertyNames();
        if (propertyNames != null) {
            if (Arrays.asList( propertyNames ).contains( name )) {
                return super.getProperty( name );
            }
        }
        return null;
    }

    @Override
    public synchronized String[] getPropertyNames() {
        // A LinkedHashSet drops a name that appears both at construction and in the added map, and
        // keeps base names ahead of added ones.
        Collection<String> propertyNames = new LinkedHashSet<>();

        String[] superPropertyNames = super.getPropertyNames();
        if (superPropertyNames != null) {
            propertyNames.addAll( Arrays.asList( superPropertyNames ) );
        }
        if (properties != null) {
            propertyNames.addAll( properties.keySet() );
        }
        return propertyNames.toArray( new String[propertyNames.size()] );
    }

    public synchronized void putProperty( String key, Object value ) {
        if (properties == null) {
            properties = new HashMap();
        }
        // A null value is stored, but getProperty treats it as absent and falls back to the base
        // value, and propertiesOf leaves it out of copies.
        properties.put( key, value );
    }

    public synchronized void putProperties( Map map ) {
        for (Object object : map.entrySet()) {
            Map.Entry entry = (Map.Entry) object;
            // Keys must be Strings; any other key throws ClassCastException partway through,
            // leaving earlier entries already stored.
            putProperty( (String) entry.getKey(), entry.getValue() );
        }
    }

    public Map getProperties() {
        // Returns a fresh Hashtable snapshot, so changes to it do not touch this image.
        return propertiesOf( this );
    }

    @Override
    public String toString() {
        String prefix = "MutableBufferedImage@" + Integer.toHexString( hashCode() ) + ": ";
        final Map<String, Object> props = getProperties();
        if (!props.isEmpty()) {
            // The entry under ScalableImage.sourceKey is shown under the shorter key "source"; only the
            // copy is altered.
            String source = (String) props.remove( ScalableImage.sourceKey );
            if (source != null) {
                props.put( "source",
                        source );
            }
            prefix += " " + props + " ";
        }
        return prefix + "type = " + getType() + " " + getColorModel() + " " + getRaster();
    }

    @Override
    public BufferedImage getSubimage(int x, int y, int w, int h) {
        // Redirects BufferedImage.getSubimage callers to the version that carries properties over.
        return createSubimage( x, y, w, h );
    }
}
