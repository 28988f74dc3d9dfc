/*
 * Precomputes facts about a ColorModel so LoaderImageConsumer can pick a fast pixel path. For a
 * direct model, it records whether the layout matches the default ARGB model or the opaque RGB
 * model. For an index model with at most 256 entries, it builds a palette of packed ARGB ints. The
 * model itself is kept so the info is reused only for that exact instance.
 */
package appmain;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

class ColorModelInfo {
    boolean isDefaultRgb;
    boolean isOpaqueRgb;
    int[] palette;
    // The original color model, to exactly match when the lookup table should be rebuilt
    ColorModel colorModel;

    ColorModelInfo(final ColorModel model) {
        colorModel = model;
        if (model instanceof DirectColorModel) {
            final DirectColorModel directModel = (DirectColorModel) model;
            isDefaultRgb = ImageLoader.sameColorModel(directModel, ImageLoader.defaultModel);
            isOpaqueRgb = ImageLoader.sameColorModel(directModel, ImageLoader.opaqueRgbModel);
        } else if (model instanceof IndexColorModel) {
            final IndexColorModel indexModel = (IndexColorModel) model;
            if (indexModel.getMapSize() <= 256) {
                palette = new int[indexModel.getMapSize()];
                for (int i = 0; i < palette.length; i++) {
                    final int red = indexModel.getRed(i);
                    final int green = indexModel.getGreen(i);
                    final int blue = indexModel.getBlue(i);
                    final int alpha = indexModel.getAlpha(i);
                    // Packs as AARRGGBB: alpha 255, red 0x10, green 0x20, blue 0x30 gives
                    // 0xFF102030; the shifted parts never overlap, so + acts like |.
                    palette[i] = (alpha << 24) + (red << 16) + (green << 8) + blue;
                } // for

                final int transIndex = indexModel.getTransparentPixel();
                // The transparent index is zeroed only when the model has alpha and the index lies
                // inside the palette; a map larger than 256 leaves palette null.
                if (indexModel.hasAlpha() && transIndex >= 0 && transIndex < palette.length)
                    palette[transIndex] = 0;
            } // if
        } // if
    } // ColorModelInfo

} // ColorModelInfo
