/*
 * Pairs a component with its window through weak references, so a stored pair does not keep either
 * alive. Each getter returns null once its referent has been collected, and toString prints those
 * possibly-null values.
 */
package appmain;

import java.awt.Component;
import java.awt.Window;
import java.lang.ref.WeakReference;

class ComponentWindowPair {

    private final WeakReference componentRef;
    private final WeakReference windowRef;

    protected ComponentWindowPair(Component component, Window window) {
        componentRef = new WeakReference(component);
        windowRef = new WeakReference(window);
    }

    public Component getComponent() {
        return (Component) componentRef.get();
    }

    public Window getWindow() {
        return (Window) windowRef.get();
    }

    @Override
    public String toString() {
        return "ComponentState[ component=" + getComponent() + " window=" + getWindow() + "]";
    }
}
