/*
 * Fills JTextPanes through FormUtils.setHtmlText and checks the result by painting into
 * BufferedImages, recording drawn strings, walking the view tree for OverlayImageView nodes and
 * dispatching mouse and key events. show() writes a PNG resource, puts the pane in a 400-by-200
 * frame, and polls the event thread until the expected number of link components exist. The other
 * helpers then search pixels (corner), views (imageView, collectImageWidths) or child components
 * (link).
 */
package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import org.junit.jupiter.api.Test;

/** HTML shown through FormUtils.setHtmlText in a JTextPane, as the proxy login dialog does. */
class HtmlViewTest {
  /**
   * One pane per test instance; show() may be called on it more than once, each time adding it to
   * a new frame.
   */
  final JTextPane pane = new JTextPane();

  /** Shows the HTML and waits until its links are laid out, which Swing does on a later resize event. */
  void show(String html, int links) throws Exception {
    // Many of the tests' HTML refers to /html.png, so it is written before every show.
    ImagesTest.png("/html.png", 10, 0xffff0000);
    SwingUtilities.invokeAndWait(() -> {
      FormUtils.setHtmlText(pane, html);
      JFrame f = new JFrame();
      f.add(pane);
      f.setSize(400, 200);
      f.setVisible(true);
    });
    // Up to 100 rounds of 50 ms, about five seconds in all; the empty invokeAndWait lets pending
    // layout events run before the count is read again, and with links 0 the loop ends at once.
    for (int i = 0; i < 100 && pane.getComponentCount() < links; i++) {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(() -> {});
    }
  }

  LinkComponent link(String url) {
    // Each child of the pane is cast to LinkComponent, and the first whose url equals the argument
    // is returned.
    for (var c : pane.getComponents()) if (((LinkComponent) c).url.equals(url)) return (LinkComponent) c;
    // fail throws, and its generic return type only lets the call stand where a LinkComponent is
    // returned.
    return fail("no link for " + url);
  }

  @Test
  void showsTheImageTheLinkAndTheCutLine() throws Exception {
    show("<img src=\"/html.png\"> <a href=\"http://127.0.0.1:9/x\">the link</a>"
        + "<div max-width=\"80\">a very long line that is much wider than eighty pixels</div>", 1);
    BufferedImage shot = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
    List<String> drawn = new ArrayList<>();
    // Records every drawString(String, float, float) call; create() wraps the copy as well, so
    // strings painted through created graphics are recorded too.
    class Recorder extends DelegatingGraphics {
      Recorder(Graphics2D g) { super(g); }
      public Graphics create() { return new Recorder((Graphics2D) delegate.create()); }
      public void drawString(String s, float x, float y) { drawn.add(s); super.drawString(s, x, y); }
    }
    SwingUtilities.invokeAndWait(() -> pane.paint(new Recorder(shot.createGraphics())));
    // Scans all 400 × 200 = 80,000 pixels for the PNG's colour, index i mapping to x = i % 400 and
    // y = i / 400.
    assertTrue(IntStream.range(0, 400 * 200).anyMatch(i -> shot.getRGB(i % 400, i / 400) == 0xffff0000));
    // The link's accessible description is its text followed by the new-window text.
    assertEquals("the link " + AppFlags.getNewWindowText(),
        link("http://127.0.0.1:9/x").getAccessibleContext().getAccessibleDescription());
    assertTrue(drawn.contains("the link"), drawn::toString);
    // The div's max-width of 80 cuts the long line, so only a prefix ending in "..." is drawn and
    // the word "eighty" never is.
    assertTrue(drawn.stream().anyMatch(s -> s.startsWith("a very") && s.endsWith("...")), drawn::toString);
    assertFalse(drawn.stream().anyMatch(s -> s.contains("eighty")), drawn::toString);
  }

