/*
 * Lays out five children of a 100-by-100 panel with a 5-pixel empty border through
 * ExtendedBorderLayout and checks each child's bounds. North and south ask for 50 and 45, which
 * sum to 95 and exceed the 90 inside the insets, so both drop to their 10-pixel minimum. West and
 * east do the same horizontally, and center takes the remaining 70 by 70.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import org.junit.jupiter.api.Test;

class ExtendedBorderLayoutTest {

  /**
   * Adds a square child of the given preferred size with a fixed 10-by-10 minimum, so each edge
   * that doesn't fit is expected to shrink to 10.
   */
  static JComponent add(JPanel panel, String where, int preferred) {
    JPanel c = new JPanel();
    c.setPreferredSize(new Dimension(preferred, preferred));
    c.setMinimumSize(new Dimension(10, 10));
    panel.add(c, where);
    return c;
  }

  @Test
  void westIsLeftEastIsRightAndEdgesFallBackToMinimumsWhenTheyDoNotFitInsideTheInsets() {
    JPanel panel = new JPanel(new ExtendedBorderLayout(0, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // 50 + 45 fits the 100 of the panel but not the 90 inside its insets
    JComponent north = add(panel, BorderLayout.NORTH, 50), south = add(panel, BorderLayout.SOUTH, 45);
    JComponent west = add(panel, BorderLayout.WEST, 50), east = add(panel, BorderLayout.EAST, 45);
    JComponent center = add(panel, BorderLayout.CENTER, 0);
    panel.setSize(100, 100);
    panel.doLayout();
    assertEquals(new Rectangle(5, 5, 90, 10), north.getBounds());
    assertEquals(new Rectangle(5, 85, 90, 10), south.getBounds());
    // West starts below north at y = 5 + 10 = 15, and its height is 90 - 10 - 10 = 70.
    assertEquals(new Rectangle(5, 15, 10, 70), west.getBounds());
    assertEquals(new Rectangle(85, 15, 10, 70), east.getBounds());
    assertEquals(new Rectangle(15, 15, 70, 70), center.getBounds());
  }
}
