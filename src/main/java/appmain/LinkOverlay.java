/*
 * Keeps one LinkComponent over each href link of a text pane, stored as a client property so a
 * pane has at most one overlay. refresh walks the document for link elements, measures each link's
 * on-screen rectangle, reuses or creates the matching component, and removes components whose
 * links are gone. It runs at install, on each later install call, and whenever an ancestor is
 * resized.
 */
package appmain;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

/** Places focusable components over the links of a {@link javax.swing.JTextPane}. */
public class LinkOverlay {
    /**
     * Recursive depth-first walk; the LinkedHashMap keeps document order and maps each element
     * whose A attribute has an href to that attribute set.
     */
    public static Map collectLinks(Element... roots) {
        Map map = new LinkedHashMap();
        for (Element e : roots) {
            AttributeSet a = (AttributeSet) e.getAttributes().getAttribute(HTML.Tag.A);
            if (a != null && a.getAttribute(HTML.Attribute.HREF) != null)
                map.put(e, a);
            for (int i = 0; i < e.getElementCount(); i++)
                map.putAll(collectLinks(e.getElement(i)));
        }
        return map;
    }

    private static final String BUTTONS_KEY = LinkOverlay.class.getName() + "#buttons";
    public static final Color linkColor = new Color(48, 131, 251);
    static FocusAdapter scrollOnFocus = new FocusScrollListener();

    JTextPane pane;

    /** Whether the key event presses or releases a button in the current look and feel. */
    public static boolean isActivationKey(KeyEvent k) {
        Object o = ((InputMap) UIManager.get("Button.focusInputMap")).get(KeyStroke.getKeyStrokeForEvent(k));
        // A key counts as activation only when the look and feel's button focus bindings map this
        // keystroke to "pressed" or "released".
        if (!("pressed".equals(o) || "released".equals(o)))
            return false;
        return true;
    }

    public static void install(JTextPane c) {
        // A second install on the same pane refreshes the existing overlay instead of adding
        // another set of listeners and components.
        LinkOverlay buttons = (LinkOverlay) c.getClientProperty(BUTTONS_KEY);
        if (buttons == null) {
            buttons = new LinkOverlay(c);
            c.putClientProperty(BUTTONS_KEY, buttons);
        }
        else {
            buttons.refresh();
        }
    }

    /**
     * Maps each Element to its LinkComponent from the last refresh; the whole map is replaced at
     * the end of each refresh.
     */
    Map linkComponents = new HashMap();

    /** Install listeners so the overlays update appropriately. */
    private LinkOverlay(final JTextPane c) {
        pane = c;
        c.addHierarchyBoundsListener(new HierarchyResizeListener(this));
        refresh();
    }

    /** Invalidate and revalidate all the links. */
    public synchronized void refresh() {
        Map nowLinks = new LinkedHashMap();
        try {
            Map mapping = collectLinks(pane.getDocument().getRootElements());
            for (Map.Entry<Element, AttributeSet> e : (Iterable<Map.Entry<Element, AttributeSet>>) mapping.entrySet()) {
                Element element = e.getKey();
                AttributeSet attr = e.getValue();
                String title = (String) attr.getAttribute(HTML.Attribute.TITLE);
                String href = (String) attr.getAttribute(HTML.Attribute.HREF);
                if (href == null)
                    continue;
                // The start is measured with forward bias and the end with backward bias so each
                // rectangle sits on the link's own characters. An offset the UI cannot map gives
                // null, and that link is skipped.
                Rectangle r = getRectangleAt(element.getStartOffset(), Position.Bias.Forward);
                Rectangle r2 = getRectangleAt(element.getEndOffset(), Position.Bias.Backward);
                if (r == null || r2 == null)
                    continue;

                // If the end of the link lies on a later line than its start, the
                // link was probably wrapped; walk back until it is on the same line.
                for (int i = element.getEndOffset(); i > element.getStartOffset()
                        && r2.getMinY() > r.getMaxY() - 1; i--)
                    r2 = getRectangleAt(i, Position.Bias.Backward);

                // Example: the start is at y=0 with height 16 and the end at y=16 with height 16.
                // Since 16 > 16-1, the loop above steps back until the end lies on the first line,
                // so the union covers only that line's part of the link.
                r.add(r2);
                // Components are keyed by element, so an unchanged link keeps its component and
                // its focus across refreshes.
                LinkComponent comp = (LinkComponent) linkComponents.get(element);
                if (comp == null) {
                    comp = new LinkComponent(pane, href, title, element);
                    comp.addFocusListener(scrollOnFocus);
                    comp.setOpaque(false);
                    pane.add(comp);
                }
                nowLinks.put(element, comp);
                comp.setToolTipText(title);
                comp.setBounds(r);
            }
            // The pane itself stops taking focus, leaving keyboard traversal to the link
            // components added to it.
            pane.setFocusCycleRoot(false);
            pane.setFocusable(false);
        }
        finally {
            // This block runs even if measuring throws. Components whose elements were not seen in
            // this pass are removed from the pane, and the map is replaced by this pass's links.
            for (Map.Entry e : (Set<Map.Entry>) linkComponents.entrySet()) {
                if (!nowLinks.containsKey(e.getKey())) {
                    LinkComponent button = (LinkComponent) e.getValue();
                    pane.remove(button);
                }
            }
            linkComponents = nowLinks;
        }
    }

    /** Get the rectangle at a position in the document. */
    private Rectangle getRectangleAt(int i, Position.Bias bias) {
        try {
            // A bad offset is swallowed and reported as null.
            return (Rectangle) pane.getUI().modelToView(pane, i, bias);
        }
        catch (BadLocationException e) {
        }
        return null;
    }
}
