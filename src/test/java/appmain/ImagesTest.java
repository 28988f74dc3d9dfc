/*
 * Tests image helpers: shadows from ImageUtils.createShadow and DropShadow, loading a resource and
 * its @2x variant, the LruCache eviction order, a deserialized ImageSource, and a LazyImage raster
 * read during a load on another thread. png() writes a square one-colour PNG into the test class
 * path so the code under test can load it as a resource. HtmlViewTest reuses the same png()
 * helper.
 */
package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ImagesTest {
  /** Writes a one-colour PNG onto the test class path, under the given resource name. */
  static BufferedImage png(String name, int size, int argb) throws Exception {
    BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, argb);
    // The leading slash is dropped so the name resolves against the class-path root folder.
    ImageIO.write(img, "png", new File(ImagesTest.class.getResource("/").toURI().resolve(name.substring(1))));
    return img;
  }

  @Test
  void aShadowedImageIsLargerBySizeWithTheShapeCutOut() throws Exception {
    BufferedImage shadow = ImageUtils.createShadow(png("/s.png", 10, 0xff000000), 8).getBufferedImage();
    // A 10-pixel image with a shadow of size 8 grows to 10 + 8 = 18 on each side.
    assertEquals(18, shadow.getWidth());
    assertEquals(18, shadow.getHeight());
    // Pixel (3, 9) carries shadow alpha, while (9, 9), inside the cut-out shape, has none.
    assertTrue(shadow.getRGB(3, 9) >>> 24 > 0);
    assertEquals(0, shadow.getRGB(9, 9) >>> 24);
  }

  @Test
  void loadsAResourceAndPaintsItsTwoTimesVariantAtTwoTimesScale() throws Exception {
    png("/r.png", 10, 0xffff0000);
    png("/r@2x.png", 20, 0xff0000ff);
    assertEquals("/r.png", ImageUtils.loadImage("png", "/r.png").getProperty(ScalableImage.sourceKey));
    ImageResource image = new ImageResource("/r.png");
    BufferedImage canvas = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = canvas.createGraphics();
    // Only the 5-by-5 region is painted, so (6, 6) just beyond it stays transparent.
    image.paintRegion(g, 0, 0, 5, 5);
    assertEquals(0xffff0000, canvas.getRGB(4, 4));
    assertEquals(0, canvas.getRGB(6, 6));
    // At scale 2 the 20-pixel variant is expected to be painted, so the far corner (19, 19) gets
    // that variant's colour.
    g.scale(2, 2);
    image.paint(g, 0, 0);
    assertEquals(0xff0000ff, canvas.getRGB(19, 19));
  }

  @Test
  void theCacheDropsTheLeastRecentlyUsedEntry() {
    // Capacity 2: reading "a" after "b" leaves "b" least recently used, so putting "c" drops "b".
    LruCache cache = new LruCache(2, 60000);
    cache.put("a", 1);
    cache.put("b", 2);
    cache.get("a");
    cache.put("c", 3);
    assertNull(cache.get("b"));
    assertEquals(1, cache.get("a"));
    assertEquals(3, cache.get("c"));
  }

  @Test
  void aZeroSizeShadowIsTheShapeInTheShadowColour() throws Exception {
    // A shadow of size 0 stays 10 pixels wide, and where the shape is it takes the shadow colour.
    BufferedImage shadow = new DropShadow(0, 1f, Color.RED).render(new ImageRenderable(png("/z.png", 10, 0xff000000))).getBufferedImage();
    assertEquals(10, shadow.getWidth());
    assertEquals(0xffff0000, shadow.getRGB(5, 5));
  }

  @Test
  void anImageThatFailsToLoadGivesAnEmptyShadow() {
    // Three bytes that are not an image; a shadow still comes back, fully transparent at (4, 4).
    BufferedImage shadow = ImageUtils.createShadow(Toolkit.getDefaultToolkit().createImage(new byte[] {1, 2, 3}), 8).getBufferedImage();
    assertEquals(0, shadow.getRGB(4, 4) >>> 24);
  }

  @Test
  void aDeserializedImageSourceLoadsItsImage() throws Exception {
    png("/d.png", 4, 0xff00ff00);
    // NamedValueTest.copy round-trips the object, and the pixel read shows the copy can still load
    // its resource.
    ImageSource copy = (ImageSource) NamedValueTest.copy(new ImageSource("/d.png"));
    assertEquals(0xff00ff00, copy.loadImage(false, List.of()).getRGB(0, 0));
  }

  @Test
  void aRasterAskedForOnAnotherThreadDuringALoadWaitsForIt() throws Exception {
    CountDownLatch inLoad = new CountDownLatch(1);
    LazyImage image = new LazyImage(1, 1, BufferedImage.TYPE_INT_ARGB) {
      @Override
      protected void load() {
        inLoad.countDown();
        try { Thread.sleep(300); } catch (InterruptedException e) { }
        setRGB(0, 0, 0xff00ff00);
      }
    };
    // load() sleeps 300 ms before setRGB, so band 1 reads 255 here only if getRaster waits for the
    // load begun on the other thread.
    new Thread(image::ensureLoaded).start();
    inLoad.await();
    assertEquals(255, image.getRaster().getSample(0, 0, 1));
  }
}
