package appmain;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

public class ImageUtils {
    private static final File overrideDirectory = new File(
            System.getProperty("user.home")
            + File.separator
            + "som-override-images");
    /**
     * Checked once when the class loads, so a directory created later is not seen until restart.
     */
    private static final Boolean hasOverrideDirectory = overrideDirectory.exists();
    
    /** A wrapper that creates an image using a faster scheme for alpha + pixel
        manipulation.
     */
    public static MutableBufferedImage wrapDefaultRgb(int[] rgb, Dimension d) {
        ColorModel dstCM = ColorModel.getRGBdefault(); // ARGB, 8 bit ints, sRGB
        DataBufferInt dbi = new DataBufferInt(rgb, rgb.length);
        WritableRaster wr = Raster.createWritableRaster(
                dstCM.createCompatibleSampleModel(d.width, d.height), dbi, null);
        return new MutableBufferedImage(dstCM, wr, false, null);
    }

    /** A wrapper that creates an image using a faster scheme for pixel
        manipulation.  It is used to apply a color transform.
     */
    public static MutableBufferedImage wrapDirectRgb(int[] rgb, Dimension d) {
        ColorModel dstCM = new DirectColorModel(32, 0x00FF0000, 0x0000FF00,
                                                     0x000000FF);
        DataBufferInt dbi = new DataBufferInt(rgb, rgb.length);
        WritableRaster wr = Raster.createWritableRaster(
                dstCM.createCompatibleSampleModel(d.width, d.height), dbi, null);
        return new MutableBufferedImage(dstCM, wr, false, null);
    }

