/*
 * Filters a delegate focus traversal policy through isEligible, which rejects components outside
 * an active modal layer or wholly outside their window's bounds. Next and previous lookups keep
 * asking the delegate until they reach an eligible component or the start again. First and last
 * lookups fall back to the delegate's own choice after a full wrap. getDefaultComponent first
 * tries WindowRegistry's named focus targets while nothing but a window holds focus.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Window;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Delegating {@link java.awt.FocusTraversalPolicy} that skips components
 * lying outside the visible window area or outside an active modal layer.
 */
public class EligibleFocusTraversalPolicy extends FocusTraversalPolicy {
	public final static String ALWAYS_ELIGIBLE_KEY =
		EligibleFocusTraversalPolicy.class.getName() + "#alwaysEligible";

	/**
	 * Must be set before any traversal call, since every override dereferences it.
	 */
	protected FocusTraversalPolicy delegate;

	@Override
	public Component getComponentAfter(Container aContainer, Component aComponent) {
		Component nextComponent = delegate.getComponentAfter(aContainer, aComponent);
		// Records visited candidates, so a delegate cycle that never returns to aComponent ends
		// with null instead of looping. A null from the delegate counts as eligible and is
		// returned at once.
		final Collection alreadyCheckedBefore = new HashSet();
		for (; nextComponent != aComponent && !isEligible(
				nextComponent); nextComponent = delegate.getComponentAfter(aContainer, nextComponent)) {
			if (!alreadyCheckedBefore.add(nextComponent))
				return null;
		}
		return nextComponent;
	}

	@Override
	public Component getComponentBefore(Container aContainer, Component aComponent) {
		Component nextComponent = delegate.getComponentBefore(aContainer, aComponent);
		final Collection alreadyCheckedBefore = new HashSet();
		for (; nextComponent != aComponent && !isEligible(
				nextComponent); nextComponent = delegate.getComponentBefore(aContainer, nextComponent)) {
			if (!alreadyCheckedBefore.add(nextComponent))
				return null;
		}
		return nextComponent;
	}

	private boolean isInScrollPane(Component aComponent) {
		// Starts with the parent, so aComponent being a scroll pane itself does not count.
		for (Component parent = aComponent; parent != null;) {
			parent = parent.getParent();
			if (parent instanceof JScrollPane || parent instanceof JViewport
					|| parent instanceof ScrollPane)
				return true;
		}
		return false;
	}

	public boolean isEligible(Component aComponent) {
		// Null components and components not in a window are eligible.
		final Window window = aComponent == null ? null : SwingUtilities.getWindowAncestor(aComponent);

		if (window != null) {
			if (window instanceof RootPaneContainer) {
				final RootPaneContainer rpc = (RootPaneContainer) window;
				final Component[] components = rpc.getRootPane().getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER);

				// While a modal layer is shown, only components inside it are eligible
				if (components.length > 0) {
					// A component is inside the modal layer when it is one of the layer's top
					// components or descends from one.
					boolean found = Arrays.asList(components).contains(aComponent);

					for (Component component : components) {
						if (SwingUtilities.isDescendingFrom(aComponent, component))
							found = true;
					}

					if (!found)
						return false;
				}
			}

			// Scrolled content and components marked with ALWAYS_ELIGIBLE_KEY skip the bounds test
			// below, but not the modal test above.
			if (isInScrollPane(aComponent)) {
				return true;
			}

			if (aComponent instanceof JComponent && Boolean.TRUE.equals(((JComponent) aComponent).getClientProperty(ALWAYS_ELIGIBLE_KEY))) {
				return true;
			}

			// Bounds are converted from parent to window coordinates; e.g. converted bounds (10,
			// 900, 50, 20) in an 800x600 window do not intersect, so the component is skipped.
			final Rectangle compRect = SwingUtilities.convertRectangle(aComponent.getParent(), aComponent.getBounds(), window);
			final Rectangle wndRect = new Rectangle(0, 0, window.getWidth(), window.getHeight());
			return wndRect.intersects(compRect);
		} else
			return true;
	}

	@Override
	public Component getInitialComponent(Window aWindow) {
		return delegate.getInitialComponent(aWindow);
	}

	@Override
	public Component getDefaultComponent(Container aContainer) {
		// Named targets are used only with a WindowRegistry manager and only while no component,
		// or only a window, owns focus. Targets are tried in order, and the first focusable match
		// wins.
		if (WindowRegistry.getCurrentKeyboardFocusManager() instanceof WindowRegistry) {
			final WindowRegistry manager = (WindowRegistry) WindowRegistry
					.getCurrentKeyboardFocusManager();
			if (manager.getFocusOwner() == null ||
					manager.getFocusOwner() instanceof Window) {
				for (FocusTarget target : WindowRegistry.getFocusTargets()) {
					Component component = AppUiState.findNamedComponent(target.rule, aContainer);
					if (component != null && WindowRegistry.isFocusableComponent(component)) {
						return component;
					}
				}
			}
		}

		return delegate.getDefaultComponent(aContainer);
	}

	@Override
	public Component getFirstComponent(Container aContainer) {
		final Component firstComponent = delegate.getFirstComponent(aContainer);
		Component candidate = firstComponent;
		// A full wrap without an eligible candidate returns the delegate's first component as is.
		// A null first component is eligible and is returned.
		while (!isEligible(candidate)) {
			candidate = delegate.getComponentAfter(aContainer, candidate);
			if (candidate == firstComponent)
				return firstComponent;
		}
		return candidate;
	}

	@Override
	public Component getLastComponent(Container aContainer) {
		final Component lastComponent = delegate.getLastComponent(aContainer);
		Component candidate = lastComponent;
		while (!isEligible(candidate)) {
			candidate = delegate.getComponentBefore(aContainer, candidate);
			if (candidate == lastComponent)
				return lastComponent;
		}
		return candidate;
	}

}
