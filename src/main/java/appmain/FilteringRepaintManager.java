/*
 * Lets registered DirtyRegionFilters swallow repaint requests: once installed as the current
 * RepaintManager, every dirty region passes through the shared static filter list first.
 */
package appmain;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * RepaintManager subclass which lets dirty region filters
 * swallow repaint requests.
 */
public class FilteringRepaintManager
  extends RepaintManager
{
  public static void install() {
    // Repeated calls keep the first installed instance.
    if(installed) return;
    installed = true;
    RepaintManager.setCurrentManager(new FilteringRepaintManager());
  }
  private static boolean installed = false;

  private static final List filters = Collections.synchronizedList(new LinkedList());

  public static void addFilter(DirtyRegionFilter filter) {
    filters.add(filter);
  }

  public static void removeFilter(DirtyRegionFilter filter) {
    filters.remove(filter);
  }

  /** Skips the region when any filter claims it. */
  @Override
  public void addDirtyRegion(JComponent component, int x, int y, int width, int height) {
    // Iterates over a snapshot, so filters added or removed meanwhile do not disturb the loop; the
    // first filter returning true stops the region.
    DirtyRegionFilter rfs[] = (DirtyRegionFilter[])filters.toArray(new DirtyRegionFilter[0]);
    for(DirtyRegionFilter filter:rfs) {
      if(filter.filterDirtyRegion(component, x, y, width, height)) return;
    }
    super.addDirtyRegion(component, x, y, width, height);
  }
}
