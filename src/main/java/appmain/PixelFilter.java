package appmain;

import java.io.Serializable;

/**
 * Serializable, so filters can be stored with objects that hold them.
 */
public interface PixelFilter
  extends Serializable {
  /** Implementors must filter the specified pixel subbuffer */
  public void filterPixels(int pixelBuffer[], int offset, int length);
}
