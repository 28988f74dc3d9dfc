/*
 * Tests WindowRegistry as the keyboard focus manager, installed once for the class on the event
 * thread. The tests build frames of null-layout text fields and poll up to about five seconds for
 * focus results. Tab from one window's last field reaches the next window's first field. Focus on
 * a 2-pixel-high field moves to the field a FocusTarget rule names. A deflection recorded in the
 * background is cleared on the next foreground.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InvocationEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WindowRegistryTest {
  /**
   * Frames made by the current test, built on the event thread and disposed after each test.
   */
  JFrame[] frames = new JFrame[0];

  @BeforeAll
  static void install() throws Exception {
    WindowRegistry registry = new WindowRegistry();
    // Swing gives only the manager current at its first window its traversal policy.
    registry.setDefaultFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
    SwingUtilities.invokeAndWait(() -> {
      KeyboardFocusManager.setCurrentKeyboardFocusManager(registry);
      for (Window w : Window.getWindows()) w.dispose(); // other tests' windows would join the cycle
    });
  }

  @AfterEach
  void dispose() throws Exception {
    SwingUtilities.invokeAndWait(() -> { for (JFrame f : frames) f.dispose(); });
  }

  /**
   * Fields are 100 wide and 20 high, or 2 high when the name starts with "tiny", stacked 30 pixels
   * apart in a visible 150x150 frame at x.
   */
  static JFrame frame(int x, String... names) {
    JFrame frame = new JFrame();
    frame.setLayout(null);
    int y = 0;
    for (String name : names) {
      JTextField field = new JTextField();
      field.setName(name);
      field.setBounds(0, y, 100, name.startsWith("tiny") ? 2 : 20);
      y += 30;
      frame.add(field);
    }
    frame.setBounds(x, 0, 150, 150);
    frame.setVisible(true);
    return frame;
  }

  /**
   * Looks only at direct children of the content pane; returns null if no name matches.
   */
  static Component named(JFrame frame, String name) {
    for (Component c : frame.getContentPane().getComponents()) {
      if (name.equals(c.getName())) return c;
    }
    return null;
  }

  static void await(BooleanSupplier condition, String what) throws Exception {
    // Up to 100 checks 50 ms apart, about five seconds, then one last check that fails with the
    // message.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
    assertTrue(condition.getAsBoolean(), what);
  }

  /** Xvfb activates a window later than 20 quick queue passes, WindowRegistry's retry limit. */
  static class SlowQueue extends EventQueue {
    @Override protected void dispatchEvent(AWTEvent event) {
      // Delays every runnable event by 5 ms, so the registry's retries span more time.
      if (event instanceof InvocationEvent) ThreadUtils.sleepQuietly(5);
      super.dispatchEvent(event);
    }
    /**
     * Widens the protected pop so the test can remove this queue.
     */
    @Override public void pop() {
      super.pop();
    }
  }

  @Test
  void tabFromTheLastFieldMovesToTheNextWindowsFirstField() throws Exception {
    SlowQueue queue = new SlowQueue();
    // Replaces the system queue; the finally block pops it so later tests dispatch normally.
    Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
    try {
      // b is listed first, so Tab from a wraps around the window list to it
      SwingUtilities.invokeAndWait(() -> frames = new JFrame[] {frame(200, "b1", "b2"), frame(0, "a1", "a2")});
      Component a2 = named(frames[1], "a2");
      Component b1 = named(frames[0], "b1");
      SwingUtilities.invokeAndWait(() -> WindowRegistry.requestFocusThen(a2, null));
      await(a2::isFocusOwner, "a2 focused");
      // Posted straight to the queue as a real Tab key press on a2.
      queue.postEvent(new KeyEvent(a2, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_TAB, '\t'));
      await(b1::isFocusOwner, "Tab from a2 focuses b1");
    } finally {
      queue.pop();
    }
  }

  @Test
  void focusOnAnIneligibleComponentIsDeflectedToTheFocusTarget() throws Exception {
    FocusTarget target = new FocusTarget();
    target.rule = new FocusRule("target");
    // focusTargets is shared static state, so the finally block removes the target for later
    // tests.
    WindowRegistry.focusTargets.add(target);
    try {
      SwingUtilities.invokeAndWait(() -> frames = new JFrame[] {frame(0, "tiny", "other", "target")});
      Component tiny = named(frames[0], "tiny");
      SwingUtilities.invokeAndWait(tiny::requestFocus);
      // The registry's periodic deflection moves focus off the 2-pixel-high field.
      await(named(frames[0], "target")::isFocusOwner, "deflected to the target");
    } finally {
      WindowRegistry.focusTargets.remove(target);
    }
  }

  @Test
  void targetsCapturedInTheBackgroundAreReplayedOnceOnTheNextForeground() throws Exception {
    JTextField field = new JTextField();
    int[] captured = new int[1];
    SwingUtilities.invokeAndWait(() -> {
      AppUiState.putState("appInForeground", false);
      WindowRegistry.deflectFocus(field);
      // Read on the event thread while still in the background; after the return to the foreground
      // the list is empty.
      captured[0] = WindowRegistry.deflectedComponents.size();
      AppUiState.putState("appInForeground", true);
    });
    assertEquals(1, captured[0]);
    assertEquals(0, WindowRegistry.deflectedComponents.size());
  }

  @Test
  void aPopupTriggerWithoutItsPopupDescribesItself() {
    PopupTrigger trigger = new PopupTrigger();
    assertNull(trigger.getPopup());
    assertEquals("PopupTrigger[ trigger=null, popup=null]", trigger.toString());
  }
}
