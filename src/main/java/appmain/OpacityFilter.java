package appmain;

/** Scale the alpha level of an image by a factor between [0,1]
 */

public class OpacityFilter
  implements PixelFilter {
  float opacity;

  /** Construct an OpacityFilter which scales the existing alpha levels
   *  by a factor between 0 and 1.
   */
  public OpacityFilter(float opacity) {
    // Values outside the range would overflow or flip the alpha byte.
    if((opacity < 0f)||(opacity > 1f))
      throw new IllegalArgumentException("opacity must be between [0,1]");
    this.opacity = opacity;
  }

  /** Scale the alpha channel of each pixel by the opacity */
  public void filterPixels(int pixelBuffer[], int offset, int length) {
    for(int i = offset; i < (offset + length); i++) {
      int pixel = pixelBuffer[i];
      int alpha = (pixel>>24) & 0xff;
      // Truncates; for example, alpha 255 at 0.4 becomes 102.
      alpha = (int)(alpha * opacity);
      pixel = (pixel & 0x00ffffff) + (alpha<<24);
      pixelBuffer[i] = pixel;
    }
  }
}
