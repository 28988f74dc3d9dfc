/*
 * Checks that a press on a transparent window owned by the frame is handed to the component under
 * it, with coordinates moved into that component's space.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

class AwtEventsTest {

  @Test
  void aPressOnATransparentOwnedWindowReachesTheComponentUnderIt() throws Exception {
    AwtEvents.addConsumer(event -> {}); // loads AwtEvents, which installs MouseRedirector
    List<String> seen = new ArrayList<>();
    JFrame frame = new JFrame();
    JWindow overlay = new JWindow(frame);
    JButton button = new JButton("under");
    SwingUtilities.invokeAndWait(() -> {
      button.addMouseListener(new MouseAdapter() {
        @Override public void mousePressed(MouseEvent e) {
          seen.add(e.getComponent().getName() + " " + e.getX() + "," + e.getY());
        }
      });
      button.setName("under");
      frame.add(button);
      frame.setBounds(0, 0, 200, 200);
      frame.setVisible(true);
      // Non-opaque panes and a zero-alpha background leave no part of the overlay painted.
      overlay.getRootPane().setOpaque(false);
      ((JComponent) overlay.getContentPane()).setOpaque(false);
      overlay.setBackground(new Color(0, 0, 0, 0));
      // The overlay sits 50,60 from the button's screen corner, so the press at 5,6 lands at 55,66
      // in the button.
      overlay.setBounds(button.getLocationOnScreen().x + 50, button.getLocationOnScreen().y + 60, 40, 40);
      overlay.setVisible(true);
    });
    try {
      Component glass = overlay.getContentPane();
      Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED,
          System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 5, 6, 1, false, MouseEvent.BUTTON1));
      // Returns only after the posted press is dispatched, so the listener has run before the
      // check.
      SwingUtilities.invokeAndWait(() -> {});
      assertEquals(List.of("under 55,66"), seen);
    } finally {
      // Disposes both windows on the event thread even when the check fails.
      SwingUtilities.invokeAndWait(() -> { overlay.dispose(); frame.dispose(); });
    }
  }
}
