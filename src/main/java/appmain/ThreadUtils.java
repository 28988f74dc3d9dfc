/*
 * Static helpers for threads and the AWT event queue; they keep no state of their own.
 */
package appmain;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public class ThreadUtils {

  /**
   * Starts a named thread; an uncaught throwable is logged.
   */
  public static Thread startThreadWithContext(String name, Runnable runnable) {
    Thread thread = new Thread(runnable, name);
    thread.setUncaughtExceptionHandler((t, e) -> Log.error("Uncaught in thread " + t.getName(), e));
    thread.start();
    return thread;
  }

  public static void sleepLogged(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Log.warn("Interrupted while sleeping " + millis + " ms");
      // Restores the interrupt flag that catching cleared, so callers further up can still see it.
      Thread.currentThread().interrupt();
    }
  }

  public static void sleepQuietly(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Runs on the event thread and waits; runs at once when already there.
   */
  public static void invokeAndWaitOnEdt(Runnable runnable) {
    // EventQueue.invokeAndWait throws an Error when called on the event thread, so the task runs
    // inline instead.
    if (EventQueue.isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      // The task's RuntimeException is rethrown as is; an Error or checked throwable is wrapped in
      // a new RuntimeException.
      throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      // The interrupt flag is kept; the task stays queued and may still run later.
      throw new RuntimeException(e);
    }
  }

  public static void invokeLaterOnEdt(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  /**
   * The AWT event dispatch thread, or null when there is none.
   */
  public static Thread findAwtEventThread() {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Matches by name prefix and returns the first match, in the map's unspecified order.
      if (thread.getName().startsWith("AWT-EventQueue")) {
        return thread;
      }
    }
    return null;
  }

  public static String formatStackTrace(StackTraceElement[] stack) {
    StringBuilder builder = new StringBuilder();
    for (StackTraceElement element : stack) {
      builder.append("\tat ").append(element).append('\n');
    }
    return builder.toString();
  }
}
