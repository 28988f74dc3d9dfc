/*
 * Draws an HTML image element inside a Swing text view and adds a shadow, opacity, a text label,
 * an overlay image and a border, all read from extra element attributes. The constructor and
 * changedUpdate call loadAttributes, which turns these attributes into fields and picks the image
 * source. A file or http src goes through the document's image cache or the toolkit, with SVG sent
 * to the default resolver. A src starting with "/" is a classpath resource, and a "key:rest" src
 * goes to the resolver registered under that key. paint then uses the stored sizes and
 * decorations. The mouse handlers select the element or resize it by writing width and height back
 * into the document.
 */
package appmain;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.swing.CellRendererPane;
import javax.swing.JEditorPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;

/**
 * HTML image view that loads SVG and resource images through registered resolvers
 * and can decorate them with a shadow, opacity, text, an overlay and a border.
 */
public class OverlayImageView extends ImageView  implements MouseListener, MouseMotionListener {
    /**
     * GIF image loaded from a resource path, null otherwise
     */
    ListenableImage fallbackImage;

    /**
     * Attributes resolved from the document's style sheet once, in the constructor; getAttributes
     * returns these rather than the element's own attributes.
     */
    private AttributeSet viewAttributes;
    /**
     * element containing dimensions, etc
     */
    private Element element;

    /**
     * Main image resource
     */
    private ScalableImage image;
    /**
     * useful to be set and then we know that we should take the whole parent width
     */
    private boolean widthFull;
    /**
     * useful to be set and then we know that we should take the whole parent height
     */
    private boolean heightFull;
    /**
     * height of the view's image area
     */
    private int height;
    /**
     * width of the view's image area
     */
    private int width;


    /**
     * Component hosting the view, set again in setParent; the selection state, editability and
     * caret moves go through it when it is a text component.
     */
    private Container container;
    /**
     * Bounds for this view including borders, etc
     */
    private Rectangle bounds;
    /**
     * Source of the size and screen location the mouse handlers use; setParent removes it from its
     * parent and clears it when the view is detached.
     */
    private Component hostComponent;
    /**
     * Screen point chosen so that the pointer's screen position minus this point gives the new
     * image size; null when no resize drag is in progress.
     */
    private Point dragStart;
    private boolean shiftDown;
    /**
     * Shadow rendering built lazily in paint from the image and shadowSize; changedUpdate drops it
     * when the size or alignment changes, so the next paint rebuilds it.
     */
    private ScalableBufferedImage cachedShadowImage;
    /**
     * Taken from the shadow or hovershadow attribute, where hovershadow wins if both are set; a
     * positive value pads the view size in loadAttributes and shifts the image inward in paint.
     */
    private int shadowSize;
    private boolean hasHoverShadow;
    /**
     * Whether the pointer was last seen inside the painted bounds; with a hover shadow, the shadow
     * is drawn only while this is true.
     */
    private boolean hoverActive;
    private String textValue;
    private Font textFont;
    private String textAlign;
    private Point textNudge;
    private Color textColor;
    /**
     * Percentage from the opacity attribute, turned into an alpha of opacity / 100 in paint, so 40
     * gives 0.4; null means no composite is set.
     */
    private Integer opacity;
    /**
     * Colour of the border; null falls back to the document foreground, and the value "none" gives
     * a fully transparent colour so the border stroke is invisible.
     */
    private Color borderColor;

    /**
     * Registers with a delay of -1, which setParent treats as no repaint timer because it only
     * attaches the hierarchy listener for a positive delay.
     */
    public static void setCacher(String key, ResourceResolver cacher) {
        setCacherWithIndex(key, cacher, -1);
    }

    /**
     * The delay is copied into a view's repaintDelay when loadImage resolves a src with this key
     * as its prefix. The key must not be null, because ConcurrentHashMap rejects null keys.
     */
    public static void setCacherWithIndex(String key, ResourceResolver cacher, int repaintDelay) {
        // Passing a null resolver unregisters the key and its repaint delay.
        if (cacher == null) {
            cachers.remove(key);
            repaintDelays.remove(key);
        } else {
            cachers.put(key, cacher);
            repaintDelays.put(key, repaintDelay);
        }
    }

    /**
     * Returns null when nothing is registered under the key.
     */
    public static ResourceResolver getCacher(String key) {
        return cachers.get(key);
    }

    /**
     * Key of the resolver used for every SVG source, whether URL or resource path;
     * getDefaultCacher throws if nothing is registered under it.
     */
    public static String cacherKey = "svg";
    /**
     * Shared by all views and keyed by the src text before its first colon; loadImage only takes
     * the resolver branch when the prefix is present here.
     */
    private static Map<String, ResourceResolver> cachers = new ConcurrentHashMap<String, ResourceResolver>();
    private static Map<String, Integer> repaintDelays = new ConcurrentHashMap<String, Integer>();