    /**
     * If possible, renders the renderable to a specific buffered image, and
     * returns a pixel buffer. The returned pixel int array may be
     * identical to a live integer array. (I.e. the data comes directly from
     * the BufferedImage.)
     *
     * @param renderable
     *            The renderable to convert to pixels.
     * @param scaled
     *            If true, scale the image by the renderable's scale, capped
     *            at the screen scale.
     * @return The pixels rendered by the renderable.
     */
    public static PixelImage renderScaled(Renderable renderable, boolean scaled) {
        float scale = Math.min(renderable.getScale(),
                ScalableImage.getScreenScale());
        if (renderable instanceof ImageRenderable && scale == 1.0f) {
            Image img = ((ImageRenderable) renderable).getImage();
            if (img instanceof BufferedImage)
                return toPixelData((BufferedImage) img);
        }
        else if (renderable instanceof ScalableBufferedImage && scale == 1.0f) {
            return toPixelData(((ScalableBufferedImage) renderable).getBufferedImage());
        }
        int w, h;
        if (scaled) {
            w = (int) (renderable.getWidth() * scale + 0.5);
            h = (int) (renderable.getHeight() * scale + 0.5);
        }
        else {
            w = renderable.getWidth();
            h = renderable.getHeight();
        }
        w = Math.max(1, w);
        h = Math.max(1, h);
        BufferedImage canvas = new BufferedImage(w, h,
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = canvas.createGraphics();
        if (scaled) {
            g.scale(scale, scale);
        }
        renderable.draw(g);
        g.dispose();
        PixelImage pixels = toPixelData(canvas);
        pixels.scale = scale;
        return pixels;
    }

    /**
     * Returns a pixel buffer representing a buffered image. The returned pixel
     * int array may be identical to a live integer array. (I.e. the data comes
     * directly from the BufferedImage.)
     *
     * @param img
     *            The buffered image for which to retrieve a pixel buffer.
     * @return A pixel buffer matching the image.
     */
    public static PixelImage toPixelData(BufferedImage img) {
        return PixelImage.of(img);
    }

    /**
     * Return an image guaranteed to be compatible with accelerated rendering.
     */
    public static MutableBufferedImage toCompatibleImage(BufferedImage img) {
        return convertImage(img, null);
    }

    /**
     * Return an image guaranteed to be of a particular type. If the type is
     * null, a compatible type is chosen. This is an expensive operation, so you
     * should use it sparingly.
     */
    public static MutableBufferedImage convertImage(BufferedImage img, Integer type) {
        if (img == null)
            return null;
        if (type != null) {
            MutableBufferedImage out = new MutableBufferedImage(
                    img.getWidth(), img.getHeight(), type);
            Graphics2D g = out.createGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
            return out;
        }
        else if (hasAlpha(img)) {
            // Replace with an efficiently copied version from the pixel data.
            int[] pixels = toPixelData(img).pixels;
            int[] pixelCopy = new int[pixels.length];
            System.arraycopy(pixels, 0, pixelCopy, 0, pixels.length);
            return ImageUtils.wrapDefaultRgb(pixelCopy, new Dimension(
                    img.getWidth(), img.getHeight()));
        }
        else if (img.getType() == BufferedImage.TYPE_INT_RGB) {
            // Wrap the pixel data directly.
            return ImageUtils.wrapDirectRgb(toPixelData(img).pixels,
                    new Dimension(img.getWidth(), img.getHeight()));
        }
        else {
            // Replace with a compatible format. 
            MutableBufferedImage out = new MutableBufferedImage(img.getWidth(),
                    img.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = out.createGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
            return out;
        }
    }

    // ----- Image Reading Methods -----

    /**
     * Load an image from a resource in the classpath, preferring a file of the
     * same name in the override directory.
     *
     * @param suffix
     *            The sort of image to load (i.e. "bmp", "jpg")
     * @param resourceName
     *            The name of the resource in the classpath for this image.
     * @return A buffered image; a failure to load is thrown as a wrapped exception.
     */
    public static MutableBufferedImage loadImage(String suffix, String resourceName) {
        try {
            BufferedImage img = null;
            if (hasOverrideDirectory) {
                // Check for a file to load.
                File overrideFile = new File(overrideDirectory.getPath() + File.separator
                        + resourceName);
                if (overrideFile.exists()) {
                    try (InputStream in = new FileInputStream(overrideFile)) {
                        img = decodeImage(suffix, in, resourceName, null, null, null);
                    }
                }
            }
            if (img == null) {
                try (InputStream in = ImageUtils.class.getResourceAsStream(resourceName)) {
                    img = decodeImage(suffix, in, resourceName, null, null, null);
                }
            }
            MutableBufferedImage mutable = new MutableBufferedImage(img);
            mutable.putProperty(ScalableImage.sourceKey, resourceName);
            return mutable;
        }
        catch (Exception e) {
            throw new WrappedException("Failed to read " + suffix + " from resource: " + resourceName,
                    e);
        }
    }

    /**
     * Get the size of an image stored in a resource.
     * 
     * @param suffix
     *            The image file type (i.e. "bmp", "jpg")
     * @param resourceName
     *            The name of the resource in the classpath for this image.
     * @return The size of the first image in the resource.
     */
    public static Dimension getImageSize(String suffix, String resourceName) {
        if (ImageUtils.class.getResource(resourceName) == null)
            throw new MissingResourceException("No image resource: " + resourceName, ImageUtils.class.getName(), resourceName);
        try {
            try (InputStream in = ImageUtils.class.getResourceAsStream(resourceName)) {
                return readImageSize(suffix, in, null);
            }
        }
        catch (Exception e) {
            throw new WrappedException("Failed to read " + suffix + " from resource: " + resourceName,
                    e);
        }
    }

    // ----- Helper Methods -----

    public static Dimension readImageSize(String suffix, InputStream in, ScaleMode scaleMode) {
        try {
            ImageIO.setUseCache(false);
            Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffix);
            if (!iter.hasNext())
                throw new IllegalStateException("No readers found for type " + suffix);
            ImageReader reader = iter.next();
            try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
                reader.setInput(iis);
                int width = reader.getWidth(0); // Read the first subimage.
                int height = reader.getHeight(0);
                if (scaleMode == null)
                    scaleMode = ScaleMode.NONE;
                return scaleMode.scaleSize(new Dimension(width, height));
            }
            finally {
                reader.dispose();
            }
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Failed to read " + suffix + " from stream.", e);
        }
    }

