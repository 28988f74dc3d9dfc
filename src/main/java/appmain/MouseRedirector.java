package appmain;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

class MouseRedirector implements AWTEventListener {
	/**
	 * The cursor each source component had before redirection; weak keys let closed components be
	 * collected.
	 */
	WeakHashMap originalCursors = new WeakHashMap();
	/**
	 * The owner-window component that got the last redirected events, or null when the pointer was
	 * not being redirected.
	 */
	Component lastTarget = null;
	boolean dispatching = false;
	/**
	 * Looked up by reflection on the first Mac event and reused for later ones.
	 */
	Field xAbsField;
	Field yAbsField;

	@Override
	public void eventDispatched(AWTEvent event) {
		// nested events dispatched do not help here, so detect any, and ignore.
		if (dispatching)
			return;
		dispatching = true;
		if (event instanceof InputEvent)
			AwtEvents.lastModifiers = ((InputEvent) event).getModifiersEx();
		try {
			// The listener is registered only for mouse and mouse-motion masks, so each event it
			// gets is a MouseEvent.
			dispatchMouse(((MouseEvent) event));
		} finally {
			// Reset in finally, so an exception in dispatchMouse does not block all later events.
			dispatching = false;
		}
	}

	private boolean errorLogged = false;

	private void dispatchMouse(MouseEvent event) {
		Component component = event.getComponent();
		// Events from components that are not showing are skipped.
		if (component == null || !component.isShowing())
			return;
		Window eventWindow = component instanceof Window ? (Window) component
				: SwingUtilities.getWindowAncestor(component);
		Window owner = eventWindow.getOwner();

		if (OperatingSystem.isMac()) {
			// Set the absolute coordinates of the event through reflection.
			fixAbsolutePosition(event);

			// Let a mouse press focus a text component in a popup window.
			handleTextFocus(event);
		}
		// The focus chain gets the component that ends up under the pointer: the redirect target,
		// or the deepest component in the event's own window.
		AppUiState.updateFocusChain(redirectEvent(event, eventWindow, owner));
	}

	/*
	 * Recomputes the event's xAbs/yAbs fields from its point converted to screen coordinates.
	 */
	private void fixAbsolutePosition(MouseEvent event) {
		try {
			if (xAbsField == null) {
				xAbsField = MouseEvent.class.getDeclaredField("xAbs");
				yAbsField = MouseEvent.class.getDeclaredField("yAbs");
				xAbsField.setAccessible(true);
				yAbsField.setAccessible(true);
			}
			java.awt.Point pt = new Point(event.getPoint());
			// Example: the point (5, 7) in a component placed at screen (100, 200) gives xAbs 105
			// and yAbs 207.
			SwingUtilities.convertPointToScreen(pt, event.getComponent());
			xAbsField.set(event, pt.x);
			yAbsField.set(event, pt.y);

		} catch (Exception e) {
			// Only the first reflection failure is printed, so failing events don't flood the
			// output.
			if (!errorLogged) {
				e.printStackTrace();
				errorLogged = true;
			}
		}
	}

	/*
	 * A mouse press on an unfocused text component in a POPUP window brings the app to the foreground if needed and
	 * then requests the focus for the component.
	 */
	private void handleTextFocus(MouseEvent event) {
		if (event.getID() != MouseEvent.MOUSE_PRESSED)
			return;
		Component component = event.getComponent();
		if (!(component instanceof JTextComponent) || component.isFocusOwner())
			return;
		Window window = SwingUtilities.getWindowAncestor(component);
		if (window.getType() == Window.Type.POPUP) {
			final JTextComponent comp = (JTextComponent) component;
			if (comp.isEnabled() && comp.isRequestFocusEnabled() && !AppUiState.isAppInForeground())
				Desktop.getDesktop().requestForeground(false);
			// Request the focus once the current event has been dispatched.
			SwingUtilities.invokeLater(new FocusRequester(this, comp, window));
		}
	}

