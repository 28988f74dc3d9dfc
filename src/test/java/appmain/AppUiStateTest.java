/*
 * Exercises AppUiState with real windows: foreground tracking and Enter handling on a shown frame,
 * the dark-background check from a root pane client property, and repaint filters on
 * FilteringRepaintManager.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class AppUiStateTest {

  @Test
  void foregroundFollowsTheAppsWindowsAndEnterPressesTheFocusedButton() throws Exception {
    AtomicInteger pressed = new AtomicInteger();
    // One-element arrays carry the components out of the event-thread lambdas, whose captured
    // locals must be effectively final.
    JFrame[] frame = new JFrame[1];
    JButton[] button = new JButton[1];
    // Loads AppUiState on the event thread before any window exists.
    SwingUtilities.invokeAndWait(() -> AppUiState.isAppInForeground());
    SwingUtilities.invokeAndWait(() -> {
      button[0] = new JButton("OK");
      button[0].addActionListener(e -> pressed.incrementAndGet());
      frame[0] = new JFrame();
      frame[0].add(button[0]);
      frame[0].pack();
      frame[0].setVisible(true);
    });
    try {
      WindowRegistryTest.await(() -> button[0].isFocusOwner() && AppUiState.isAppInForeground(), "focused");
      // A press and a release posted through the system queue, as typing delivers them; the pair
      // must fire exactly one action.
      for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
            new KeyEvent(button[0], id, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
      }
      WindowRegistryTest.await(() -> pressed.get() == 1, "pressed once");
    } finally {
      SwingUtilities.invokeAndWait(frame[0]::dispose);
    }
    // With its only window disposed, the app must report itself in the background.
    WindowRegistryTest.await(() -> !AppUiState.isAppInForeground(), "in the background once no window has focus");
  }

  @Test
  void darkBackgroundIsReadFromTheWindowBackgroundColor() throws Exception {
    JFrame frame = new JFrame();
    JPanel panel = new JPanel();
    frame.add(panel);
    // Only the color in the text form differs: #202830 must count as dark, #E0E8F0 as light.
    frame.getRootPane().putClientProperty("windowBackground", "Background[color = #202830]");
    assertTrue(AppUiState.isDarkBackground(panel));
    frame.getRootPane().putClientProperty("windowBackground", "Background[color = #E0E8F0]");
    assertFalse(AppUiState.isDarkBackground(panel));
    frame.dispose();
  }

  @Test
  void anAddedFilterSwallowsRepaintRequestsUntilRemoved() {
    AppUiState.isAppInForeground(); // loading AppUiState installs the FilteringRepaintManager
    JPanel panel = new JPanel();
    List<JComponent> filtered = new ArrayList<>();
    DirtyRegionFilter filter = (c, x, y, w, h) -> filtered.add(c);
    FilteringRepaintManager.addFilter(filter);
    // Added while the filter is in place, so the filter sees this panel.
    RepaintManager.currentManager(panel).addDirtyRegion(panel, 0, 0, 10, 10);
    FilteringRepaintManager.removeFilter(filter);
    RepaintManager.currentManager(panel).addDirtyRegion(panel, 0, 0, 10, 10);
    // Just one entry: the region added after removeFilter didn't reach the filter.
    assertEquals(List.of(panel), filtered);
  }
}
