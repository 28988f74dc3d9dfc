package appmain;

import javax.swing.JComponent;

/** A filter consulted by FilteringRepaintManager before a dirty
 * region is passed on to the RepaintManager.
 */

public interface DirtyRegionFilter
  {
  /** Return true if the region should not proceed with further
   * processing to the RepaintManager.
   */
  boolean filterDirtyRegion(JComponent component,
                            int x, int y, int width, int height);
  }
