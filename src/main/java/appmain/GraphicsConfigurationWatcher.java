/*
 * Tracks each Swing window's graphics configuration and reacts when it changes. An AWT event
 * listener registers every window seen in a window event for graphicsConfiguration property
 * changes. Each change invalidates and repaints the window. On Windows, for root panes marked
 * autoDisposeWindow, a WindowRefreshTask disposes and reshows the window. The mousePressed flag,
 * kept from mouse events, decides whether that task runs at once or waits in pendingTasks until
 * the button is released. The watcher detaches itself before refreshing, and ListenerReattachTask
 * re-adds it later.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.RootPaneContainer;

/**
 * Watches windows for GraphicsConfiguration changes.  On Windows, a window
 * whose root pane has the "autoDisposeWindow" client property set is
 * disposed and shown again; while a mouse button is held, this can wait
 * until the button is released.
 */

public class GraphicsConfigurationWatcher
  implements AWTEventListener, PropertyChangeListener {

  public static void install() {
    GraphicsConfigurationWatcher listener = new GraphicsConfigurationWatcher();
    // Only window and mouse events are delivered; each call creates and adds a separate watcher.
    Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
  }
  boolean mousePressed = false;
  /**
   * Refresh tasks deferred while a button is held; they are drained on the next release.
   */
  List pendingTasks = Collections.synchronizedList(new LinkedList());

  private GraphicsConfigurationWatcher() {
    // Fill the scale cache for every screen configuration.
    GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
    GraphicsDevice devices[] = env.getScreenDevices();
    for(int i=0; i < devices.length; i++) {
      GraphicsConfiguration configurations[] = devices[i].getConfigurations();
      for(int k=0; k < configurations.length; k++) {
        describeScale(configurations[k]);
      }
    }
  }

  /** Registers new windows and tracks the mouse button; pending refreshes run on release. */
  public void eventDispatched(AWTEvent e) {
    if(e instanceof WindowEvent) {
      // Any window event registers the window; register ignores windows already marked.
      register(((WindowEvent)(e)).getWindow());
    } else if(e instanceof MouseEvent) {
      if(e.getID() == MouseEvent.MOUSE_PRESSED) {
        mousePressed = true;
      } else if(e.getID() == MouseEvent.MOUSE_RELEASED) {
        mousePressed = false;
        Runnable tasks[];
        // Copies and clears under the lock, then runs the tasks outside it, so tasks run without
        // holding the list's lock and anything they add waits for the next release.
        synchronized(pendingTasks) {
          tasks = (Runnable[])pendingTasks.toArray(new Runnable[0]);
          pendingTasks.clear();
        }
        for(Runnable task: tasks) task.run();
      }
    }
  }

  /** Reset the peer for the window */
  void refreshWindow(Window window) {
    // Visibility is read before dispose so only a window that was showing is shown again; the
    // finally block logs even if dispose or show throws.
    boolean visible = window.isVisible();
    try {
      window.dispose();
      if(visible) window.setVisible(true);
    } finally {
      if(visible) {
        Log.log("GraphicsConfigurationListener: disposed and showed " + window);
      } else {
        Log.log("GraphicsConfigurationListener: disposed " + window);
      }
      Log.log("GraphicsConfigurationListener: current GC " + describeScale(window.getGraphicsConfiguration()));
    }
  }

  private void register(Window window) {
    if(!(window instanceof RootPaneContainer)) return;
    // The root pane client property marks a window as registered, so repeated window events add
    // the listener only once.
    if(((RootPaneContainer)window).getRootPane().getClientProperty("registeredGCL") != null) return;
    ((RootPaneContainer)window).getRootPane().putClientProperty("registeredGCL", Boolean.TRUE);
    window.addPropertyChangeListener("graphicsConfiguration", this);
  }

  public void propertyChange(PropertyChangeEvent e) {
    Window window = (Window)e.getSource();
    // Every configuration change invalidates the whole component tree and repaints, on any
    // platform, before the Windows-only refresh below.
    revalidate(window);
    window.repaint();
    if(!OperatingSystem.isWindows()) return;
    if(!isAutoDispose(window)) return;
    // Detached while the refresh is pending or running; WindowRefreshTask always schedules
    // ListenerReattachTask to add it back.
    window.removePropertyChangeListener("graphicsConfiguration", this);
    Log.log("GraphicsConfigurationListener: identified " + e.getPropertyName() + " from " + e.getSource());
    Log.log("GraphicsConfigurationListener:\toldValue = " + describeScale((GraphicsConfiguration)e.getOldValue()));
    Log.log("GraphicsConfigurationListener:\tnewValue = " + describeScale((GraphicsConfiguration)e.getNewValue()));
    Runnable task = new WindowRefreshTask(this, window);
    // The deferral property defaults to true when absent, so with a button held the refresh
    // normally waits for its release.
    if(mousePressed&&isDisposeAfterRelease(window))
      pendingTasks.add(task);
    else task.run();
  }

  /**
   * Caches the scale computed for each GraphicsConfiguration so logging does not recompute it.
   */
  static LruCache scaleCache = new LruCache(20, Integer.MAX_VALUE);

  private static String describeScale(GraphicsConfiguration configuration) {
    if(configuration == null)
      return "null";
    Float scale = (Float)scaleCache.get(configuration);
    if(scale == null) {
      scale = Float.valueOf(ScalableImage.getTransformScale(configuration.getDefaultTransform()));
      scaleCache.put(configuration, scale);
    }
    return configuration + " scale factor: " + scale + "%";
  }

  public static boolean isAutoDispose(Window window) {
    if(window instanceof RootPaneContainer) {
      Object objProp = ((RootPaneContainer)window).getRootPane().getClientProperty("autoDisposeWindow");
      // An absent property counts as false, so refreshing is opt-in per window.
      if(objProp == null) objProp = Boolean.FALSE;
      return Boolean.TRUE.equals(objProp);
    }
    return false;
  }

  private boolean isDisposeAfterRelease(Window window) {
    if(window instanceof RootPaneContainer) {
      Object objProp = ((RootPaneContainer)window).getRootPane().getClientProperty("autoDisposeWindowAfterMouseRelease");
      if(objProp == null) objProp = Boolean.TRUE;
      return Boolean.TRUE.equals(objProp);
    }
    return false;
  }

  /** Invalidates the component and all its descendants. */
  private void revalidate(Component parent) {
    parent.invalidate();
    if(parent instanceof Container) {
      Container p = (Container)parent;
      Component children[] = p.getComponents();
      for(int i = 0; i < children.length; i++) {
        revalidate(children[i]);
      }
    }
  }
}
