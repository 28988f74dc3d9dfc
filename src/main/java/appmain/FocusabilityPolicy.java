package appmain;

import java.awt.Window;

import javax.swing.RootPaneContainer;

/**
 * How a window takes focus; a root pane client property under {@link #KEY} sets it, else the
 * window's focusable state decides.
 */
public enum FocusabilityPolicy {
    FOCUSABLE,
    /** Kept non-focusable, made focusable only while a focus request for it runs. */
    KEYBOARD_FOCUSABLE,
    NEVER_FOCUSABLE;

    public static final String KEY = FocusabilityPolicy.class.getName();

    static FocusabilityPolicy forContainer(RootPaneContainer container) {
        Object policy = container.getRootPane().getClientProperty(KEY);
        // A property of any other type is ignored. Without the property, the container must be a
        // Window, or the cast throws ClassCastException.
        return policy instanceof FocusabilityPolicy ? (FocusabilityPolicy) policy : forWindow((Window) container);
    }

    static FocusabilityPolicy forWindow(Window window) {
        // This never yields KEYBOARD_FOCUSABLE; only the client property selects it.
        return window.getFocusableWindowState() ? FOCUSABLE : NEVER_FOCUSABLE;
    }
}
