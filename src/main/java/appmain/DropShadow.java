package appmain;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;

public class DropShadow {
    private int size;
    private float opacity;
    private Color color;

    private PropertyChangeSupport changeSupport;

    public DropShadow() {
        this(5, 0.5f, Color.BLACK);
    }

    /**
     * Fields are preset so the setters fire change events from the defaults.
     */
    public DropShadow(int size, float opacity, Color color) {
        this.size = 5;
        this.opacity = 0.5f;
        this.color = Color.BLACK;
        changeSupport = new PropertyChangeSupport(this);
        setSize(size);
        setOpacity(opacity);
        setColor(color);
    }

    public void setColor(Color color) {
        if (color != null) {
            Color oldValue = this.color;
            this.color = color;
            changeSupport.firePropertyChange("shadow_color", oldValue, this.color);
        }
    }

    /**
     * Clamped to 0..1, e.g. 1.5 is stored as 1.
     */
    public void setOpacity(float opacity) {
        float oldValue = this.opacity;
        if (opacity < 0.0f) {
            this.opacity = 0.0f;
        }
        else if (opacity > 1.0f) {
            this.opacity = 1.0f;
        }
        else {
            this.opacity = opacity;
        }
        changeSupport.firePropertyChange("shadow_opacity", Float.valueOf(oldValue), Float.valueOf(this.opacity));
    }

    /**
     * Negative sizes clamp to 0.
     */
    public void setSize(int size) {
        int oldValue = this.size;
        if (size < 0) {
            this.size = 0;
        }
        else {
            this.size = size;
        }
        changeSupport.firePropertyChange("shadow_size", new Integer(oldValue), new Integer(this.size));
    }

    /**
     * Builds a shadow image from the source alpha only: horizontal box blur, then vertical box
     * blur with opacity and color applied.
     */
    public ScalableBufferedImage render(Renderable source) {
        // Freshly created buffered images are zeroed

        PixelImage org = ImageUtils.renderScaled(source, true);

        // We allocate symmetrical space for blur/shadow
        int borderThickness = (int)(size * org.scale + 0.5);
        int shadowSize = 2 * borderThickness;
        // Add shadowSize to both width and height
        int width = org.width + shadowSize;
        int height = org.height + shadowSize;

        // Equals borderThickness; the column window reads that many rows ahead.
        int gausHeight = shadowSize - borderThickness;
        int gausStart = height - gausHeight;

        // RGB component of shadow color
        int shadowRGB = (color.getRGB() & 0x00FFFFFF);
        // Color alpha scales the shadow, e.g. alpha 128 at opacity 0.5 gives about a quarter
        // strength.
        int alpha = (color.getRGB() >> 24) & 0xFF;
        if (shadowSize == 0) {
            // No blur: the shadow is the source's own shape in the shadow colour.
            BufferedImage flat = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            int[] pixels = ImageUtils.toPixelData(flat).pixels;
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = ((int) ((org.pixels[i] >>> 24) * opacity * alpha / 255.0f) << 24) | shadowRGB;
            }
            return new ScalableBufferedImage(flat, org.scale);
        }

        // Current pixel being processed has up to this many pixels influence it
        int[] convolver = new int[shadowSize];

        // Output is an image initialized to transparent
        BufferedImage tmp = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        int[] shadow = ImageUtils.toPixelData(tmp).pixels;
        // Distance from a shadow pixel to the pixel gausHeight rows below it
        int gausOffset = gausHeight * width;

        // Box filter weight for a kernel of shadowSize pixels
        float gausWeight = 1.0f / shadowSize;
        // Weight scaled by the shadow opacity and color alpha
        float gausPeak = (opacity * alpha / 255.0f) / shadowSize;

        // Lookup table for mapping (sum of inputs * alpha to index)
        int gausWeightLUTMaxIndex = 256 * shadowSize;
        // Sum of shadowSize alphas never exceeds 255 * shadowSize, so it always fits the table.
        int[] gausWeightLUT = new int[gausWeightLUTMaxIndex];
        for (int i = 0; i < gausWeightLUT.length; i++) {
            gausWeightLUT[i] = (int) (i * gausWeight);
        }
        int[] gausPeakLUT = new int[gausWeightLUTMaxIndex];
        for (int i = 0; i < gausPeakLUT.length; i++) {
            gausPeakLUT[i] = (int) (i * gausPeak);
        }

        // Read offset within the blurred buffer
        int iShad = 0;
        // Offset for shadow pixel
        int iTmp = borderThickness * width;

        // Pass 1: Blur each row of the original horizontally
        for (int y = 0; y < org.height; y++) {
            // Reset the kernel.
            for (int i = 0; i < shadowSize; i++) {
                convolver[i] = 0;
            }
            int sum = 0;
            int insertAt = 0;
            // Starting offset for this line
            int colStart = y * org.width;
            // Convolve every pixel of the original line.
            for (int x = 0; x < org.width; x++) {
                // Convolver is weighted by alpha value
                int alpha2 = gausWeightLUT[sum];
                // The output trails the input by the window, shifting the blurred row right.
                shadow[iTmp++] = alpha2 << 24;
                sum -= convolver[insertAt];
                int nextVal = org.pixels[colStart + x] >>> 24;
                convolver[insertAt] = nextVal;
                sum += nextVal;
                if (++insertAt >= shadowSize) {
                    insertAt -= shadowSize;
                }
            }
            // Drain the kernel over shadowSize trailing empty pixels.
            for (int x = 0; x < shadowSize; x++) {
                int alpha2 = gausWeightLUT[sum];
                shadow[iTmp++] = alpha2 << 24;
                sum -= convolver[insertAt];
                if (++insertAt >= shadowSize) {
                    insertAt -= shadowSize;
                }
            }
        }

        // Pass 2: Blur columns vertically and apply the shadow color
        for (int x = 0; x < width; x++) {
            // Sum of the alphas currently in the kernel
            int sum = 0;
            int insertAt = 0;
            iShad = x;
            // Leading zero slots fade the top edge in.
            for (int i = 0; i < borderThickness; i++) {
                convolver[insertAt++] = 0;
            }
            // Preload the kernel with the top of the column
            for (int i = 0; i < gausHeight; i++) {
                int nextVal = shadow[iShad] >>> 24;
                convolver[insertAt++] = nextVal;
                sum += nextVal;
                // Plus a column iteration
                iShad += width;
            }
            iTmp = x;
            insertAt = 0;
            for (int y = 0; y < gausStart; y++) {
                // Writes in place is fine: the read is always gausOffset rows ahead of the write.
                shadow[iTmp] = (gausPeakLUT[sum] << 24) | shadowRGB;
                sum -= convolver[insertAt];
                int nextVal = shadow[iTmp + gausOffset] >>> 24;
                convolver[insertAt] = nextVal;
                sum += nextVal;
                if (++insertAt >= shadowSize) {
                    insertAt -= shadowSize;
                }
                iTmp += width;
            }
            // Remaining rows only drain the kernel
            for (int y = gausStart; y < height; y++) {
                shadow[iTmp] = (gausPeakLUT[sum] << 24) | shadowRGB;
                sum -= convolver[insertAt];
                if (++insertAt >= shadowSize) {
                    insertAt -= shadowSize;
                }
                iTmp += width;
            }
        }

        // Keeps the source scale so the shadow draws at the same logical size.
        return new ScalableBufferedImage(tmp, org.scale);
    }
}
