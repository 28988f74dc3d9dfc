/*
 * Wraps a Graphics2D so a subclass can intercept chosen drawing calls: each method overridden here
 * forwards to the delegate unchanged, and state such as colour, font, transform and clip lives in
 * the delegate. Integer-position strings are rerouted through the float overload, so overriding
 * drawString(String, float, float) alone catches plain text. create() is not overridden, so each
 * concrete subclass has to supply it.
 */
package appmain;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * A Graphics2D that hands every call to its delegate; subclasses change the calls they override.
 * Integer-position strings go through drawString(String, float, float), so one override sees all
 * plain text.
 */
abstract class DelegatingGraphics extends Graphics2D {
    /**
     * Holds the graphics state; the wrapper keeps none of its own, so each getter overridden here
     * reports what the delegate holds.
     */
    protected final Graphics2D delegate;

    /**
     * The delegate is kept as given, so drawing through this wrapper and through the delegate
     * directly changes the same surface and state.
     */
    DelegatingGraphics(Graphics2D delegate) {
        this.delegate = delegate;
    }

    /**
     * The ints are widened to float, exact for coordinates up to 2^24 in magnitude, and the call
     * is dispatched virtually, so a subclass override of the float version also receives
     * integer-positioned text, including inherited drawChars and drawBytes, which build a String
     * and call this method.
     */
    @Override public void drawString(String str, int x, int y) { drawString(str, (float) x, (float) y); }
    /**
     * Where plain strings reach the delegate unless a subclass overrides it; the attributed-string
     * overloads below bypass it.
     */
    @Override public void drawString(String str, float x, float y) { delegate.drawString(str, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, int x, int y) { delegate.drawString(it, x, y); }
    @Override public void drawString(AttributedCharacterIterator it, float x, float y) { delegate.drawString(it, x, y); }
    /**
     * Glyph vectors skip the string hook, so text already laid out into glyphs is drawn without
     * interception.
     */
    @Override public void drawGlyphVector(GlyphVector g, float x, float y) { delegate.drawGlyphVector(g, x, y); }
    @Override public void draw(Shape s) { delegate.draw(s); }
    @Override public void fill(Shape s) { delegate.fill(s); }
    /**
     * Hit testing is answered by the delegate against its own transform, clip and stroke.
     */
    @Override public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return delegate.hit(rect, s, onStroke); }
    /**
     * Image drawing returns the delegate's result, false while the image is still loading, and the
     * observer passed here is notified by the delegate.
     */
    @Override public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) { return delegate.drawImage(img, xform, obs); }
    @Override public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { delegate.drawImage(img, op, x, y); }
    @Override public void drawRenderedImage(RenderedImage img, AffineTransform xform) { delegate.drawRenderedImage(img, xform); }
    @Override public void drawRenderableImage(RenderableImage img, AffineTransform xform) { delegate.drawRenderableImage(img, xform); }
    @Override public GraphicsConfiguration getDeviceConfiguration() { return delegate.getDeviceConfiguration(); }
    @Override public void setComposite(Composite comp) { delegate.setComposite(comp); }
    @Override public Composite getComposite() { return delegate.getComposite(); }
    @Override public void setPaint(Paint paint) { delegate.setPaint(paint); }
    @Override public Paint getPaint() { return delegate.getPaint(); }
    @Override public void setStroke(Stroke s) { delegate.setStroke(s); }
    @Override public Stroke getStroke() { return delegate.getStroke(); }
    /**
     * Rendering hints set here are stored in the delegate and stay in force for it after the
     * wrapper is gone.
     */
    @Override public void setRenderingHint(RenderingHints.Key key, Object value) { delegate.setRenderingHint(key, value); }
    @Override public Object getRenderingHint(RenderingHints.Key key) { return delegate.getRenderingHint(key); }
    @Override public void setRenderingHints(Map<?, ?> hints) { delegate.setRenderingHints(hints); }
    @Override public void addRenderingHints(Map<?, ?> hints) { delegate.addRenderingHints(hints); }
    @Override public RenderingHints getRenderingHints() { return delegate.getRenderingHints(); }
    /**
     * Transform calls change only the delegate's transform; coordinates given to later calls are
     * forwarded untouched and mapped by the delegate.
     */
    @Override public void translate(int x, int y) { delegate.translate(x, y); }
    @Override public void translate(double tx, double ty) { delegate.translate(tx, ty); }
    @Override public void rotate(double theta) { delegate.rotate(theta); }
    @Override public void rotate(double theta, double x, double y) { delegate.rotate(theta, x, y); }
    @Override public void scale(double sx, double sy) { delegate.scale(sx, sy); }
    @Override public void shear(double shx, double shy) { delegate.shear(shx, shy); }
    @Override public void transform(AffineTransform tx) { delegate.transform(tx); }
    @Override public void setTransform(AffineTransform tx) { delegate.setTransform(tx); }
    @Override public AffineTransform getTransform() { return delegate.getTransform(); }
    @Override public void setBackground(Color color) { delegate.setBackground(color); }
    @Override public Color getBackground() { return delegate.getBackground(); }
    /**
     * clip intersects the delegate's current clip, while the setClip overloads below replace it.
     */
    @Override public void clip(Shape s) { delegate.clip(s); }
    @Override public FontRenderContext getFontRenderContext() { return delegate.getFontRenderContext(); }
    @Override public Color getColor() { return delegate.getColor(); }
    @Override public void setColor(Color c) { delegate.setColor(c); }
    /**
     * Paint and XOR modes are delegate state too, so they apply to each later forwarded drawing
     * call.
     */
    @Override public void setPaintMode() { delegate.setPaintMode(); }
    @Override public void setXORMode(Color c) { delegate.setXORMode(c); }
    @Override public Font getFont() { return delegate.getFont(); }
    @Override public void setFont(Font font) { delegate.setFont(font); }
    /**
     * Inherited getFontMetrics() with no argument calls getFont() and then this method, so both
     * reach the delegate.
     */
    @Override public FontMetrics getFontMetrics(Font f) { return delegate.getFontMetrics(f); }
    @Override public Rectangle getClipBounds() { return delegate.getClipBounds(); }
    @Override public void clipRect(int x, int y, int width, int height) { delegate.clipRect(x, y, width, height); }
    @Override public void setClip(int x, int y, int width, int height) { delegate.setClip(x, y, width, height); }
    @Override public Shape getClip() { return delegate.getClip(); }
    @Override public void setClip(Shape clip) { delegate.setClip(clip); }
    @Override public void copyArea(int x, int y, int width, int height, int dx, int dy) { delegate.copyArea(x, y, width, height, dx, dy); }
    /**
     * Inherited drawRect is built from drawLine calls, so a subclass overriding drawLine also sees
     * rectangle outlines.
     */
    @Override public void drawLine(int x1, int y1, int x2, int y2) { delegate.drawLine(x1, y1, x2, y2); }
    @Override public void fillRect(int x, int y, int width, int height) { delegate.fillRect(x, y, width, height); }
    /**
     * clearRect fills with the delegate's background colour, set through setBackground above, not
     * with the current paint.
     */
    @Override public void clearRect(int x, int y, int width, int height) { delegate.clearRect(x, y, width, height); }
    @Override public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { delegate.drawRoundRect(x, y, w, h, aw, ah); }
    @Override public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { delegate.fillRoundRect(x, y, w, h, aw, ah); }
    @Override public void drawOval(int x, int y, int width, int height) { delegate.drawOval(x, y, width, height); }
    @Override public void fillOval(int x, int y, int width, int height) { delegate.fillOval(x, y, width, height); }
    @Override public void drawArc(int x, int y, int w, int h, int start, int arc) { delegate.drawArc(x, y, w, h, start, arc); }
    @Override public void fillArc(int x, int y, int w, int h, int start, int arc) { delegate.fillArc(x, y, w, h, start, arc); }
    @Override public void drawPolyline(int[] xs, int[] ys, int n) { delegate.drawPolyline(xs, ys, n); }
    @Override public void drawPolygon(int[] xs, int[] ys, int n) { delegate.drawPolygon(xs, ys, n); }
    @Override public void fillPolygon(int[] xs, int[] ys, int n) { delegate.fillPolygon(xs, ys, n); }
    @Override public boolean drawImage(Image img, int x, int y, ImageObserver obs) { return delegate.drawImage(img, x, y, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver obs) { return delegate.drawImage(img, x, y, w, h, obs); }
    @Override public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver obs) { return delegate.drawImage(img, x, y, bg, obs); }
    @Override public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver obs) { return delegate.drawImage(img, x, y, w, h, bg, obs); }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver obs) { return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, obs); }
    @Override public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver obs) { return delegate.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bg, obs); }
    /**
     * Disposing the wrapper disposes the shared delegate, so neither may be drawn with afterwards;
     * the wrapper holds nothing else to release.
     */
    @Override public void dispose() { delegate.dispose(); }
}