    /**
     * Read an image stored in the specified type.
     * 
     * @param suffix
     *            The image file type (i.e. "bmp", "jpg")
     * @param in
     *            A stream from which to read the image data.
     * @param nonDefaultType
     *            If non-null, an image type to request.
     * @return The decoded image.
     */
    private static BufferedImage decodeImage(String suffix, InputStream in,
            String sourceName, Integer nonDefaultType, Dimension targetSize,
            ScaleMode mode) {
        try {
            ImageIO.setUseCache(false);

            Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix(suffix);
            if (!iter.hasNext())
                throw new IllegalStateException("No readers found for type " + suffix);

            ImageReader reader = iter.next();
            ImageInputStream iis = ImageIO.createImageInputStream(in);
            reader.setInput(iis);

            ImageReadParam readParam = new ImageReadParam();
            Collection<Integer> compatibleTypes = new LinkedList<>();
            // If no type is requested, the screen's translucent and opaque compatible types are
            // both acceptable. The last matching reader type becomes the destination.
            if (nonDefaultType == null) {
                compatibleTypes.add(compatibleType(Transparency.TRANSLUCENT));
                compatibleTypes.add(compatibleType(Transparency.OPAQUE));
            }
            else {
                // Accept only the requested type.
                compatibleTypes.add(nonDefaultType);
            }
            Iterator<ImageTypeSpecifier> types = reader.getImageTypes(0);
            while (types.hasNext()) {
                ImageTypeSpecifier spec = types.next();
                BufferedImage img = spec.createBufferedImage(1, 1);
                int type = img.getType();
                if (compatibleTypes.contains(type))
                    readParam.setDestinationType(spec);
            }

            BufferedImage bi = reader.read(0, readParam); // Read first image.
            reader.dispose();
            iis.close();
            if (mode != null)
                bi = mode.scaleImage(bi);

            Dimension resize = null;
            if (targetSize != null) {
                // If it's bigger than the target size, we need to resize it.
                // Compute a new scale factor.
                ScaledPosition fit = computeFit(bi.getWidth(), bi.getHeight(),
                        targetSize.width, targetSize.height, true, false, false);
                // The image is resized only when fitting it would shrink it, and it is converted
                // when the decoded type is not acceptable. Only a change in size is logged and
                // tracked.
                if (fit.scale < 1.0f)
                    resize = fit.position.getSize();
            }
            if (resize != null || !compatibleTypes.contains(bi.getType())) {
                // Resize and/or convert to a compatible type.
                BufferedImage resized = resizeImage(bi, nonDefaultType, resize);
                if (resized.getWidth() != bi.getWidth()
                        || resized.getHeight() != bi.getHeight()) {
                    if (sourceName == null)
                        sourceName = "an image";
                    Log.logf("Scaled %s from %sx%s to %sx%s", sourceName, bi.getWidth(),
                            bi.getHeight(), resized.getWidth(), resized.getHeight());
                    // Track every resize.
                    Analytics.enqueueEvent("AppImageImportResize",
                            FormUtils.mapOf(
                                    "sourceSize", bi.getWidth() + "x" + bi.getHeight(),
                                    "finalSize", resized.getWidth() + "x" + resized.getHeight()));
                }
                bi = resized;
            }
            return bi;
        }
        catch (Exception e) {
            throw new IllegalArgumentException("Failed to read " + suffix + " from stream.",
                    e);
        }
    }

    // Get a compatible image type for an image with the specified
    // transparency in the system's default graphics configuration.
    private static Integer opaqueType = null;
    private static Integer translucentType = null;
    private static Integer bitmaskType = null;

    /**
     * All three types come from the default screen configuration on first use. Any transparency
     * value other than the three constants throws.
     */
    private static int compatibleType(int transparency) {
        if (opaqueType == null) {
            GraphicsConfiguration config = GraphicsEnvironment
                    .getLocalGraphicsEnvironment().getDefaultScreenDevice()
                    .getDefaultConfiguration();
            // Computed once and cached.
            opaqueType = config.createCompatibleImage(1, 1, Transparency.OPAQUE)
                    .getType();
            translucentType = config.createCompatibleImage(1, 1,
                    Transparency.TRANSLUCENT).getType();
            bitmaskType = config.createCompatibleImage(1, 1, Transparency.BITMASK)
                    .getType();
        }
        switch (transparency) {
        case Transparency.OPAQUE:
            return opaqueType;
        case Transparency.BITMASK:
            return bitmaskType;
        case Transparency.TRANSLUCENT:
            return translucentType;
        default:
            throw new IllegalArgumentException("unrecognized transparency: "
                    + transparency);
        }
    }

    /**
     * A null type yields a screen-compatible image with the source's transparency. Drawing is
     * bicubic and scaled only when the size differs. The source is flushed afterward.
     */
    private static BufferedImage resizeImage(BufferedImage bi, Integer type,
            Dimension targetSize) {
        if (targetSize == null) {
            // Just convert the image to the proper type.
            targetSize = new Dimension(bi.getWidth(), bi.getHeight());
        }
        BufferedImage resized;
        if (type == null) {
            resized = GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getDefaultScreenDevice().getDefaultConfiguration()
                    .createCompatibleImage(targetSize.width, targetSize.height,
                            bi.getTransparency());
        }
        else {
            resized = new BufferedImage(targetSize.width, targetSize.height, type);
        }
        Graphics2D g = resized.createGraphics();
        if (targetSize.width != bi.getWidth() || targetSize.height != bi.getHeight()) {
            double scaleX = (double) targetSize.width / bi.getWidth();
            double scaleY = (double) targetSize.height / bi.getHeight();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.scale(scaleX, scaleY);
        }
        g.drawImage(bi, 0, 0, null);
        g.dispose();
        bi.flush();
        return resized;
    }

