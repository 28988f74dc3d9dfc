/*
 * Searches the component trees of visible windows for showing components with a given name,
 * stopping descent at each match, and keeps an ordered list of NamedComponentGroup steps.
 * runFocusChain scans those steps front to back for FORWARD and back to front otherwise, returning
 * true at the first group that handles the runnable and false when none does.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public class ComponentFinder {

	/**
	 * Finds visible components by <em>name</em>.
	 * 
	 * @param aName the component name to look for
	 * @return A collection of all components found.
	 */
	public static Collection findVisibleComponentsByName(String aName) {
		final Collection found = new HashSet();
		for (Window window : Window.getWindows()) {
			if (window.isVisible()) {
				found.addAll(collectComponentsByName(window, aName));
			}
		}
		return found;
	}

	public static Collection collectComponentsByName(Component aComponent, String aName) {
		// A null or empty name never matches, and a non-empty name matches only a showing
		// component with exactly that name. On a match the component's children are not searched,
		// so a panel named x holding a button named x yields only the panel.
		final boolean matchesName = aName == null ?
				false :
				(aName.length() > 0 && aName.equals(aComponent.getName()) && aComponent.isShowing());
		if (matchesName) {
			return Arrays.asList(aComponent);
		} else {
			final Collection found = new ArrayList();
			if (aComponent instanceof Container && aName != null) {
				Container container = (Container) aComponent;
				for (int i = 0; i < container.getComponentCount(); ++i) {
					found.addAll(collectComponentsByName(container.getComponent(i), aName));
				}
			}
			return found;
		}
	}

	/**
	 * Raw list: each element is cast to NamedComponentGroup, so any other element raises
	 * ClassCastException.
	 */
	List steps = new ArrayList();

	public boolean runFocusChain(Component aReferenceComponent, Direction aTraversal, Runnable aRunnable) {
		Objects.requireNonNull(aReferenceComponent);
		Objects.requireNonNull(aTraversal);
		if (aTraversal == Direction.FORWARD) {
			for (int i = 0; i < steps.size(); i++) {
				NamedComponentGroup group = (NamedComponentGroup)steps.get(i);

				if (group.runIfFocused(aRunnable)) {
					return true;
				}
			}
			return false;
		} else {
			for (int i = steps.size() - 1; i >= 0; i--) {
				final NamedComponentGroup group = (NamedComponentGroup) steps.get(i);
				if (group.runIfFocusInGroup(aRunnable))
					return true;
			}
			return false;
		}
	}
}
