/*
 * Climbs from the starting container to the nearest container that has a focus traversal policy
 * and stores it as root together with its policy. If there is none, root is the topmost ancestor
 * and policy is null.
 */
package appmain;

import java.awt.Container;
import java.awt.FocusTraversalPolicy;

class FocusCycleContext {
	public FocusCycleContext(Container aStartingContainer) {
		Container container = aStartingContainer;
		while (true) {
			FocusTraversalPolicy policy = container.getFocusTraversalPolicy();
			if (policy != null) {
				this.root = container;
				this.policy = policy;
				break;
			} else {
				if (container.getParent() != null) {
					container = container.getParent();
				} else {
					this.root = container;
					this.policy = policy;
					break;
				}
			}
		}
	}

	public Container root;
	public FocusTraversalPolicy policy;
}
