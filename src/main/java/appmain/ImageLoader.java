/*
 * Converts any AWT Image into a BufferedImage by consuming its ImageProducer directly. The private
 * constructor starts production with a LoaderImageConsumer, which allocates the target image,
 * writes pixels, collects properties and sets status and done. awaitLoad polls until done, throws
 * on error, abort or after 15 seconds, then copies the properties onto the result. The two static
 * models and sameColorModel let ColorModelInfo recognise pixel layouts that need little or no
 * per-pixel conversion.
 */
package appmain;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {
    static final DirectColorModel defaultModel = (DirectColorModel) ColorModel.getRGBdefault();
    /**
     * 32-bit RGB with red, green and blue masks and a zero alpha mask.
     */
    static final DirectColorModel opaqueRgbModel = new DirectColorModel(32, 0x00_ff0000, 0x00_00ff00, 0x00_0000ff, 0);

    public static BufferedImage toBufferedImage(Image image) {
        // An existing BufferedImage is returned as it is and is not flushed.
        if (image instanceof BufferedImage) return (BufferedImage) image;

        var loader = new ImageLoader(image);
        var result = loader.awaitLoad();

        // Releases the source image's resources once its pixels have been copied.
        image.flush();

        return result;
    }

    static boolean sameColorModel(DirectColorModel cmA, DirectColorModel cmB) {
        if (cmA.getAlphaMask() != cmB.getAlphaMask()) return false;
        if (cmA.getGreenMask() != cmB.getGreenMask()) return false;
        if (cmA.getRedMask() != cmB.getRedMask()) return false;
        if (cmA.getBlueMask() != cmB.getBlueMask()) return false;
        // Color spaces are compared by reference, not by equals.
        if (cmA.getColorSpace() != cmB.getColorSpace()) return false;
        if (cmA.isAlphaPremultiplied() != cmB.isAlphaPremultiplied()) return false;
        if (cmA.getTransferType() != cmB.getTransferType()) return false;
        if (cmA.getTransparency() != cmB.getTransparency()) return false;
        return true;
    }

    /**
     * Field initializers run before the constructor body, so the consumer already exists when
     * startProduction is called.
     */
    ImageConsumer consumer = new LoaderImageConsumer(this);
    int status = -1;
    boolean done = false;
    ImageProducer producer;
    MutableBufferedImage image;
    Map<String, Object> properties = new HashMap<>();

    private ImageLoader(Image image) {
        producer = image.getSource();
        producer.startProduction(consumer);
    }

    private MutableBufferedImage awaitLoad() {
        try {
            long startTime = System.currentTimeMillis();
            // wait until the consumer reports completion, error or abort
            do {
                try {
                    synchronized (this) {
                        // Each wait lasts at most one second, so done and the time limit are
                        // rechecked even if a notification is missed; imageComplete notifies this
                        // same monitor.
                        wait(1000);
                    }
                } catch (InterruptedException ie) {
                } // just keep sleeping
                // The 15 seconds count from the start of awaitLoad and are checked after every
                // wake-up.
                if (System.currentTimeMillis() - startTime > 15_000)
                    throw new RuntimeException("an image failed to load in 15 seconds");
            } while (!done);

            // The status comes from imageComplete; the properties below are applied only when
            // neither failure status occurred.
            if (status == ImageConsumer.IMAGEERROR) throw new RuntimeException("An error occurred.");
            if (status == ImageConsumer.IMAGEABORTED) throw new RuntimeException("The operation was aborted.");

            for (var entry : properties.entrySet())
                image.putProperty(entry.getKey(), entry.getValue());

            return image;
        } finally {
            synchronized (this) {
                // producer is null if imageComplete already detached the consumer; otherwise
                // removing it here stops deliveries after a timeout or failure.
                if (producer != null) producer.removeConsumer(consumer);
            }
        }
    }
}
