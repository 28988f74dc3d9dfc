/*
 * Tracks which link in a `JTextPane` is hovered, keyboard-focused or pressed. While a link is
 * hovered or focused, its title attribute is shown as a tooltip through
 * `FormUtils.tooltipHandler`. Activating a link opens "http" descriptions in a browser, or toggles
 * the button model of the element named in a "label:<id>" description. A press and a moved release
 * on the same link is forwarded as a click to the pane's other mouse listeners.
 */
package appmain;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class HyperlinkHandler extends MouseAdapter implements MouseListener, HyperlinkListener {
	Element hoveredElement;
	Element activeElement;
	Element pressedElement;
	Point pressPoint;
	JTextPane editorPane;
	Object tooltipToken;

	HyperlinkHandler(JTextPane editorPane) {
		this.editorPane = editorPane;
		editorPane.addMouseListener(new HyperlinkExitListener(this));
	}

	private void updateTooltip(HyperlinkEvent e) {
		if (FormUtils.tooltipHandler == null) {
			return;
		}

		Element element = e.getSourceElement();
		// A tooltip is shown only when the event's element is the hovered or focused one and the
		// pane is on screen; otherwise any open tooltip is hidden and its token cleared.
		boolean hasFocus = (element == hoveredElement || element == activeElement);

		if (!editorPane.isShowing()) {
			hasFocus = false;
		}

		if (hasFocus && element != null) {
			// The title is read from the attribute set stored under the A tag.
			AttributeSet attribs = (AttributeSet) element.getAttributes().getAttribute(HTML.Tag.A);
			String title = (String) attribs.getAttribute(HTML.Attribute.TITLE);

			if (title != null) {
				Rectangle bounds = getElementBounds(element);
				if (bounds != null) {
					ScreenArea sa = new ScreenArea(editorPane.getGraphicsConfiguration(), bounds);
					tooltipToken = FormUtils.tooltipHandler.showTooltip(title, sa);
				}
			}
		} else {
			if (tooltipToken != null) {
				FormUtils.tooltipHandler.hideTooltip(tooltipToken);
				tooltipToken = null;
			}
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent he) {
		// Focus changes arrive as hyperlink events whose input event has a marker type, so these
		// checks come before the event-type checks.
		if (he.getInputEvent() instanceof FocusGainedKeyEvent) {

			activeElement = he.getSourceElement();
			updateTooltip(he);
		} else if (he.getInputEvent() instanceof FocusLostKeyEvent) {

			activeElement = null;
			updateTooltip(he);
		} else if (he.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			hoveredElement = he.getSourceElement();
			updateTooltip(he);
		} else if (he.getEventType() == HyperlinkEvent.EventType.EXITED) {
			if (hoveredElement == he.getSourceElement()) {
				hoveredElement = null;
			}
			updateTooltip(he);
		} else if (he.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

			// Activation clears both the hovered and focused state first, so the `updateTooltip`
			// call below hides the tooltip before the link action runs.
			if (hoveredElement == he.getSourceElement()) {
				hoveredElement = null;
			}

			if (activeElement == he.getSourceElement()) {
				activeElement = null;
			}

			updateTooltip(he);

			String desc = he.getDescription();
			// For example, "label:chk1" splits into ["label","chk1"] and toggles the element with
			// id "chk1". "label:a:b" has three parts and is ignored.
			String[] parts = desc.split(":");

			if (desc.startsWith("http")) {
				try {
					BrowserLauncher.openUrl(he.getDescription());
				} catch (Exception e) {
					Log.warn("Failed to launch url: " + he.getDescription());
				}
			} else if (parts[0].equals("label") && parts.length == 2) {
				FormUtils.toggleElementModel(parts[1], (HTMLDocument) he.getSourceElement().getDocument());
			}
		}
	}

	private Rectangle getElementBounds(Element element) {
		try {
			int start = element.getStartOffset();
			int end = element.getEndOffset();
			Rectangle startRect = (Rectangle) editorPane.modelToView2D(start);
			Rectangle endRect = (Rectangle) editorPane.modelToView2D(end);
			Point l = editorPane.getLocationOnScreen();
			// Converts to screen coordinates from the start position, using the start-to-end x
			// distance as width and the starting line's height.
			return new Rectangle(l.x + startRect.x, l.y + startRect.y, endRect.x - startRect.x, startRect.height);
		} catch (Exception e) {
			Log.error("Failed to find location for element.", e);
			return null;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Records the link under the pointer at press time, for comparison on release.
		pressedElement = hoveredElement;
		pressPoint = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// A release with no recorded press is ignored.
		if (pressPoint == null) {
			return;
		}
		// a press and release on the same link with some movement still counts as a click for the other listeners
		if (!(e.getPoint()).equals(pressPoint) && hoveredElement != null && hoveredElement == pressedElement) {

			// Other `HyperlinkHandler` instances are skipped, and the click goes only to the
			// pane's remaining mouse listeners.
			for (MouseListener ml : e.getComponent().getMouseListeners()) {
				if (ml instanceof HyperlinkHandler) {
					continue;
				}
				ml.mouseClicked(e);
			}
		}
		pressedElement = null;
		pressPoint = null;
	}
}