  @Test
  void missingImageResourceGivesPlaceholderOrNoImageAndThePaneStillWorks() throws Exception {
    // Both images name a missing resource; in document order, the one marked missingok gets width
    // 1 and the other a 32-wide placeholder.
    show("<img src=\"/nope.png\" missingok=\"true\"><img src=\"/nope.png\"> <a href=\"http://127.0.0.1:9/x\">x</a>", 1);
    List<Float> widths = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      collectImageWidths(pane.getUI().getRootView(pane), widths);
      // Painting after the width walk checks that a pane holding missing images can still paint.
      pane.paint(new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB).createGraphics());
    });
    assertEquals(List.of(1f, 32f), widths);
    assertNotNull(link("http://127.0.0.1:9/x"));
  }

  @Test
  void inlineSvgInAnyFormAndAnImageWithoutSrcAreShownAsImages() throws Exception {
    // This markup gives exactly three image views, all 32 wide, so the width of 4 on one svg
    // doesn't reach the preferred span.
    show("</svg>a<svg width=\"4\"/>b<svg><rect/></svg><img>", 0);
    List<Float> widths = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> collectImageWidths(pane.getUI().getRootView(pane), widths));
    assertEquals(List.of(32f, 32f, 32f), widths);
  }

  @Test
  void resizingAGifImageAfterTextKeepsTheImageAndLeavesTheTextAlone() throws Exception {
    // Writes a 10-pixel one-colour image next to the test classes as html.gif, encoded as GIF.
    ImageIO.write(ImagesTest.png("/gif.png", 10, 0xffff0000), "gif",
        new File(HtmlViewTest.class.getResource("/").toURI().resolve("html.gif")));
    show("abc <img src=\"/html.gif\"> def", 0);
    BufferedImage shot = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait(() -> {
      // Resizing the image to 20 by 20 must not put a WIDTH attribute on the element of the text
      // that follows.
      imageView(pane.getUI().getRootView(pane)).setImageSize(20, 20);
      pane.paint(shot.createGraphics());
    });
    String text = pane.getDocument().getText(0, pane.getDocument().getLength());
    var def = pane.getStyledDocument().getCharacterElement(text.indexOf("def"));
    assertNull(def.getAttributes().getAttribute(HTML.Attribute.WIDTH));
    assertTrue(IntStream.range(0, 400 * 200).anyMatch(i -> shot.getRGB(i % 400, i / 400) == 0xffff0000));
  }

  @Test
  void textAndOverlayAlignedRightOrBottomStayOnAnImageAfterText() throws Exception {
    ImagesTest.png("/ov.png", 4, 0xff0000ff);
    // A 10-pixel image after twelve letters, with the text T aligned right in a set colour and a
    // 4-pixel overlay aligned right and bottom.
    show("abcdefghijkl <img src=\"/html.png\" text-value=\"T\" text-align=\"right\" text-color=\"00ff00\""
        + " overlay-src=\"/ov.png\" overlay-align=\"right\" overlay-valign=\"bottom\">", 0);
    BufferedImage shot = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait(() -> pane.paint(shot.createGraphics()));
    int[] red = corner(shot, p -> p == 0xffff0000), blue = corner(shot, p -> p == 0xff0000ff);
    // The overlay's top-left is the image's top-left plus 10 - 4 = 6 on both axes, so it fills the
    // image's bottom-right corner.
    assertEquals(red[0] + 6, blue[0]);
    assertEquals(red[1] + 6, blue[1]);
    // Text pixels are picked out by a green channel above 150 and a red channel below 100, and
    // their left edge must not lie left of the image.
    assertTrue(corner(shot, p -> (p >> 8 & 0xff) > 150 && (p >> 16 & 0xff) < 100)[0] >= red[0]);
  }

  @Test
  void aHoverShadowShowsWhileThePointerIsOverTheImage() throws Exception {
    show("<img src=\"/html.png\" hovershadow=\"8\">", 0);
    BufferedImage before = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
    BufferedImage after = new BufferedImage(400, 200, BufferedImage.TYPE_INT_ARGB);
    SwingUtilities.invokeAndWait(() -> pane.paint(before.createGraphics()));
    int[] red = corner(before, p -> p == 0xffff0000);
    SwingUtilities.invokeAndWait(() -> {
      // Moves the pointer 5 pixels into the image from its top-left corner.
      pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, red[0] + 5, red[1] + 5, 0, false));
      pane.paint(after.createGraphics());
    });
    // Shadow pixels are those that are not fully transparent, have zero RGB and are not the image
    // colour; MAX_VALUE means none was found before the hover.
    assertEquals(Integer.MAX_VALUE, corner(before, p -> p >>> 24 > 0 && p != 0xffff0000 && (p & 0xffffff) == 0)[0]);
    assertNotEquals(Integer.MAX_VALUE, corner(after, p -> p >>> 24 > 0 && p != 0xffff0000 && (p & 0xffffff) == 0)[0]);
  }

  /** The least x and least y of the pixels that match. */
  static int[] corner(BufferedImage shot, java.util.function.IntPredicate match) {
    // Both minima start at MAX_VALUE, so a result of MAX_VALUE means no pixel matched.
    int[] c = {Integer.MAX_VALUE, Integer.MAX_VALUE};
    // Walks pixels row by row, index i giving x = i % width and y = i / width; the two minima may
    // come from different pixels.
    for (int i = 0; i < shot.getWidth() * shot.getHeight(); i++)
      if (match.test(shot.getRGB(i % shot.getWidth(), i / shot.getWidth()))) {
        c[0] = Math.min(c[0], i % shot.getWidth());
        c[1] = Math.min(c[1], i / shot.getWidth());
      }
    return c;
  }

  @Test
  void shownAgainAnImageFromAnIndexedResolverLeavesNoListenerBehind() throws Exception {
    // Registers a resolver for src values with the anim prefix that returns null for every key.
    OverlayImageView.setCacherWithIndex("anim", key -> null, 50);
    show("<img src=\"anim:x\">", 0);
    int listeners = pane.getHierarchyListeners().length;
    show("<img src=\"anim:x\">", 0);
    // Showing the same HTML again in the same pane must leave the number of hierarchy listeners
    // unchanged.
    assertEquals(listeners, pane.getHierarchyListeners().length);
  }

  /**
   * Depth-first search that returns the first OverlayImageView, or null when the tree has none.
   */
  static OverlayImageView imageView(View view) {
    if (view instanceof OverlayImageView v) return v;
    OverlayImageView found = null;
    for (int i = 0; found == null && i < view.getViewCount(); i++) found = imageView(view.getView(i));
    return found;
  }

  /**
   * A preorder walk, so the widths come out in document order.
   */
  static void collectImageWidths(View view, List<Float> widths) {
    if (view instanceof OverlayImageView) widths.add(view.getPreferredSpan(View.X_AXIS));
    for (int i = 0; i < view.getViewCount(); i++) collectImageWidths(view.getView(i), widths);
  }

  @SuppressWarnings("unchecked")
  @Test
  void clickKeyAndAccessibleActionOpenTheLinkThroughBrowserLauncher() throws Exception {
    List<String> opened = new ArrayList<>();
    // Reflection puts a recorder for http into BrowserLauncher's private handler map, so opening a
    // link records its URL instead of starting a browser; the entry is never removed.
    Field handlers = BrowserLauncher.class.getDeclaredField("customProtocolHandlers");
    handlers.setAccessible(true);
    ((Map<String, Callback<String>>) handlers.get(null)).put("http", opened::add);
    show("<a href=\"http://127.0.0.1:9/a\">one</a> <a href=\"http://127.0.0.1:9/b\">two</a>"
        + " <a href=\"http://127.0.0.1:9/c\">three</a>", 3);
    SwingUtilities.invokeAndWait(() -> {
      var r = link("http://127.0.0.1:9/a").getBounds();
      // Clicks 3 pixels into the first link at half its height, dispatched to the pane rather than
      // to the link.
      pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 3, r.y + r.height / 2, 1,
          false, MouseEvent.BUTTON1));
      LinkComponent b = link("http://127.0.0.1:9/b");
      // The second link is opened by a space key press sent to the link component itself.
      b.dispatchEvent(new KeyEvent(b, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
      link("http://127.0.0.1:9/c").getAccessibleContext().getAccessibleAction().doAccessibleAction(0);
    });
    // All three ways must open their URLs once each, in the order they were used.
    assertEquals(List.of("http://127.0.0.1:9/a", "http://127.0.0.1:9/b", "http://127.0.0.1:9/c"), opened);
  }
}
