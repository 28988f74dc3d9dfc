/*
 * Lets the user move the undecorated frame by dragging. A press records the frame's location and
 * the pointer's screen position, and each drag moves the frame by the pointer's offset from that
 * press.
 */
package appmain;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WindowDragListener extends MouseAdapter {
  private Point frameOrigin, dragOrigin;
  final UpdatingStartingUpFrame frame;

  WindowDragListener(final UpdatingStartingUpFrame frame) {
    this.frame = frame;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    frameOrigin = frame.getLocation();
    dragOrigin = e.getLocationOnScreen();
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    // Screen coordinates keep the offset correct while the frame moves: a press at (100, 100) with
    // the frame at (500, 300), then a drag to (130, 90), puts the frame at (530, 290).
    int dx = e.getLocationOnScreen().x - dragOrigin.x;
    int dy = e.getLocationOnScreen().y - dragOrigin.y;
    frame.setLocation(frameOrigin.x + dx, frameOrigin.y + dy);
  }
}
