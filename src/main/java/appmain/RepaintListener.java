/*
 * Repaints a window whenever it is activated; other window events are ignored.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

class RepaintListener implements AWTEventListener {
	@Override
	public void eventDispatched(AWTEvent event) {
		if (event.getID() == WindowEvent.WINDOW_ACTIVATED)
			((WindowEvent) event).getWindow().repaint();
	}
}