    /**
     * Each side grows by four times the padding. For example, 10x10 with padding 2 gives 18x18.
     */
    public static Dimension paddedSize(int width, int height, int padding) {
        return new Dimension(width + 4 * padding, height + 4 * padding);
    }

    public static Point shiftPoint(Point p, int amount) {
        return new Point(p.x - amount / 2, p.y - amount / 2);
    }

    public static ScalableBufferedImage createShadow(Image img, int shadowSize) {
        return createShadow(new ImageRenderable(img), shadowSize);
    }

    /**
     * The shadow is drawn, then the original shape is cut out of it with DstOut at an offset of
     * half the shadow size, leaving only the surrounding shadow.
     */
    public static ScalableBufferedImage createShadow(Renderable r, int shadowSize) {
        DropShadow sh = new DropShadow(shadowSize / 2, 0.9f, Color.BLACK);
        ScalableBufferedImage shadow = sh.render(r);
        Graphics2D g = shadow.createGraphics();
        g.setComposite(AlphaComposite.DstOut);
        g.translate(shadowSize / 2, shadowSize / 2);
        r.draw(g);
        g.dispose();
        return shadow;
    }

    /**
     * This centres the source in the target. The tighter axis, compared to thousandths, sets the
     * scale. A result one pixel short of the target is bumped up, and evenSize forces even sides.
     * For example, 200x100 into 100x100 gives a scale of 0.5 and a 100x50 rectangle at (0,25).
     */
    public static ScaledPosition computeFit(int srcWidth, int srcHeight, int targetWidth,
            int targetHeight, boolean onlyShrinks, boolean evenSize,
            boolean scaleMatters) {
        float widthScale = (targetWidth * 1.0f) / srcWidth;
        float heightScale = (targetHeight * 1.0f) / srcHeight;

        int w, h;
        float scale = 1.0f;
        // Height must be strictly smaller, so a source exactly as tall as the target still goes
        // through the scaling branch.
        if (onlyShrinks && srcWidth <= targetWidth && srcHeight < targetHeight) {
            // No scaling.
            w = srcWidth;
            h = srcHeight;
        }
        else if (scaleMatters ? (widthScale != 1.0 || heightScale != 1.0)
                : (heightScale < 1.0 || widthScale < 1.0)) {
            if ((int) (heightScale * 1000) < (int) (widthScale * 1000)) {
                // The height is the constraint.
                w = Math.round(srcWidth * heightScale);
                if (w == targetWidth - 1 || (w % 2 != 0 && evenSize)) {
                    w++; // Round up by 1.
                }
                scale = w * 1.0f / srcWidth;
                h = Math.round(srcHeight * scale);
                if (targetHeight == h - 1) {
                    h--;
                }
                if (h == targetHeight - 1 || (h % 2 != 0 && evenSize)) {
                    h++; // Round up by 1.
                }
            } else {
                // The width is the constraint.
                h = Math.round(srcHeight * widthScale);
                if (h == targetHeight - 1 || (h % 2 != 0 && evenSize)) {
                    h++; // Round up by 1.
                }
                scale = h * 1.0f / srcHeight;
                w = Math.round(srcWidth * scale);
                if (targetWidth == w - 1) {
                    w--;
                }
                if (w == targetWidth - 1 || (w % 2 != 0 && evenSize)) {
                    w++; // Round up by 1.
                }
            }
        }
        else {
            // No scaling.
            w = srcWidth;
            h = srcHeight;
        }
        int xoff = (targetWidth - w) / 2;
        int yoff = (targetHeight - h) / 2;
        ScaledPosition pos = new ScaledPosition();
        pos.position = new Rectangle(xoff, yoff, w, h);
        pos.scale = scale;
        return pos;
    }
    
    public static boolean hasAlpha(BufferedImage img) {
        return img.getType() == BufferedImage.TYPE_INT_ARGB
                    || img.getType() == BufferedImage.TYPE_INT_ARGB_PRE;
    }
}