    static {
        // Registered at class load, so a src beginning "showEmpty:" goes through the resolver
        // branch of loadImage with no further setup.
        setCacher("showEmpty", new SizeCache());
    }

    public OverlayImageView(Element ele) {
        super(ele);
        // The attributes are read before the style-sheet attributes are taken, so the image, sizes
        // and decorations are ready before the first layout.
        loadAttributes(ele);
        viewAttributes = getStyleSheet().getViewAttributes(this);
    }

    private void loadAttributes(Element element) {

        // Flag loading while the attributes are re-read
        int newWidth = 0;
        int newHeight = 0;
        boolean widthDefined = false;
        boolean heightDefined = false;
        // The sizes are zeroed under the lock, so unless they are set again in between, the
        // finally block takes the newly computed width and height.
        synchronized (this) {
            loading = true;
            height = 0;
            width = 0;
        }

        // The finally block still clears loading and commits the sizes when parsing throws, for
        // example when a non-numeric shadow value makes Integer.valueOf fail. The exception then
        // leaves the constructor or changedUpdate.
        try {
            this.element = element;

            AttributeSet attributes = element.getAttributes();
            shadowSize = 0;
            hasHoverShadow = false;
            if (attributes.isDefined("shadow")) {
                shadowSize = Integer.valueOf((String) attributes.getAttribute("shadow"));
            }
            // Checked after shadow, so hovershadow overrides its size and also turns on hover-only
            // painting.
            if (attributes.isDefined("hovershadow")) {
                shadowSize = Integer.valueOf((String) attributes.getAttribute("hovershadow"));
                hasHoverShadow = true;
            }
            opacity = null;
            if (attributes.isDefined("opacity")) {
                opacity = Integer.valueOf((String) attributes.getAttribute("opacity"));
            }
            missingOk = false;
            if (attributes.isDefined("missingok")) {
                missingOk = Boolean.valueOf((String) attributes.getAttribute("missingok"));
            }
            // The value is hex without a prefix, so "ff0000" is decoded as 0xff0000, which is red.
            // When the attribute is absent the previous colour is kept on a reload; border-radius
            // behaves the same way.
            if (attributes.isDefined("border-color")) {
                String str = (String) attributes.getAttribute("border-color");
                if (!str.equals("none")) {
                    this.borderColor = Color.decode("0x" + str);
                } else {
                    this.borderColor = new Color(0, true);
                }
            }
            if (attributes.isDefined("border-radius")) {
                this.borderRadius = Integer.valueOf((String) attributes.getAttribute("border-radius"));
            }
            // The text settings go back to their defaults on every load, so removing an attribute
            // takes effect on the next changedUpdate.
            textValue = null;
            textFont = null;
            textAlign = "left";
            textNudge = null;
            textColor = Color.black;
            if (attributes.isDefined("text-color")) {
                textColor = Color.decode("0x" + (String) attributes.getAttribute("text-color"));
            }
            if (attributes.isDefined("text-value")) {
                textValue = (String) attributes.getAttribute("text-value");
            }
            // Needs exactly three comma-separated tokens, name, style and size, such as
            // "Dialog,bold,12"; "plain" in any case gives PLAIN and any other style gives BOLD.
            // Any other token count leaves textFont null and the graphics font in use.
            if (attributes.isDefined("text-font")) {
                String[] tokens = ((String) attributes.getAttribute("text-font")).split(",");
                if (tokens.length == 3) {
                    textFont = new Font(tokens[0].trim(), tokens[1].trim().equalsIgnoreCase("plain") ? Font.PLAIN : Font.BOLD, Integer.parseInt(tokens[2].trim()));
                }
            }
            if (attributes.isDefined("text-align")) {
                textAlign = (String) attributes.getAttribute("text-align");
            }
            // The two values are parsed without trimming, so they must be bare integers such as
            // "2,-1"; they shift the text's x and baseline in paint.
            if (attributes.isDefined("text-nudge")) {
                String[] tokens = ((String) attributes.getAttribute("text-nudge")).split(",");
                textNudge = new Point(Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]));

            }
            // The overlay is loaded without a placeholder, so a missing resource leaves it null.
            // The overlay fields keep their old values when these attributes are absent.
            if (attributes.isDefined("overlay-src")) {
                this.overlay = loadImage((String) attributes.getAttribute("overlay-src"), false);
                if (attributes.isDefined("overlay-align")) {
                    this.overlayAlign = (String) attributes.getAttribute("overlay-align");
                }
                if (attributes.isDefined("overlay-valign")) {
                    this.overlayValign = (String) attributes.getAttribute("overlay-valign");
                }
                if (attributes.isDefined("overlay-nudge")) {
                    String[] tokens = ((String) attributes.getAttribute("overlay-nudge")).split(",");
                    this.overlayNudge = new Point(Integer.valueOf(tokens[0]), Integer.valueOf(tokens[1]));
                }
            }

