/*
 * Icon that draws a fixed image scaled to a chosen size, not to the image's own dimensions. Its
 * reported width and height come from that size, so a JLabel holding it takes that size in layout.
 */
package appmain;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

class BackgroundImageIcon extends ImageIcon {
  final BufferedImage image;
  final Dimension size;
  final UpdatingStartingUpFrame frame;

  BackgroundImageIcon(final UpdatingStartingUpFrame frame, final BufferedImage image, final Dimension dimension) {
    this.frame = frame;
    this.image = image;
    this.size = dimension;
  }

  @Override
  public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    g2d.drawImage(image, 0, 0, size.width, size.height, null);
  }

  @Override
  public int getIconWidth() {
    // Casts the double width to int; for Dimension this is always a whole number.
    return (int) size.getWidth();
  }

  @Override
  public int getIconHeight() {
    return (int) size.getHeight();
  }
}
