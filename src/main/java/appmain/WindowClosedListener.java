/*
 * Passes the frame's windowClosed event, fired after dispose, to onWindowClosed so the close and
 * exit handling runs.
 */
package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosedListener extends WindowAdapter {
  final UpdatingStartingUpFrame frame;

  WindowClosedListener(final UpdatingStartingUpFrame frame) {
    this.frame = frame;
  }

  @Override
  public void windowClosed(WindowEvent e) {
    frame.onWindowClosed();
  }
}
