/*
 * Focuses a list of components in turn: each run takes the element at index, advances index and
 * passes itself as the follow-up, except at the last element, which gets the callback.
 */
package appmain;

import java.awt.Component;
import java.util.List;

class ComponentSequenceRunner implements Runnable {
	int index;
	final List components;
	final Runnable callback;

	ComponentSequenceRunner(NamedComponentGroup aGroup, List aComponents,
			Runnable aCallback) {
		super();
		this.components = aComponents;
		this.callback = aCallback;
		this.index = 0;
	}

	@Override
	public void run() {
		final Component component = (Component) components.get(index);
		index += 1;
		WindowRegistry.requestFocusThen(component,
			index == components.size() ? callback : this);
	}
}