	private Component redirectEvent(MouseEvent event, Window eventWindow, Window owner) {
		// Windows without an owner, and decorated frames, are never redirected.
		if (owner == null)
			return event.getComponent();
		if (eventWindow instanceof Frame && !((Frame) eventWindow).isUndecorated())
			return event.getComponent();

		// Example: at opacity 0.05 every event redirects; at opacity 0.5 only points that
		// AppUiState reports as transparent do.
		boolean fullTransparent = eventWindow.getOpacity() < 0.1f;

		// For a window that is not fully transparent, drags and releases stay with the original
		// component, so a gesture that started there also ends there.
		if (!fullTransparent && (event.getID() == MouseEvent.MOUSE_DRAGGED || event.getID() == MouseEvent.MOUSE_RELEASED))
			return event.getComponent();

		boolean redirect = fullTransparent || AppUiState.isPointOverTransparentWindow(event.getComponent(),
				event.getPoint());
		if (redirect) {

			java.awt.Point p = new Point(event.getLocationOnScreen());
			// The screen point is mapped into the owner's coordinates to find the target under it.
			SwingUtilities.convertPointFromScreen(p, owner);

			Component redirectComponent = SwingUtilities.getDeepestComponentAt(owner, p.x, p.y);

			try {
				if (redirectComponent != null) {
					boolean dispatchExit = true;
					if (event.getID() == MouseEvent.MOUSE_EXITED) {
						// Have to let exit events through to handle rollovers, but can report the same exit twice for bouncies.
						event.getComponent().dispatchEvent(event);
						if (event.getComponent() == lastTarget)
							dispatchExit = false;
					}
					// A change of target first sends an exit to the old one, unless that exit was
					// just dispatched to the same component above.
					if (dispatchExit && lastTarget != null && redirectComponent != lastTarget) {
						dispatchExit(event, lastTarget);
						lastTarget = null;
					}

					// The original event is marked consumed; only its copies go to the target.
					event.consume();

					List toSend = new ArrayList();

					MouseEvent converted = SwingUtilities.convertMouseEvent(event.getComponent(), event,
							redirectComponent);

					// A new target gets a synthetic ENTERED before the real event.
					if (lastTarget == null && converted.getID() != MouseEvent.MOUSE_ENTERED)
						toSend.add(copyWithId(converted, MouseEvent.MOUSE_ENTERED));
					toSend.add(converted);
					if (OperatingSystem.isMac()) {
						// follow a redirected press with a release on the same component.
						if (event.getID() == MouseEvent.MOUSE_PRESSED) {
							toSend.add(new MouseEvent(converted.getComponent(), MouseEvent.MOUSE_RELEASED,
									converted.getWhen(), converted.getModifiersEx(), converted.getX(), converted.getY(),
									converted.getXOnScreen(), converted.getYOnScreen(), converted.getClickCount(),
									converted.isPopupTrigger(), converted.getButton()));
						}
					}

					{
						Iterator iter = toSend.iterator();
						while (iter.hasNext()) {
							MouseEvent mouseEvent = (MouseEvent) iter.next();
							redirectComponent.dispatchEvent(mouseEvent);
						}
					}
					// The source's own cursor is saved only the first time, so repeated redirects
					// don't overwrite it with a borrowed cursor.
					if (originalCursors.get(event.getComponent()) == null) {
						Cursor cursor = event.getComponent().getCursor();
						if (cursor == null)
							cursor = Cursor.getDefaultCursor();
						originalCursors.put(event.getComponent(), cursor);
					}
					event.getComponent().setCursor(redirectComponent.getCursor());
				} else {
					if (lastTarget != null)
						dispatchExit(event, lastTarget);
				}
			} finally {
				// Assigned even when no target was found, which leaves lastTarget null in that
				// case.
				lastTarget = redirectComponent;
			}
			return redirectComponent;
		} else {
			// Leaving the redirect area sends an exit to the previous target, except when that
			// target is the event's own component; there a repeated ENTERED is consumed instead.
			if (lastTarget != null) {
				if (lastTarget == event.getComponent()) {
					if (event.getID() == MouseEvent.MOUSE_ENTERED)
						event.consume();
				} else {
					dispatchExit(event, lastTarget);
				}
				lastTarget = null;
			}
			// Restore the cursor that was replaced while redirecting.
			Cursor cursor = (Cursor) originalCursors.remove(event.getComponent());
			if (cursor != null)
				event.getComponent().setCursor(cursor);

			java.awt.Point p = new Point(event.getLocationOnScreen());
			SwingUtilities.convertPointFromScreen(p, eventWindow);
			return SwingUtilities.getDeepestComponentAt(eventWindow, p.x, p.y);

		}

	}

	/**
	 * Builds the exit at the event's screen point, converted to the target's coordinates, with no
	 * button.
	 */
	private void dispatchExit(MouseEvent event, Component lastTarget) {
		java.awt.Point p = new Point(event.getLocationOnScreen());

		if (lastTarget.isShowing()) {
			SwingUtilities.convertPointFromScreen(p, lastTarget);
		} else {
			// The component is no longer showing, so place the exit point far outside of it.
			p.x = -10000;
			p.y = -10000;
		}
		lastTarget.dispatchEvent(new MouseEvent(lastTarget, MouseEvent.MOUSE_EXITED, event.getWhen(),
				event.getModifiersEx(), p.x, p.y, event.getClickCount(), event.isPopupTrigger(), MouseEvent.NOBUTTON));
	}

	private MouseEvent copyWithId(MouseEvent event, int id) {
		// The copy keeps the time, modifiers, position and click count but uses NOBUTTON, since it
		// serves as a synthetic enter event.
		return new MouseEvent(event.getComponent(), id, event.getWhen(), event.getModifiersEx(), event.getX(),
				event.getY(), event.getClickCount(), event.isPopupTrigger(), MouseEvent.NOBUTTON);
	}
}
