/*
 * Checks coordinate conversion on a fake 1000x500 screen at 200%. The fake screen borrows its
 * device and colour model from the real default screen, so the test needs a display. Native points
 * and bounds are divided by the scale, and ScreenArea multiplies virtual bounds back.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import org.junit.jupiter.api.Test;

class ScreenAreaTest {

  @Test
  void boundsOnAScaledScreenConvertLikeItsPoints() {
    GraphicsConfiguration real = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    GraphicsConfiguration scaled = new GraphicsConfiguration() { // a 1000x500 screen at 200%
      @Override public GraphicsDevice getDevice() { return real.getDevice(); }
      @Override public ColorModel getColorModel() { return real.getColorModel(); }
      @Override public ColorModel getColorModel(int transparency) { return real.getColorModel(transparency); }
      // Scale 2 on both axes is the 200% that the conversions divide by.
      @Override public AffineTransform getDefaultTransform() { return AffineTransform.getScaleInstance(2, 2); }
      @Override public AffineTransform getNormalizingTransform() { return new AffineTransform(); }
      @Override public Rectangle getBounds() { return new Rectangle(0, 0, 1000, 500); }
    };
    Rectangle2D virtual = new Rectangle2D.Double(10, 20, 100, 50);
    Rectangle2D pixels = new Rectangle2D.Double(20, 40, 200, 100);
    // Native (20,40) halves to (10,20), and bounds 20,40,200,100 halve to 10,20,100,50; ScreenArea
    // doubles them back.
    assertEquals(new Point2D.Double(10, 20), CoordinateSpace.toVirtualPoint(scaled, new Point2D.Double(20, 40)));
    assertEquals(virtual, CoordinateSpace.toVirtualBounds(scaled, pixels));
    assertEquals(pixels, new ScreenArea(scaled, virtual).getBoundsIn(CoordinateSpace.NATIVE));
  }
}
