/*
 * Keeps the shared set of held mouse buttons current from global mouse events, adding a button on
 * press and removing it on release.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

class MouseButtonTracker implements AWTEventListener {
	@Override
	public void eventDispatched(AWTEvent event) {
		if(event.getID() == MouseEvent.MOUSE_PRESSED)
			AppUiState.pressedMouseButtons.add(((MouseEvent) event).getButton());
		else if(event.getID() == MouseEvent.MOUSE_RELEASED)
			AppUiState.pressedMouseButtons.remove(((MouseEvent) event).getButton());
	}
}
