package appmain;

import java.awt.Component;

/**
 * Notified whenever popup traversal moves focus into or out of a popup.
 */
public interface PopupTriggerListener {

	/**
	 * @param aTrigger
	 *            The trigger changing focus.
	 * @param newFocusOwner
	 *            The next focus owner
	 * @param aDirection
	 *            The traversal direction.
	 */
	void onForwardTransfer(PopupTrigger aTrigger, Component newFocusOwner,
			Direction aDirection);

	/**
	 * @param aTrigger
	 *            The trigger changing focus.
	 * @param newFocusOwner
	 *            The next focus owner.
	 * @param aDirection
	 *            The traversal direction.
	 */
	void onBackwardTransfer(PopupTrigger aTrigger, Component newFocusOwner,
			Direction aDirection);

}
