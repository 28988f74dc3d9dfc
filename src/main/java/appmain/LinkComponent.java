/*
 * An invisible, focusable component laid over one link of a text pane, so keyboard and
 * assistive-technology users have something to land on. Its key and focus listeners turn key
 * presses and focus changes into hyperlink events sent to the pane's own HyperlinkListeners. Mouse
 * input is handed back to the pane, so clicks behave as if the overlay were absent.
 */
package appmain;

import java.awt.Graphics;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

/** Accessibility delegate for hyperlinks in a {@link javax.swing.JTextPane}. */
public class LinkComponent extends JComponent implements Accessible {

    KeyListener keyListener = new LinkKeyListener(this);
    String url;
    String title;
    JTextPane pane;
    Element element;
    FocusListener focusListener = new LinkFocusListener(this);
    
    LinkComponent(JTextPane c, String url, String title, Element element) {
        pane = c;
        this.url = url;
        this.title = title;
        this.element = element;

        addKeyListener(keyListener);
        setFocusable(true);
        addFocusListener(focusListener);
        addPropertyChangeListener(new AccessibleStateWatcher(this));
    }
    
    /** Fire a hyperlink event originating at this component. */
    protected void fireHyperlinkEvent(InputEvent e, HyperlinkEvent.EventType type) {
        // A malformed href leaves url null, but listeners still receive the raw string as the
        // event description.
        URL url = null;
        try {
            url = new URL(this.url);
        }
        catch (MalformedURLException ex) {
        }

        HyperlinkListener[] listeners = pane.getHyperlinkListeners();
        for (HyperlinkListener l : listeners) {
            // Each listener gets a fresh event whose source is this component, not the pane.
            l.hyperlinkUpdate(new HyperlinkEvent(this, type, url,
                    this.url, element, e));
        }
        // The input event is consumed after delivery, so the triggering key press is not handled
        // further.
        e.consume();
    }
    
    /** Forward mouse events to the parent. */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Coordinates are converted into the pane's space before redispatching, so hover and
        // clicks reach the text underneath.
        e = SwingUtilities.convertMouseEvent(e.getComponent(), e, pane);
        pane.dispatchEvent(e);
    }
    
    /** Forward mouse move events to the parent. */
    @Override
    protected void processMouseMotionEvent(MouseEvent e) {
        processMouseEvent(e);
    }
    
    /** Paint a focus outline. */
    @Override
    protected void paintComponent(Graphics g) {
        if (isFocusOwner()) {
            // Drawing happens on a copy so the colour change does not leak into other painting.
            // The outline is inset by one pixel to stay inside the bounds, and nothing is drawn
            // while the component is unfocused.
            g = g.create();
            g.setColor(LinkOverlay.linkColor);
            g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 2, 2);
            g.dispose();
        }
    }
    
    /** Accessibility context for this hyperlink. */
    @Override
    public AccessibleContext getAccessibleContext() {
        if (accessibleContext == null) {
            accessibleContext = new AccessibleLinkComponent(this);
            // The description is fixed on the first call, so later title changes do not update it.
            // When there is no title, the element's document text between its start and end
            // offsets is passed through TextExtractor.
            String description = title;
            if (title == null || title.length() == 0) {
                try {
                    String text = pane.getDocument().getText(element.getStartOffset(),
                            element.getEndOffset() - element.getStartOffset());
                    description = TextExtractor.extractText(text);
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
            boolean isWebLink = url != null && url.startsWith("https://")
                    || url.startsWith("http://");
            // For http and https links with a non-empty description, the new-window text from
            // AppFlags is appended after a space.
            if (description != null && description.length() > 0 && isWebLink) {
                
                String newWindow = AppFlags.getNewWindowText();
                if (newWindow != null)
                    description = description + " " + newWindow;
            }
            accessibleContext.setAccessibleDescription(description);
        }
        return accessibleContext;
    }
}
