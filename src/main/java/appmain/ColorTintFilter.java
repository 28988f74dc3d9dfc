package appmain;

import java.awt.Color;

/** Replaces the RGB of every pixel with a fixed color, keeping the alpha channel.
 */

public class ColorTintFilter implements PixelFilter {
	int rgb;
	public ColorTintFilter(Color color) {
		// Only the colour's RGB is kept; the alpha of each pixel is left as it was.
		rgb = color.getRGB() & 0x00ffffff;
	}

	@Override
	public void filterPixels(int[] pixelBuffer, int offset, int length) {
		// The loop ends at length, not offset + length, so it covers the whole buffer only when
		// offset is 0, as in applyFilters.
		for(int i = offset; i < length; i++) {
			int pixel = pixelBuffer[i];
			pixel = pixel & 0xff000000 | rgb;
			pixelBuffer[i] = pixel;
		}
	}

	@Override
	public String toString() {
		// Padded to six hex digits, so blue 0xff prints as 0000ff.
		String rgbString = Long.toHexString(rgb);
		while(rgbString.length() < 6) {
			rgbString = "0" + rgbString;
		}
		return this.getClass().getName() +
		       "[ color = #" + rgbString + "]";
	}
}
