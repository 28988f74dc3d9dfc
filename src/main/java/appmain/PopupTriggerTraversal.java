/*
 * Walks the collected triggers in order to decide whether traversal from component should enter or
 * leave a popup. At the first trigger that applies, it requests focus on the target, passing
 * itself as the follow-up together with a PopupTriggerNotifier, and returns. index persists, so a
 * later run resumes with the next trigger. When the list is exhausted, including when it is empty,
 * callback runs.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class PopupTriggerTraversal implements Runnable {
	int index;
	final List triggers;
	final Runnable callback;
	final Direction direction;
	final Component component;
	private final PopupFocusHandler handler;

	PopupTriggerTraversal(PopupFocusHandler aHandler, List aPopups, Runnable aCallback,
			Direction aDirection, Component aComponent) {
		super();
		this.handler = aHandler;
		this.triggers = aPopups;
		this.callback = aCallback;
		this.direction = aDirection;
		this.component = aComponent;
		this.index = 0;
	}

	@Override
	public void run() {
		for(;;) {
			if (index == triggers.size()) {
				callback.run();
				return;
			}
			final PopupTrigger trigger = ((PopupTrigger) triggers.get(index));
			// Advanced before any check, so skipped or handled triggers are not revisited on
			// resume.
			index += 1;

			if (trigger == null) {
				continue;
			}

			final JComponent popup = trigger.getPopup();
			final Window window = popup == null ? null : SwingUtilities.getWindowAncestor(popup);

			// Hidden popups, and popups whose trigger is gone, are skipped; focus only moves into a
			// popup that is shown.
			if (window == null || !window.isVisible() || !trigger.getPopup().isShowing() || trigger.getTrigger() == null)
				continue;

			final FocusCycleContext popupContext = new FocusCycleContext(trigger.getPopup());

			final Container parent = trigger.getTrigger().getParent();
			final FocusCycleContext parentContext = new FocusCycleContext(parent);

			if (direction == Direction.FORWARD) {
				// Forward from the trigger enters the popup at its first component and is notified
				// as a forward transfer. Forward from the popup's last target leaves the popup.
				if (handler.isPopupComponent(trigger, component)) {
					Component firstComponent;
					firstComponent = popupContext.policy.getFirstComponent(trigger
							.getPopup());

					if (firstComponent != null) {
						WindowRegistry.requestFocusThen(firstComponent, this,
							new PopupTriggerNotifier(trigger, firstComponent, true, direction));
						return;
					}
				} else if (handler.isAtLastFocusTarget(trigger, component, popupContext)) {
					final Component triggerComponent = trigger.getTrigger();
					if (triggerComponent != null && triggerComponent.isShowing()) {
						// Leaving forward focuses the component after the trigger when the trigger
						// asks for it and such a component exists; otherwise it focuses the
						// trigger itself.
						if (trigger.transfersFocusToTrigger()) {
							final Component next = parentContext.policy.getComponentAfter(
									parentContext.root, triggerComponent);
							if (next != null) {
								WindowRegistry.requestFocusThen(next, this,
									new PopupTriggerNotifier(trigger, next, false,
											direction));
								return;
							}
						}
						WindowRegistry.requestFocusThen(triggerComponent, this,
							new PopupTriggerNotifier(trigger, triggerComponent, false, direction));
						return;
					}
				}
			} else {
				// Backward from the popup's first target returns to the trigger. Backward from the
				// component right after the trigger enters the popup at its last component. E.g.
				// with fields A, T, B and popup items P1 to P3 under trigger T, going back from B
				// focuses P3, and going back from P1 focuses T.
				if (handler.isAtFirstFocusTarget(trigger, component, popupContext)) {
					WindowRegistry.requestFocusThen(trigger.getTrigger(), this,
						new PopupTriggerNotifier(trigger, trigger.getTrigger(), false, direction));
					return;
				} else {
					final Component triggerComponent = trigger.getTrigger();
					if (triggerComponent != null
							&& triggerComponent.isShowing()) {
						final Component comp;
						comp = parentContext.policy.getComponentAfter(parentContext.root,
							triggerComponent);
						if (comp == component) {
							Component lastComponent;
							lastComponent = popupContext.policy.getLastComponent(trigger.getPopup());
							if (lastComponent != null) {
								WindowRegistry.requestFocusThen(lastComponent, this,
									new PopupTriggerNotifier(trigger, lastComponent, true,
											direction));
								return;
							}
						}
					}
				}
			}
		}
	}
}
