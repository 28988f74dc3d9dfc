/*
 * Receives pixel data from an ImageProducer for an ImageLoader and writes it into the loader's
 * ARGB image. setDimensions must run before any setPixels, because both pixel methods require the
 * image to exist. Each setPixels call converts a rectangle row by row into a scanLine buffer,
 * using the fastest path that the cached ColorModelInfo allows. imageComplete records the status,
 * marks the loader done, detaches from the producer and wakes the waiting loader.
 */
package appmain;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Objects;

class LoaderImageConsumer implements ImageConsumer {
    ColorModelInfo cachedModel;
    final ImageLoader loader;

    LoaderImageConsumer(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void setDimensions(int width, int height) {
        // Zero or negative sizes are rejected before anything is allocated.
        if (width <= 0) throw new IllegalArgumentException("Width must be greater than zero.  (" + width + ")");
        if (height <= 0) throw new IllegalArgumentException("Height must be greater than zero.  (" + height + ")");

        // A repeated call with the same size is a no-op; a different size after allocation throws
        // IllegalStateException.
        if (loader.image != null) {
            if (loader.image.getWidth() == width && loader.image.getHeight() == height) return;
            throw new IllegalStateException("width=" + width + ", height=" + height + ", img=" + loader.image);
        }
        // TYPE_INT_ARGB stores each packed ARGB int from scanLine as one pixel through
        // setDataElements.
        loader.image = new MutableBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    @Override
    public void setProperties(Hashtable<?, ?> props) {
        for (var entry : props.entrySet()) {
            // Keys are stored as strings, and a later value for the same key overwrites the
            // earlier one.
            loader.properties.put(String.valueOf(entry.getKey()), entry.getValue());
        }
    }

    /**
     * The announced model is ignored because every setPixels call carries its own model.
     */
    @Override
    public void setColorModel(ColorModel model) {
    }

    @Override
    public void setHints(int hintflags) {
    }

    @Override
    public void setPixels(int x, int y, int w, int h,
                          ColorModel model, byte[] pixels, int off, int scansize) {

        Objects.requireNonNull(loader.image);
        // One row buffer is reused for every row of the rectangle.
        final int[] scanLine = new int[w];
        final ColorModelInfo info = lookupInfo(model);
        // If the palette is pre-defined then use that instead of calling model.getRGB
        if (info.palette != null) {
            for (int yPos = y; yPos < (y + h); yPos++) {
                for (int xPos = x; xPos < (x + w); xPos++) {
                    // The index is off plus (yPos - y) * scansize plus (xPos - x); for example,
                    // off 0, scansize 10, row 2 and column 3 give 23.
                    final byte pixel = pixels[(yPos - y) * scansize + (xPos - x) + off];
                    final int unsignedByte;
                    // Java bytes are signed, so -1 maps to index 255 and -128 maps to 128.
                    if (pixel >= 0) { // normal positive byte value
                        unsignedByte = pixel;
                    } else { // negative byte value stands for the unsigned range 128 - 255
                        unsignedByte = pixel + 256;
                    } // if
                    // Should be OK because palette was created to match the original color model
                    scanLine[xPos - x] = info.palette[unsignedByte];
                } // for

                // Writes one row of w pixels starting at column x.
                loader.image.getRaster().setDataElements(x, yPos, w, 1, scanLine);
            } // for

        } else {
            final int transIndex;
            // palette is null here, so the model is either non-indexed or indexed with more than
            // 256 entries.
            transIndex = model instanceof IndexColorModel
                    ? ((IndexColorModel) model).getTransparentPixel() : -1; // -1 is "no transparent pixel"
            // Fallback for color models without a prepared palette: use model.getRGB(index)
            for (int yPos = y; yPos < (y + h); yPos++) {
                for (int xPos = x; xPos < (x + w); xPos++) {
                    // Masking with 0xff yields the same 0..255 index as the signed-byte branch
                    // above.
                    final int unsignedByte = pixels[(yPos - y) * scansize + (xPos - x) + off] & 0x00_000000_000000ff;
                    final int rgb;
                    // Unlike ColorModelInfo, the transparent index becomes 0 here even when the
                    // model has no alpha.
                    if (unsignedByte == transIndex) // is the pixel the transparent color?
                        rgb = 0;
                    else  // do the lookup
                        rgb = model.getRGB(unsignedByte); // index can be 0..255 now 0x00 / 0xff

                    scanLine[xPos - x] = rgb;
                } // for
                loader.image.getRaster().setDataElements(x, yPos, w, 1, scanLine);
            } // for
        } // if
    } // setPixels

    @Override
    public void setPixels(int x, int y, int w, int h,
                          ColorModel model, int[] pixels, int off, int scansize) {
        Objects.requireNonNull(loader.image);

        final ColorModelInfo info = lookupInfo(model);

        final int[] scanLine = new int[w];
        // Default ARGB data already matches the image's layout, so rows are copied unchanged.
        if (info.isDefaultRgb) {
            for (int yPos = y; yPos < (y + h); yPos++) {
                System.arraycopy(pixels, (yPos - y) * scansize + off, scanLine, 0, w);
                loader.image.getRaster().setDataElements(x, yPos, w, 1, scanLine);
            }
        } else if (info.isOpaqueRgb) {
            for (int yPos = y; yPos < (y + h); yPos++) {
                System.arraycopy(pixels, (yPos - y) * scansize + off, scanLine, 0, w);
                for (int i = 0; i < w; i++) {
                    final int argb = scanLine[i];
                    // The zero alpha byte wraps to 0xFF: 0x00123456 - 0x01000000 gives 0xFF123456
                    // in 32-bit arithmetic, an opaque pixel.
                    final int newData = (argb & 0x00_ffffff) - 0x01_000000; // alpha is byte 3
                    scanLine[i] = newData; //  AARRGGBB
                } // for
                loader.image.getRaster().setDataElements(x, yPos, w, 1, scanLine);
            }
        } else {
            for (int yPos = y; yPos < (y + h); yPos++) {
                for (int xPos = x; xPos < (x + w); xPos++) {
                    // Any other model converts each int through getRGB, one pixel at a time.
                    scanLine[xPos - x] = model.getRGB(pixels[(yPos - y) * scansize + (xPos - x) + off]);
                }
                loader.image.getRaster().setDataElements(x, yPos, w, 1, scanLine);
            }
        } // if

    } // setPixels

    private ColorModelInfo lookupInfo(final ColorModel model) {
        // The info is reused only for the identical model instance; alternating between two models
        // rebuilds it on every call.
        if (cachedModel != null && cachedModel.colorModel == model)
            return cachedModel;
        else {
            final ColorModelInfo info = new ColorModelInfo(model);
            cachedModel = info;
            return info;
        }
    } // lookupInfo

    @Override
    public void imageComplete(int status) {
        // status and done are written before entering the monitor; the loader reads them after its
        // timed wait returns.
        loader.status = status;
        loader.done = true;
        synchronized (loader) {
            loader.producer.removeConsumer(this);
            // A null producer tells awaitLoad's finally block that the consumer has already been
            // removed.
            loader.producer = null;
            loader.notifyAll();
        }
    } // imageComplete
}
