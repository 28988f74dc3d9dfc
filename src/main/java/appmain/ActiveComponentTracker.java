/*
 * Remembers the component that last gained focus anywhere in the application, along with its
 * window and its last on-screen size and location. eventDispatched moves the two bounds listeners
 * onto each new focus owner, and they call updateBounds when it or an ancestor moves or resizes.
 * run, which WindowRegistry.clearGlobalFocusOwner queues, tries three ways to put focus back: a
 * single match from ComponentFinder for the saved name, then the saved component if it is among
 * the matches, then the deepest component at the centre of the saved bounds if its getText value
 * equals the saved one.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyBoundsListener;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.swing.SwingUtilities;

class ActiveComponentTracker implements AWTEventListener, Runnable {

    Component focusedComponent;
    Window focusedWindow;
    Point lastLocation;
    Dimension lastSize;

    ComponentListener boundsListener = new ComponentBoundsListener(this);

    HierarchyBoundsListener ancestorListener = new AncestorBoundsListener(this);

    ActiveComponentTracker() {
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.FOCUS_EVENT_MASK);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        // The cast holds because the listener is registered with FOCUS_EVENT_MASK only.
        FocusEvent focusEvent = (FocusEvent) event;
        if (focusEvent.getID() == FocusEvent.FOCUS_GAINED) {
            // The listeners come off the previous owner so that its later moves no longer
            // overwrite the saved bounds.
            if (focusedComponent != null) {
                focusedComponent.removeComponentListener(boundsListener);
                focusedComponent.removeHierarchyBoundsListener(ancestorListener);
            }
            focusedComponent = focusEvent.getComponent();
            focusedWindow = SwingUtilities.getWindowAncestor(focusedComponent);
            focusedComponent.addComponentListener(boundsListener);
            focusedComponent.addHierarchyBoundsListener(ancestorListener);
            updateBounds();
        }
    }

    /**
     * Refocuses the last focused component, or a component with the same name or text
     * at its last position.
     */
    @Override
    public void run() {
        if (focusedWindow == null) {
            return;
        }
        String name = focusedComponent.getName();
        Collection components = ComponentFinder.collectComponentsByName(focusedWindow, name);
        // One match is focused even if it is not the saved object; with several matches, the saved
        // component is used only if it is among them.
        if (components.size() == 1) {
            WindowRegistry.requestFocusThen((Component) components.iterator().next(), null);
            return;
        } else if (components.contains(focusedComponent)) {
            WindowRegistry.requestFocusThen(focusedComponent, null);
            return;
        }
        String text = getComponentText(focusedComponent);
        // The saved screen centre is converted to window coordinates: location (300,200) with size
        // 100x20 in a window at (250,150) gives (100,60).
        Component deepComp = SwingUtilities.getDeepestComponentAt(focusedWindow,
                lastLocation.x + lastSize.width / 2 - focusedWindow.getX(),
                lastLocation.y + lastSize.height / 2 - focusedWindow.getY());
        String deepText = getComponentText(deepComp);
        // Blank or missing text never matches, so an empty label cannot pull focus to an unrelated
        // component.
        if (text != null && text.trim().length() > 0
                && text.equals(deepText)) {
            WindowRegistry.requestFocusThen(deepComp, null);
            return;
        }
    }

    private String getComponentText(Component comp) {
        if (comp == null) {
            return null;
        }
        try {
            // This needs a public no-argument getText. If it is absent or inaccessible the result
            // is null; other failures, including a non-String result, are rethrown unchecked.
            Method m = comp.getClass().getMethod("getText");
            return (String) m.invoke(comp);
        } catch (NoSuchMethodException nsme) {
            return null;
        } catch (IllegalAccessException iae) {
            return null;
        } catch (Exception except) {
            throw new RuntimeException(except);
        }
    }

    void updateBounds() {
        // getLocationOnScreen needs a showing component, so a hidden one keeps the previous
        // bounds.
        if (!focusedComponent.isShowing()) {
            return;
        }
        lastSize = focusedComponent.getSize();
        lastLocation = focusedComponent.getLocationOnScreen();
    }
}
