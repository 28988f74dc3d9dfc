/*
 * Text pane whose minimum and preferred sizes never report a height of zero: a height of 0 from
 * the superclass becomes 1 pixel, and the width is kept.
 */
package appmain;

import java.awt.Dimension;

import javax.swing.JTextPane;

class MinHeightTextPane extends JTextPane {
  private final int minimumHeight = 1;
  final UpdatingStartingUpFrame frame;

  MinHeightTextPane(final UpdatingStartingUpFrame frame) {
    this.frame = frame;
  }

  @Override
  public Dimension getMinimumSize() {
    Dimension d = super.getMinimumSize();
    // Example: a superclass result of (300, 0) becomes (300, 1); any nonzero height passes through
    // unchanged.
    if (d.height == 0) {
      d = new Dimension(d.width, minimumHeight);
    }

    return d;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();

    if (d.height == 0) {
      d = new Dimension(d.width, minimumHeight);
    }

    return d;
  }
}
