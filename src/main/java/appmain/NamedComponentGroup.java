/*
 * A group identified by name whose members are the components named in names, looked up afresh in
 * visible windows on every call. runIfFocused focuses the members in order when the focus owner
 * bears the group name. runIfFocusInGroup moves focus to the group's own named component when a
 * member owns focus.
 */
package appmain;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NamedComponentGroup {
	List names;

	String name;

	public boolean hasFocus() {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

		if (focusOwner != null) {
			return name.equals(focusOwner.getName());
		} else {
			return false;
		}
	}

	boolean runIfFocused(Runnable aCallback) {
		if (!hasFocus())
			return false;

		final List components = resolveComponents();
		// ComponentSequenceRunner reads element 0 without checking, so an empty list must stop
		// here.
		if (components.size() == 0)
			return false;

		new ComponentSequenceRunner(this, components, aCallback).run();

		return true;
	}

	private List resolveComponents() {
		List components;
		components = new ArrayList();
		for (String name : (List<String>) names) {

			// Unresolved names are skipped, and the found members keep the order of names.
			Component component = findComponent(name);
			if (component != null) {
				components.add(component);
			}
		}
		return components;
	}

	private Component findComponent(String name) {
		Component component = null;
		Collection namedComponents = ComponentFinder.findVisibleComponentsByName(name);

		if (namedComponents.size() > 0) {
			if (namedComponents.size() > 1) {
				// With several matches, the first one a HashSet yields is used, so which component
				// is picked is not defined.
				Log.warn("Warning: "+NumberFormat.getInstance().format(namedComponents.size())+" components found with name \""+name+"\".");
			}
			component = (Component) namedComponents.iterator().next();
		}
		return component;
	}

	public boolean runIfFocusInGroup(Runnable aCallback) {
		Component component = findComponent(name);

		if (component == null || !component.isShowing()) {
			return false;
		}

		List components = resolveComponents();
		int index = -1;

		// Only whether any member owns focus matters; the index value itself is used for nothing
		// more.
		for (int i = 0; i < components.size(); i++) {
			Component joinedComponent = (Component) components.get(i);
			if (joinedComponent.isFocusOwner()) {
				index = i;
			}
		}

		if(index == -1) {
			return false;
		} else {
			WindowRegistry.requestFocusThen(component, aCallback);

			return true;
		}
	}
}
