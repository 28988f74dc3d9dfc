/*
 * Links a trigger component to a popup through weak references, so this object keeps neither
 * alive. setTrigger publishes this object as the trigger's POPUP_TRIGGER_KEY property and moves
 * listener from the old trigger to the new one. When the trigger no longer shows, getTrigger
 * re-points to the one showing JComponent with the same name in visible windows.
 */
package appmain;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.HierarchyListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

public class PopupTrigger {
	private WeakReference triggerRef = new WeakReference(null);
	private WeakReference popupRef = new WeakReference(null);

	HierarchyListener listener;

	public JComponent getPopup() {
		return (JComponent) popupRef.get();
	}

	public void refresh() {
		getTrigger();
	}

	private void setTrigger(final JComponent aTrigger) {
		// Reads the old trigger without updating, so no replacement search runs while switching.
		JComponent oldTrigger = resolveTrigger(false);
		if (oldTrigger != null) {
			oldTrigger.putClientProperty(PopupFocusHandler.POPUP_TRIGGER_KEY, null);
			oldTrigger.removeHierarchyListener(listener);
		}
		this.triggerRef = new WeakReference(aTrigger);
		if (aTrigger != null) {
			aTrigger.putClientProperty(PopupFocusHandler.POPUP_TRIGGER_KEY, this);
			aTrigger.addHierarchyListener(listener);
		}
	}

	public JComponent getTrigger() {
		return resolveTrigger(true);
	}

	private JComponent resolveTrigger(boolean aUpdate) {
		JComponent trigger = (JComponent) triggerRef.get();
		if (aUpdate && trigger != null && !trigger.isShowing()) {
			// Look for a single showing component with the same name to replace the hidden trigger
			String name = trigger.getName();
			// A null name matches nothing, so such a trigger is never replaced.
			Collection components = new ArrayList();
			for (Window window : Window.getWindows()) {
				if (window.isVisible()) {
					components.addAll(ComponentFinder.collectComponentsByName(window, name));
				}
			}
			for (Iterator i = components.iterator(); i.hasNext();) {
				Component component = (Component) i.next();
				if (!(component.isShowing() && component instanceof JComponent)) {
					i.remove();
				}
			}
			// Zero or several showing matches keep the hidden trigger, e.g. two visible windows
			// that each show a field of that name.
			if(components.size() == 1) {
				trigger = (JComponent) components.iterator().next();
				setTrigger(trigger);
			}
		}
		return trigger;
	}

	@Override
	public String toString() {
		return "PopupTrigger[ trigger=" + triggerRef.get() + ", popup=" + popupRef.get() + "]";
	}

	public boolean transfersFocusToTrigger() {
		Boolean value = (Boolean) getTrigger().getClientProperty(PopupFocusHandler.TRANSFER_FOCUS_KEY);

		// An absent property means false.
		if (value != null) {
			return value.booleanValue();
		} else {
			return false;
		}
	}
}
