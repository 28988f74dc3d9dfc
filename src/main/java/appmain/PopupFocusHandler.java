/*
 * Handles focus traversal around popups: handle collects the PopupTriggers that concern the source
 * component and runs a PopupTriggerTraversal over them. Triggers are found as POPUP_TRIGGER_KEY
 * client properties on the component, on each of its ancestors, and on the component just before
 * each of those in its focus cycle. findPopupTrigger instead locates the trigger whose popup is a
 * window's content. The predicates let the traversal tell whether focus sits on a trigger or at a
 * popup's edge.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Global handler for traversing focus to and from popups.
 */
public class PopupFocusHandler implements FocusRequestHandler {
	/**
	 * Listeners notified by PopupTriggerNotifier.
	 */
	static List popupTriggerListeners;

	public static final String POPUP_TRIGGER_KEY = WindowRegistry.class.getName() + "#popupTrigger";
	/**
	 * Boolean client property on a trigger, read by PopupTrigger.transfersFocusToTrigger; when it
	 * is true, leaving the popup forward focuses the component after the trigger.
	 */
	public static final String TRANSFER_FOCUS_KEY = WindowRegistry.class.getName() + "#transferFocusToTriggerNeighbor";

	static {
		// Shared raw list; PopupTriggerNotifier casts each element to PopupTriggerListener.
		popupTriggerListeners = new ArrayList();
	}

	public static PopupTrigger findPopupTrigger(Window aWindow) {
		final PopupTrigger result = findPopupTriggerIn((Container) aWindow);
		if (result != null) {
			// Refreshing may swap a hidden trigger component for a showing one with the same name.
			result.refresh();
		}
		return result;
	}

	private static PopupTrigger findPopupTriggerIn(Container aContainer) {
		if (aContainer == null) {
			return null;
		} 

		if (aContainer instanceof RootPaneContainer) {
			return findPopupTriggerIn(((RootPaneContainer)aContainer).getContentPane());
		}

		// Only triggers gathered upward from aContainer are checked, and one matches when its
		// popup is aContainer itself.
		for (PopupTrigger trigger : (List<PopupTrigger>) collectPopupTriggers(aContainer)) {
			if (trigger.getPopup() == aContainer) {
				return trigger;
			}
		}

		// Descend into a single child container
		final Component[] children = aContainer.getComponents();
		// Descent follows chains of exactly one child, e.g. the content pane, then its sole panel,
		// then that panel's sole child.
		if (children.length == 1 && children[0] instanceof Container) {
			final PopupTrigger result = findPopupTriggerIn((Container) children[0]);
			if (result != null) { return result; }
		}

		return null;
	}

	static List collectPopupTriggers(Component aParent) {
		if (aParent instanceof Window && aParent instanceof RootPaneContainer) {
			aParent = ((RootPaneContainer) aParent).getContentPane();
		}

		final List result = new ArrayList();
		// Triggers are added nearest first, up to two per level, and duplicates are not removed.
		for (Component current = aParent; current != null; current = current.getParent()) {
			PopupTrigger trigger = null;

			// Remember popup trigger registered at this component
			if (current instanceof JComponent) {
				JComponent component = (JComponent) current;

				trigger = (PopupTrigger) component.getClientProperty(POPUP_TRIGGER_KEY);

				if (trigger != null) {
					result.add(trigger);
				}

				// Search *before* for popup trigger, which would be the previous
				// in sequence before the component.
				final Container parent = component.getParent();
				if(null == parent) {
					// The loop update then sets current to null, which ends the walk.
					continue;
				}

				final FocusCycleContext context = new FocusCycleContext(parent);

				final Component previous;
				// Without a policy on any ancestor, there is no previous component to inspect.
				if (context.policy == null) {
					previous = null;
				} else {
					previous = findPreviousFocusTarget(context, component);
				}

				if (previous instanceof JComponent) {
					final PopupTrigger previousTrigger = (PopupTrigger) ((JComponent) previous)
							.getClientProperty(POPUP_TRIGGER_KEY);
					if (previousTrigger != null) {
						result.add(previousTrigger);
					}
				}
			}
		}

		// Each trigger is refreshed before use, so a hidden trigger component can be replaced.
		for (Object element : result) {
			PopupTrigger popupTrigger = (PopupTrigger) element;
			popupTrigger.refresh();
		}

		return result;
	}

	private static Component findPreviousFocusTarget(FocusCycleContext aContext,
			JComponent aComponent) {
		final Window window = SwingUtilities.getWindowAncestor(aComponent);
		// Inside a JFrame the previous-component lookup is skipped.
		if (window instanceof JFrame) {
			return null;
		} else {
			final Dimension size = window.getSize();

			final Rectangle src = new Rectangle(new Point(0, 0), aComponent.getSize());
			Rectangle componentBounds = SwingUtilities.convertRectangle(aComponent, src, window);
			// Asks the focus cycle's policy for the component before aComponent within its root.
			return aContext.policy.getComponentBefore(aContext.root, aComponent);
		}
	}

	@Override
	public void handle(final Component aComponent, Direction aDirection, Runnable aCallback) {
		List popups = collectPopupTriggers(aComponent);

		new PopupTriggerTraversal(this, popups, aCallback, aDirection, aComponent).run();
	}

	boolean isPopupComponent(PopupTrigger aPopupTrigger, Component aComponent) {
		return aComponent == aPopupTrigger.getTrigger();
	}

	boolean isAtLastFocusTarget(final PopupTrigger aPopupTrigger,
			Component aComponent, FocusCycleContext aPopupContext) {
		Component lastComponent = null;
		// True when the component is the popup's last per the popup's policy, or when there is no
		// last component and the component is in the popup's own window, e.g. a popup window with
		// nothing focusable inside.
		lastComponent = aPopupContext.policy.getLastComponent(aPopupTrigger.getPopup());
		if (lastComponent == aComponent) {
			return true;
		}

		final Window source = aComponent instanceof Window ? (Window)aComponent : SwingUtilities.getWindowAncestor(aComponent);
		final Window popupWindow = aPopupTrigger.getPopup() == null ? null : SwingUtilities.getWindowAncestor(aPopupTrigger.getPopup());

		// Consider popup *window* focused when source window is popup window and popup component is null or cannot get
		// focus
		if (lastComponent == null && source == popupWindow) {
			return true;
		}

		return false;
	}

	boolean isAtFirstFocusTarget(final PopupTrigger aPopupTrigger,
			Component aComponent, FocusCycleContext aPopupContext) {

		Component popupComponent;
		// Mirror of isAtLastFocusTarget, using the popup's first component.
		popupComponent = aPopupContext.policy.getFirstComponent(aPopupTrigger.getPopup());

		if (popupComponent == aComponent) {
			return true;
		}

		final Window source = aComponent instanceof Window ? (Window)aComponent : SwingUtilities.getWindowAncestor(aComponent);
		final Window popupWindow = aPopupTrigger.getPopup() == null ? null : SwingUtilities.getWindowAncestor(aPopupTrigger.getPopup());

		// Consider popup *window* focused when source window is popup window and popup component is null or cannot get
		// focus
		if (popupComponent == null && source == popupWindow) {
			return true;
		}

		return false;
	}

}