            if (isFileOrHttpSource()) {
                URL url = getSourceUrl();

                if (url != null) {
                    // The SVG test looks at the whole URL text, so ".svg" anywhere in it, even in
                    // a query, sends it to the SVG resolver.
                    if (url.toString().contains(".svg")) {
                        this.image = getDefaultCacher().resolve(url.toString());
                    } else {
                        // When the document holds an imageCache dictionary keyed by URL, the image
                        // is looked up there; otherwise the toolkit creates it from the URL.
                        Dictionary cache =
                                (Dictionary) getDocument().getProperty("imageCache");
                        Image img;

                        if (cache != null) {
                            img = (Image) cache.get(url);
                        } else {
                            img = Toolkit.getDefaultToolkit().getImage(url);
                        }
                        this.image = new ScalableBufferedImage(img, 1f);
                    }
                }
            } else {
                // Resource paths and "key:rest" sources go through loadImage, with missingok
                // deciding between a 1x1 placeholder and null.
                image = loadImage((String) this.element.getAttributes().getAttribute(HTML.Attribute.SRC), missingOk);
            }

            // Only the exact text "100%" sets the full flags; such a value does not parse as an
            // integer, so the size below falls back to the image's own size.
            heightFull = this.element.getAttributes().isDefined(HTML.Attribute.HEIGHT) && "100%".equals(this.element.getAttributes().getAttribute(HTML.Attribute.HEIGHT));
            widthFull = this.element.getAttributes().isDefined(HTML.Attribute.WIDTH) && "100%".equals(this.element.getAttributes().getAttribute(HTML.Attribute.WIDTH));

            // The height is the attribute when it is positive, otherwise the image's own height,
            // otherwise 32. For example, with no attribute and no image, the height is 32.
            newHeight = getIntAttribute(HTML.Attribute.HEIGHT, -1);
            heightDefined = newHeight > 0;
            if (!heightDefined && image != null) {
                newHeight = image.getHeight();
            }
            if (newHeight <= 0) {
                newHeight = 32;
            }
            newWidth = getIntAttribute(HTML.Attribute.WIDTH, -1);
            widthDefined = newWidth > 0;
            if (!widthDefined && image != null) {
                newWidth = image.getWidth();
            }
            if (newWidth <= 0) {
                newWidth = 32;
            }

