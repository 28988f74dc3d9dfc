/*
 * Notifies every listener in PopupFocusHandler.popupTriggerListeners of a focus transfer, calling
 * onForwardTransfer when forward is set and onBackwardTransfer otherwise. An exception from one
 * listener is printed, and the remaining listeners still run.
 */
package appmain;

import java.awt.Component;

class PopupTriggerNotifier implements Runnable {

	public PopupTriggerNotifier(PopupTrigger aTrigger, Component aTarget, boolean aForward,
			Direction aDirection) {
		super();
		trigger = aTrigger;
		forward = aForward;
		target = aTarget;
		direction = aDirection;
	}

	PopupTrigger trigger;
	boolean forward;
	Component target;
	Direction direction;

	@Override
	public void run() {
		for (Object element : PopupFocusHandler.popupTriggerListeners) {
			PopupTriggerListener listener = (PopupTriggerListener) element;
			try {
				if (forward) {
					listener.onForwardTransfer(trigger, target, direction);
				} else {
					listener.onBackwardTransfer(trigger, target, direction);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