            // With a shadow, the padded image size replaces both dimensions, even ones the
            // attributes set explicitly.
            if (shadowSize > 0 && image != null) {
                Dimension size = ImageUtils.paddedSize(image.getWidth(), image.getHeight(), shadowSize);
                newWidth = size.width;
                newHeight = size.height;
            }
        } finally {
            synchronized(this) {
                loading = false;
                if (widthDefined || width == 0) {
                    width = newWidth;
                }
                if (heightDefined || height == 0) {
                    height = newHeight;
                }
            }
            // Records the src on the image so that a later loadImage of the same GIF path can
            // recognise and reuse the fallback image.
            if (image != null) {
                String val = (String) this.element.getAttributes().getAttribute(HTML.Attribute.SRC);
                image.setProperty(ScalableImage.sourceKey, val);
            }
        }
    }

    /**
     * Picks the loader from the form of the value: a leading "/" means a classpath resource, a
     * known "key:" prefix means a registered resolver, and anything else is logged and gives null.
     */
    private ScalableImage loadImage(String value, boolean showMissing) {
        if (value.startsWith("/")) {
            if (!value.endsWith(".gif")) {
                try {
                    if (value.toLowerCase().contains(".svg")) {
                        return getDefaultCacher().resolve(value);
                    } else {
                        // A "|color:" marker splits the value into the resource path and a colour
                        // parsed by ConfigSource.parseColor. The resource is then tinted through a
                        // ColorTintFilter.
                        int index = value.indexOf("|color:");
                        if (index != -1) {
                            Color color = ConfigSource.parseColor(value.substring(index + "|color:".length()));
                            String src = value.substring(0, index);
                            ImageResource result = new ImageResource(src);
                            result.addFilter(new ColorTintFilter(color));
                            return result;
                        }
                        return new ImageResource(value);
                    }
                } catch (MissingResourceException mrs) {
                    // With showMissing, a missing resource gives a 1x1 RGB image, so the element
                    // still lays out instead of losing its image.
                    if (showMissing) {
                        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                        return new ScalableBufferedImage(image, 1f);
                    }
                    return null;
                }
            } else {
                Image result = null;
                try {
                    result = loadImageResource(value);
                } catch (RuntimeException e) {
                    if (showMissing) {
                        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
                        return new ScalableBufferedImage(image, 1f);
                    } else {
                        throw e;
                    }
                } catch (IOException e) {
                    Log.error("Failed to load image from resource path: " + value, e);
                }
                // The GIF becomes the fallback image only on the first load; a reload keeps the
                // image of the same src, and so its listener, and gives another GIF a plain image.
                if (result != null && image == null) {
                    fallbackImage = new ListenableImage(result, 1f);
                    return fallbackImage;
                }
                if (result != null) {
                    return fallbackImage != null && value.equals(fallbackImage.properties.get(ScalableImage.sourceKey))
                            ? fallbackImage : new ScalableBufferedImage(result, 1f);
                }
            }
        } else if (value.contains(":") && cachers.containsKey(value.split(":")[0])) {
            try {
                String[] tokens = value.split(":", 2);
                ResourceResolver cacher = cachers.get(tokens[0]);
                repaintDelay = repaintDelays.get(tokens[0]);
                return cacher.resolve(tokens[1]);
            } catch (Exception e) {
                Log.error("Failed to load image from image cacher: " + value, e);
                return null;
            }
        } else {
            Log.warn("Failed to find a way to load image for src: " + value);
        }
        return null;
    }

    /**
     * The test ignores case and matches "https" as well, since it only checks the start of the
     * text.
     */
    private boolean isFileOrHttpSource() {
        String source = (String) this.element.getAttributes().getAttribute(HTML.Attribute.SRC);

        // A src without a scheme, such as a resource path, is resolved relative to the document
        // base only through this check failing and loadImage handling it. A missing src takes the
        // URL way, which gives no image.
        return source == null || source.toLowerCase().startsWith("file") || source.toLowerCase().startsWith("http");
    }

    /**
     * A GIF goes through the toolkit; any other resource is read through ImageIO, which reads only
     * its first frame.
     */
    public static Image loadImageResource(String name) throws IOException {
        if (name.endsWith("gif")) {
            return Toolkit.getDefaultToolkit().createImage(OverlayImageView.class.getResource(name));
        }
        // The reader is chosen by the last three characters of the name, so "/a/b.png" uses "png";
        // the name must therefore end in a three-letter suffix that ImageIO has a reader for.
        String type = name.substring(name.length() - 3);
        InputStream resourceAsStream = OverlayImageView.class.getResourceAsStream(name);
        if (resourceAsStream == null) {
            throw new RuntimeException("Failed to get stream for: " + name);
        }
        // This ImageIO setting is global, so every later ImageIO read in the process also skips
        // the disk cache.
        ImageIO.setUseCache(false);

        Iterator<ImageReader> iterator = ImageIO.getImageReadersBySuffix(type);
        if (!iterator.hasNext()) {
            throw new IllegalStateException("No readers found for type " + type);
        }
        ImageReader reader = iterator.next();
        // Both the resource stream and the image input stream are closed by try-with-resources,
        // and the reader is disposed even when the read fails.
        try (resourceAsStream; var input = ImageIO.createImageInputStream(resourceAsStream)) {
            reader.setInput(input);
            Image image = reader.read(0);
            return image;
        } finally {
            reader.dispose();
        }
    }

    @Override
    public AttributeSet getAttributes() {
        return viewAttributes;
    }

    /**
     * Taken from the border attribute with 0 as default; paint and getPreferredSpan add it on
     * every side.
     */
    int getBorderWidth() {
        return getIntAttribute(HTML.Attribute.BORDER, 0);
    }

    int getSpacing(int axis) {
        return getIntAttribute((axis == View.X_AXIS) ?
                HTML.Attribute.HSPACE :
                HTML.Attribute.VSPACE, 0);
    }

    /**
     * Read through the style-sheet attributes; paint uses it as the border colour when no
     * border-color is set.
     */
    Color getForegroundColor() {
        StyledDocument doc = (StyledDocument) getDocument();
        return doc.getForeground(getAttributes());
    }

    /**
     * The align attribute wins; without it the style's vertical-align is used. "top" gives 0,
     * "middle" gives 0.5, a number such as "0.3" gives 0.3, and anything else gives 1.0.
     * "vertical-align: middle" with a space captures an empty word, which fails to parse and gives
     * 1.0.
     */
    float getVerticalAlign() {
        String align = null;
        align = (String) element.getAttributes().getAttribute(HTML.Attribute.ALIGN);
        if (align == null) {
            String style = (String) element.getAttributes().getAttribute(HTML.Attribute.STYLE);
            if (style != null) {
                Pattern pattern = Pattern.compile(".*?vertical-align:(\\w*).*?");
                Matcher matcher = pattern.matcher(style);
                if (matcher.find()) {
                    align = matcher.group(1);
                }
            }
        }
        if (align != null) {
            String lcAlign = align.toLowerCase();

            if (lcAlign.equals("top") || lcAlign.equals("texttop")) {
                return 0.0f;
            } else if (lcAlign.equals("middle") || lcAlign.equals("center") ||
                    lcAlign.equals("absmiddle")) {
                return 0.5f;
            } else {
                try {
                    return Float.parseFloat(lcAlign);
                } catch (NumberFormatException e) {
                }
            }
        }
        return 1.0f; // bottom or absBottom or text-bottom
    }

    /**
     * Resolves the src against the document base and returns null for a missing src or one that
     * cannot form a URL.
     */
    private URL getSourceUrl() {
        String src = (String) element.getAttributes().getAttribute(HTML.Attribute.SRC);
        if (src == null) {
            return null;
        }
        HTMLDocument doc = (HTMLDocument) getDocument();
        URL url = doc.getBase();

        try {
            url = new URL(url, src);
        } catch (MalformedURLException mur) {
            return null;
        }
        return url;
    }

    /**
     * Negative numbers are clamped to zero, so "-5" gives 0, while text that is not an integer,
     * such as "100%", gives the default.
     */
    private int getIntAttribute(HTML.Attribute key, int deflt) {
        AttributeSet attr = element.getAttributes();
        int ret;

        if (!attr.isDefined(key)) {
            return deflt;
        }
        String val = (String) attr.getAttribute(key);

        if (val == null) {
            ret = deflt;
        } else {
            try {
                ret = Math.max(0, Integer.parseInt(val));
            } catch (NumberFormatException nfe) {
                ret = deflt;
            }
        }
        return ret;
    }

    @Override
    public void setParent(View parent) {
        super.setParent(parent);
        // The listener is removed from the old container first, so moving the view to a new parent
        // never leaves a second registration.
        if (container != null) {
            container.removeMouseMotionListener(this);
        }
        // getContainer is only valid after super.setParent has linked the view, hence this order.
        container = (parent != null ? getContainer() : null);
        // A hover shadow follows the pointer moving over the text component.
        if (container != null && hasHoverShadow) {
            container.addMouseMotionListener(this);
        }

        if (parent == null && hostComponent != null) {
            hostComponent.getParent().remove(hostComponent);
            hostComponent = null;
        }
        // The listener leaves the old component and learns that the view is hidden, so a detached
        // view is not kept alive and its timer starts again when it is shown once more.
        if (hierarchyComponent != null) {
            hierarchyComponent.removeHierarchyListener(hierarchyListener);
            hierarchyComponent = null;
            hierarchyListener.hierarchyChanged(null);
        }
        // Inside a CellRendererPane the container only stamps the view, so showing checks and
        // repaints must target the component that holds the renderer pane.
        if (container != null && container.getParent() instanceof CellRendererPane) {
            hierarchyComponent = container.getParent().getParent();
        } else {
            hierarchyComponent = container;
        }

        // Only a positive delay, which loadImage gets from a resolver registration, attaches the
        // listener. If the component is already showing, no hierarchy event would arrive, so the
        // listener is called at once.
        if (hierarchyComponent != null && repaintDelay > 0) {
            hierarchyComponent.addHierarchyListener(hierarchyListener);
            if (hierarchyComponent.isShowing()) {
                hierarchyListener.hierarchyChanged(null);
            }
        }

    }

    /**
     * Keeps the old size and alignment, reloads the attributes and compares; only a difference
     * triggers a new shadow and a relayout request to the parent.
     */
    @Override
    public void changedUpdate(DocumentEvent e, Shape a,
                              ViewFactory f) {
        super.changedUpdate(e, a, f);


        float alignment = getVerticalAlign();
        int height = this.height;
        int width = this.width;

        loadAttributes(getElement());

        boolean heightChanged = this.height != height;
        boolean widthChanged = this.width != width;
        if (heightChanged || widthChanged || getVerticalAlign() != alignment) {
            cachedShadowImage = null;
            getParent().preferenceChanged(this, heightChanged, widthChanged);
        }
    }

    /**
     * The bounds are saved for the hover test in mouseMoved.
     */
    @Override
    public void paint(Graphics g, Shape a) {

        bounds = a.getBounds();

        Color oldColor = g.getColor();
        int borderWidth = getBorderWidth();

        int x = bounds.x + borderWidth + getSpacing(View.X_AXIS);
        int y = bounds.y + borderWidth + getSpacing(View.Y_AXIS);

        int w = width;
        int h = height;
        // A full axis takes the whole allocation minus the border and spacing on both sides. For
        // example, bounds at x 10 with width 200, border 1 and hspace 4 give x = 15 and w = 200 +
        // 10 - 1 - 4 - 15 = 190.
        if (widthFull) {
            w = bounds.width + bounds.x - borderWidth - getSpacing(View.X_AXIS) - x;
        }
        if (heightFull) {
            h = bounds.height + bounds.y - borderWidth - getSpacing(View.Y_AXIS) - y;
        }

        // Selection.
        int sel = getSelectionState();

        // The shadow is built once from the image drawn into an ARGB buffer of the image's own
        // size. The image then moves in by half the padding and shrinks by all of it; if a 40x40
        // image pads to 56x56, x grows by 8 and w shrinks by 16.
        if (image != null) {
            if (shadowSize > 0) {
                Dimension paddedSize = ImageUtils.paddedSize(image.getWidth(), image.getHeight(), this.shadowSize);
                if (cachedShadowImage == null) {
                    java.awt.image.BufferedImage temp = new java.awt.image.BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D tempGraphics = temp.createGraphics();
                    image.paint(tempGraphics, 0, 0);
                    tempGraphics.dispose();
                    cachedShadowImage = ImageUtils.createShadow(temp, this.shadowSize);
                }
                x += (paddedSize.getWidth() - image.getWidth()) / 2;
                y += (paddedSize.getHeight() - image.getHeight()) / 2;
                w -= (paddedSize.getWidth() - image.getWidth());
                h -= (paddedSize.getHeight() - image.getHeight());
                boolean shouldPaint = true;
                if (hasHoverShadow) {
                    shouldPaint = hoverActive;
                }
                if (shouldPaint) {
                    Point point = ImageUtils.shiftPoint(new Point(x, y), this.shadowSize);
                    cachedShadowImage.paint(g, point.x, point.y);
                }
            }


            // The composite is set on g before the image, text and overlay are drawn, so all three
            // share the opacity; it is restored only after the overlay.
            Composite oldComposite = null;
            if (opacity != null) {
                oldComposite = ((Graphics2D) g).getComposite();
                AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity / 100f);
                ((Graphics2D) g).setComposite(ac);
            }
            // The image is drawn through a clipped copy of g, which keeps it inside the w by h
            // area; disposing the copy leaves g's clip unchanged.
            Graphics2D full = (Graphics2D) g.create();
            full.clipRect(x, y, w, h);
            image.paintClipped(full, x, y, w, h, new OwnerRef(this));
            full.dispose();

            // The text is placed against the image's own size rather than w. The baseline is y + H
            // - (H - ascent) / 2 - 2, so H = 32 and ascent 12 give y + 20; "right" starts the text
            // at x + imageWidth - stringWidth.
            if (textValue != null) {
                Font oldFont = null;
                if (textFont != null) {
                    oldFont = g.getFont();
                    g.setFont(textFont);
                }
                g.setColor(textColor);
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                FontMetrics fm = g.getFontMetrics();
                int drawAt = x;
                int stringWidth = fm.getStringBounds(textValue, g).getBounds().width;
                if (textAlign.equalsIgnoreCase("right")) {
                    drawAt += image.getWidth() - stringWidth;
                } else if (textAlign.equalsIgnoreCase("center")) {
                    drawAt += (image.getWidth() - stringWidth) / 2;
                }
                int lineHeight = fm.getAscent();
                double baseline = y + image.getHeight() - ((image.getHeight() - lineHeight) / 2) - 2;
                if (textNudge != null) {
                    drawAt += textNudge.getX();
                    baseline += textNudge.getY();
                }
                g.drawString(textValue, drawAt, (int) (baseline));
                if (oldColor != null) {
                    g.setColor(oldColor);
                }
                if (oldFont != null) {
                    g.setFont(oldFont);
                }
            }

            // The overlay starts at the top-left and moves by align, valign and the nudge. For
            // example, a 12-wide overlay aligned right on a 32-wide image is drawn at x + 20.
            if (overlay != null) {
                int drawX = x;
                int drawY = y;
                if (overlayAlign != null) {
                    int overlayWidth = overlay.getWidth();
                    if (overlayAlign.equalsIgnoreCase("right")) {
                        drawX += image.getWidth() - overlayWidth;
                    } else if (overlayAlign.equalsIgnoreCase("center")) {
                        drawX += (image.getWidth() - overlayWidth) / 2;
                    }
                }
                if (overlayValign != null) {
                    int overlayHeight = overlay.getHeight();
                    if (overlayValign.equalsIgnoreCase("bottom")) {
                        drawY += image.getHeight() - overlayHeight;
                    } else if (overlayValign.equalsIgnoreCase("middle")) {
                        drawY += (image.getHeight() - overlayHeight) / 2;
                    }
                }
                if (overlayNudge != null) {
                    drawX += overlayNudge.getX();
                    drawY += overlayNudge.getY();
                }
                overlay.paint(g, drawX, drawY);
            }

            if (oldComposite != null) {
                ((Graphics2D) g).setComposite(oldComposite);
            }
        }

        // State 2 means the element alone is selected in an editable pane. The frame then becomes
        // at least 2 wide, drawn in black with a 5x5 resize handle at the bottom-right; a border
        // of 0 insets the box by 2 and draws a 2-wide frame.
        Color fgcolor = borderColor != null ? borderColor : getForegroundColor();
        if (sel == 2) {
            int extent = 2 - borderWidth;
            if (extent > 0) {
                x += extent;
                y += extent;
                w -= (extent << 1);
                h -= (extent << 1);
                borderWidth = 2;
            }
            fgcolor = null;
            g.setColor(Color.black);
            g.fillRect(x + w - 5, y + h - 5, 5, 5);
        }

        // Paint the border around the image.
        if (borderWidth > 0) {
            if (fgcolor != null) {
                g.setColor(fgcolor);
            }
            ((Graphics2D) g).setStroke(new BasicStroke(borderWidth));
            if (borderRadius == 0) {
                g.drawRect(x - borderWidth/2, y - borderWidth/2, w + borderWidth, h + borderWidth);
            } else {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.drawRoundRect(x - borderWidth/2, y - borderWidth/2, w + borderWidth - 1, h + borderWidth - 1, this.borderRadius, this.borderRadius);
            }
            g.setColor(oldColor);  // Reset the color.
        }

        // The listener is attached on each paint, so changes of the GIF fallback image reach this
        // view once it has been painted.
        if (fallbackImage != null) {
            fallbackImage.addChangeListener(changeListener);
        }
    }

    private int borderRadius = 0;
    private ScalableImage overlay;
    private String overlayAlign;
    private String overlayValign;
    private Point overlayNudge;
    /**
     * Stays -1 unless a src with a registered resolver prefix is loaded; setParent attaches the
     * hierarchy listener only when this is positive.
     */
    int repaintDelay = -1;
    /**
     * Component watched for showing changes and repainted by repaintHost: the container, or the
     * holder of its CellRendererPane.
     */
    Component hierarchyComponent;
    private HierarchyListener hierarchyListener = new ShowingTimerListener(this);
    ChangeListener changeListener = new StateChangeListener(this);


    /**
     * Set from the missingok attribute; when true, a missing resource gives a 1x1 placeholder
     * instead of null.
     */
    private boolean missingOk;
    /**
     * True only while loadAttributes runs, and changed only under the view's lock.
     */
    private boolean loading;

    /**
     * Repaints only when the watched component is showing and reports whether a repaint was
     * requested.
     */
    protected boolean repaintHost() {
        if (hierarchyComponent != null && hierarchyComponent.isShowing()) {
            hierarchyComponent.repaint();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the element is not fully selected, 1 when the selection covers it, and 2 when
     * the selection matches it exactly and the pane is editable. For an element spanning 5 to 6, a
     * selection of 3 to 8 gives 1 and 5 to 6 gives 2.
     */
    protected int getSelectionState() {
        int p0 = element.getStartOffset();
        int p1 = element.getEndOffset();
        if (container instanceof JTextComponent) {
            JTextComponent comp = (JTextComponent) container;
            int start = comp.getSelectionStart();
            int end = comp.getSelectionEnd();
            if (start <= p0 && end >= p1) {
                return (start == p0 && end == p1 && isEditable()) ? 2 : 1;
            }
        }
        return 0;
    }

    protected boolean isEditable() {
        return (container instanceof JEditorPane) &&
                ((JEditorPane) container).isEditable();
    }

    /**
     * Adds border and spacing on both sides: width 32, border 1 and hspace 4 give 32 + 2 * 5 = 42.
     */
    @Override
    public float getPreferredSpan(int axis) {
        int extent = 2 * (getBorderWidth() + getSpacing(axis));

        switch (axis) {
            case X_AXIS:
                return ((float) width + extent);
            case Y_AXIS:
                return ((float) height + extent);
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    /**
     * A full axis returns weight 1 so the parent's layout may stretch the view; other axes keep
     * ImageView's weight.
     */
    @Override
    public int getResizeWeight(int axis) {
        switch (axis) {
            case X_AXIS:
                if (widthFull) {
                    return 1;
                }
                break;
            case Y_AXIS:
                if (heightFull) {
                    return 1;
                }
                break;
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
        return super.getResizeWeight(axis);
    }


    @Override
    public float getAlignment(int axis) {
        switch (axis) {
            case Y_AXIS:
                return getVerticalAlign();
            default:
                return super.getAlignment(axis);
        }
    }

    /**
     * Returns a zero-width caret rectangle at the left edge of the allocation, or at the right
     * edge for the end offset; positions outside the element give null.
     */
    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        int p0 = getStartOffset();
        int p1 = getEndOffset();
        if (pos >= p0 && pos <= p1) {
            Rectangle r = a.getBounds();
            if (pos == p1) {
                r.x += r.width;
            }
            r.width = 0;
            return r;
        }
        return null;
    }

    /**
     * Any x left of the allocation's right edge maps to the start offset with forward bias; only
     * points at or past that edge map to the end.
     */
    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = (Rectangle) a;
        if (x < alloc.x + alloc.width) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }

    /**
     * Intentionally ignored; the size comes from the element's attributes.
     */
    @Override
    public void setSize(float width, float height) {
    }

    /**
     * The new size goes into the element's width and height attributes; the document change
     * reaches the views, and loadAttributes then reads them as explicit sizes. Equal sizes return
     * early so no needless edit is made.
     */
    protected void setImageSize(int w, int h) {
        if ((w == width) && (h == height)) {
            return;
        }
        width = w;
        height = h;

        // Reset the attributes to make the image resize.
        MutableAttributeSet attr = new SimpleAttributeSet();
        attr.addAttribute(HTML.Attribute.WIDTH, Integer.toString(width));
        attr.addAttribute(HTML.Attribute.HEIGHT, Integer.toString(height));
        ((StyledDocument) getDocument()).setCharacterAttributes(element.
                getStartOffset(), element.getEndOffset() - element.getStartOffset(), attr, false);
    }

    /**
     * A press within 7 pixels of the bottom-right corner while the element alone is selected
     * starts a resize, with dragStart set to the screen point minus the current size. Any other
     * press selects the element, or with shift extends the selection to its far end.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        Dimension size = hostComponent.getSize();
        if (e.getX() >= size.width - 7 &&
                e.getY() >= size.height - 7 &&
                getSelectionState() == 2) {
            Point p = hostComponent.getLocationOnScreen();
            dragStart = new Point(p.x + e.getX() - width, p.y + e.getY() - height);

            shiftDown = e.isShiftDown();
        } else {
            dragStart = null;

            JTextComponent t = (JTextComponent) container;
            int start = element.getStartOffset();
            int end = element.getEndOffset();
            int mark = t.getCaret().getMark();
            int dot = t.getCaret().getDot();
            if (e.isShiftDown()) {
                if (mark <= start) {
                    t.moveCaretPosition(end);
                } else {
                    t.moveCaretPosition(start);
                }
            } else {
                if (mark != start) {
                    t.setCaretPosition(start);
                }
                if (dot != end) {
                    t.moveCaretPosition(end);
                }
            }
        }
    }

    /**
     * The new size is the pointer's screen position minus dragStart, at least 2 in each direction.
     * With shift, the aspect ratio is kept by growing one side: a 100x50 image dragged to 80x60
     * gives width 120 and height 60.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragStart != null) {
            Point p = hostComponent.getLocationOnScreen();
            int newWidth = Math.max(2, p.x + e.getX() - dragStart.x);
            int newHeight = Math.max(2, p.y + e.getY() - dragStart.y);
            if (e.isShiftDown() && image != null) {
                float srcWidth = image.getWidth();
                float srcHeight = image.getHeight();
                if (srcWidth > 0 && srcHeight > 0) {
                    float srcRatio = srcHeight / srcWidth;
                    float wid = newHeight / srcRatio;
                    float hgt = newWidth * srcRatio;
                    if (wid > newWidth) {
                        newWidth = (int) wid;
                    } else {
                        newHeight = (int) hgt;
                    }
                }
            }

            setImageSize(newWidth, newHeight);
        }
    }

    /**
     * Repaints only when the hover state flips, and only over the bounds from the last paint,
     * which also drives the hover shadow.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        boolean hover = bounds != null && bounds.contains(e.getPoint());
        if (hover != hoverActive) {
            hoverActive = hover;
            container.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
        }
    }

    /**
     * Releasing the button ends any resize, so later drags do nothing until a new press on the
     * handle.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        dragStart = null;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Uses the document's style sheet, so the document must be an HTMLDocument or the cast fails.
     */
    @Override
    protected StyleSheet getStyleSheet() {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    /**
     * Throws IllegalStateException rather than returning null when no resolver is registered under
     * cacherKey, so SVG sources fail loudly.
     */
    private ResourceResolver getDefaultCacher() {
        ResourceResolver cacher = getCacher(cacherKey);
        if (cacher == null) {
            throw new IllegalStateException("NO SVG image cacher defined so can't use SVG!");
        }
        return cacher;
    }
}
