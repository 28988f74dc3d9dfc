/*
 * Acts as a keyboard focus manager that moves focus to an eligible component when the current
 * owner is not eligible. deflectFocus gathers candidates in priority order: given targets, matches
 * from the registered FocusTarget rules, and the active window's default component. It removes
 * each candidate whose window appears in AppUiState.getAllWindows() and passes the rest to
 * DeferredFocusRequest. Static initialisers install global AWT listeners, hook the private
 * mostRecentFocusOwners map for FocusOwnerTracker, and start a one-second deflection timer.
 * Requests made in the background are queued and replayed on return to the foreground, and Tab
 * traversal runs through a chain of FocusRequestHandlers before the default traversal.
 */
package appmain;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Keyboard focus manager that moves focus to a suitable component when no eligible
 * component owns it.
 */
public class WindowRegistry extends DefaultKeyboardFocusManager {

    /**
     * Root pane client property key; a frame with this property set to true is not
     * considered a focus target.
     */
    public static final String unfocusableFrameKey = WindowRegistry.class.getName() + "#unfocusableFrame";

    /**
     * Client property key read by {@link #isDeflecting(JComponent)}.
     */
    private static final String isDeflectingKey = String.valueOf(WindowRegistry.class) + "#isDeflecting";

    /**
     * Holds targets captured while the app was in the background, newest first; weak references
     * let captured components be collected. Every access synchronizes on the list itself.
     */
    static final List<WeakReference<Component>> deflectedComponents = new LinkedList<WeakReference<Component>>();

    static {
        // Retry the captured targets once the application comes to the foreground.
        AppUiState.addStateListener(event -> {
            // Only the appInForeground property changing to true replays the queue; other property
            // events are ignored.
            if ("appInForeground".equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue())) {
                final List<Component> components;
                synchronized (deflectedComponents) {
                    // The live targets are taken out under the lock and deflected outside it, because
                    // deflectFocus locks the same list again when the app has already dropped back
                    // to the background.
                    components = new ArrayList<Component>(deflectedComponents.size());
                    for (WeakReference<Component> weakRef : deflectedComponents) {
                        Component component = weakRef.get();
                        if (component != null) {
                            components.add(component);
                        }
                    }
                    // The queue is cleared under the lock, so each captured target is replayed at
                    // most once.
                    deflectedComponents.clear();
                }
                // Deferral stays on, so a focus request that is still settling makes this replay
                // wait through RetryDeflectTask.
                deflectFocus(true, components.toArray(new Component[0]));
            }
        });
    }

    /**
     * Maps key codes to true after KEY_PRESSED and to false after KEY_RELEASED, as dispatchEvent
     * records them.
     */
    private static final Map<Integer, Boolean> keysDown = new ConcurrentHashMap<>();
    /**
     * Holds the component whose focus request is still settling. FocusOwnerTracker sets it, and it
     * is cleared once that component owns focus or polling gives up; while it is non-null,
     * deflectFocus(true, ...) postpones itself.
     */
    static Component deferredFocusComponent = null;

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                FocusEvent focusEvent = (FocusEvent) event;
                if (focusEvent.getID() != FocusEvent.FOCUS_GAINED) {
                    return;
                }
                final Component component = focusEvent.getComponent();
                final Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
                // When focus enters a window, every other root-pane window that FocusabilityPolicy
                // rates KEYBOARD_FOCUSABLE is made unfocusable; requestFocusInternal turns
                // focusability back on for a window it focuses into.
                for (final Window win : Window.getWindows()) {
                    if (win != window && (win instanceof RootPaneContainer)) {
                        final FocusabilityPolicy focusability = FocusabilityPolicy.forContainer((RootPaneContainer) win);
                        if (focusability == FocusabilityPolicy.KEYBOARD_FOCUSABLE) {
                            win.setFocusableWindowState(false);
                        }
                    }
                }
            }
        }, AWTEvent.FOCUS_EVENT_MASK);
        try {
            // Replaces KeyboardFocusManager's private static mostRecentFocusOwners with an
            // ObservableMap proxy over the same map, so every put reaches FocusOwnerTracker. A
            // reflection failure is rethrown unchecked and fails class initialisation.
            final Field field = KeyboardFocusManager.class.getDeclaredField("mostRecentFocusOwners");
            field.setAccessible(true);
            final ObservableMap observed = ObservableMap.createProxy((Map) field.get(null));
            observed.addListener(new FocusOwnerTracker());
            field.set(null, observed);
        } catch (IllegalAccessException | NoSuchFieldException except) {
            throw new RuntimeException(except);
        }
    }

    /**
     * The public entry point always defers while a focus request is still settling.
     */
    public static void deflectFocus(Component... possibleTargets) {
        deflectFocus(true, possibleTargets);
    }

    /**
     * Holds JComponents, weakly, whose focus movements the focus-lost and hierarchy listeners
     * below track; each listener reads a FocusTimestamps from the component under
     * deflectingInfoKey.
     */
    static final List<WeakReference<JComponent>> deflectingComponents = new ArrayList<WeakReference<JComponent>>();

    private static final String deflectingInfoKey = WindowRegistry.class.getName() + "#deflectingInfo";

    static {
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                FocusEvent focusEvent = (FocusEvent) event;
                // On each focus loss, every live deflecting component records whether focus went
                // to one of its descendants and when.
                if (focusEvent.getID() != FocusEvent.FOCUS_LOST) {
                    return;
                }
                final List<JComponent> components = getLiveDeflectingComponents();
                for (final JComponent component : components) {
                    final FocusTimestamps timestamps = (FocusTimestamps) component.getClientProperty(deflectingInfoKey);
                    // A null opposite component counts as focus leaving the component.
                    if (focusEvent.getOppositeComponent() != null && SwingUtilities.isDescendingFrom(focusEvent.getOppositeComponent(), component)) {
                        timestamps.focusInside.set(true);
                    } else {
                        timestamps.focusInside.set(false);
                    }
                    timestamps.lastFocusChange.set(System.currentTimeMillis());
                }
            }
        }, AWTEvent.FOCUS_EVENT_MASK);
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                // The cast holds because this listener is registered with HIERARCHY_EVENT_MASK
                // only.
                final HierarchyEvent hierEvent = (HierarchyEvent) event;
                final List<JComponent> components = getLiveDeflectingComponents();
                for (final JComponent component : components) {
                    final FocusTimestamps timestamps = (FocusTimestamps) component.getClientProperty(deflectingInfoKey);
                    final long timeSince = System.currentTimeMillis() - timestamps.lastFocusChange.get();
                    // Hierarchy events from renderers being parented into a CellRendererPane
                    // during painting are skipped.
                    if (hierEvent.getChangedParent() instanceof CellRendererPane) {
                        continue;
                    }
                    if (!SwingUtilities.isDescendingFrom(hierEvent.getComponent(), component)) {
                        continue;
                    }
                    // Focus is pulled back to the component when focus last moved inside it less
                    // than 500 ms ago and one of its descendants changed hierarchy; a change 300
                    // ms after the focus move triggers this, one after 600 ms does not.
                    if (timestamps.focusInside.get() && timeSince < 500) {
                        requestFocusThen(component, null);
                    }
                }
            }
        }, AWTEvent.HIERARCHY_EVENT_MASK);
    }

    /**
     * Holds the epoch milliseconds of the latest focusNext or focusPrevious call, -1 until the
     * first one; only the timer below reads it.
     */
    private static long lastTraversalTime = -1;

    static {
        // Deflect once a second unless a focus traversal happened within the last second.
        new Timer(1000, event -> {
            // A traversal 400 ms before a tick makes that tick skip. The Swing Timer fires on the
            // event dispatch thread.
            if (System.currentTimeMillis() - lastTraversalTime < 1000) {
                return;
            }
            // With no explicit targets, only FocusTarget rules and the active window's default
            // component are tried.
            deflectFocus(new Component[0]);
        }).start();
    }

    /**
     * Implementation of <tt>deflectFocus()</tt>.
     * @param doDefer whether to postpone the deflection while a focus transfer is still pending
     * @param possibleTargets a list of components to consider deflecting focus to
     */
    static void deflectFocus(boolean doDefer, Component... possibleTargets) {
        // Nothing happens while the current focus owner is itself eligible; a null owner is not
        // eligible.
        if (isFocusableComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner())) {
            return;
        }
        if (!AppUiState.isAppInForeground()) {
            // Capture it for later.
            synchronized (deflectedComponents) {
                // Given targets are removed from the queue and then reinserted at the front, so a
                // repeated target moves up instead of appearing twice: with [A,B] and a call with
                // (B,C), the queue becomes [B,C,A].
                for (Iterator<WeakReference<Component>> it = deflectedComponents.iterator(); it.hasNext();) {
                    WeakReference<Component> weakRef = it.next();
                    Component component = weakRef.get();
                    for (Component c : possibleTargets) {
                        if (c == component) {
                            it.remove();
                            break;
                        }
                    }
                }
                // Inserted at the front in reverse argument order, so the latest targets come
                // first and keep their priority order; null entries are skipped.
                for (int ix = possibleTargets.length - 1; ix >= 0; ix--) {
                    Component component = possibleTargets[ix];
                    if (component == null) {
                        continue;
                    }
                    deflectedComponents.add(0, new WeakReference<Component>(component));
                }
            }
            return;
        }
        // With deferral on and a focus request still settling, the same targets are retried later
        // through RetryDeflectTask instead of competing with that request.
        if (doDefer && deferredFocusComponent != null) {
            EventQueue.invokeLater(new RetryDeflectTask(possibleTargets));
            return;
        }
        List<Component> candidates = new LinkedList<Component>();
        // Each given target is used directly if it is eligible. Otherwise, if it is a container,
        // its traversal policy's default component is tried in its place; ineligible
        // non-containers are dropped. Argument order is kept.
        if (possibleTargets != null) {
            for (Component component : possibleTargets) {
                if (isFocusableComponent(component)) {
                    candidates.add(component);
                } else if (component instanceof Container) {
                    Container cont = (Container) component;
                    FocusTraversalPolicy ftp = cont.getFocusTraversalPolicy();
                    Component newPossibility = ftp == null ? null :
                            ftp.getDefaultComponent(cont);
                    if (isFocusableComponent(newPossibility)) {
                        candidates.add(newPossibility);
                    }
                }
            }
        }
        // A missing active window is treated as the app not running yet: rules without
        // allowFallback and the active window's default are then skipped.
        final boolean appNotRunningYet = KeyboardFocusManager.
                getCurrentKeyboardFocusManager().getActiveWindow() == null;

        List<Window> windows = getVisibleWindows();
        // The outer loop runs over rules and the inner one over windows, so candidates are grouped
        // by rule in focusTargets order and then by window in getVisibleWindows order.
        for (FocusTarget target : focusTargets) {
            for (Window win : windows) {
                if (!target.allowFallback && appNotRunningYet) {
                    continue;
                }
                final Component toAdd = AppUiState.findNamedComponent(target.rule, win);
                if (toAdd != null) {
                    candidates.add(toAdd);
                }
            }
        }

        final Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        final FocusTraversalPolicy policy =
                window == null ? null : window.getFocusTraversalPolicy();
        // The active window's default component is added last, so it ranks after explicit targets
        // and rule matches.
        if (policy != null && !appNotRunningYet) {
            final Component comp = policy.getDefaultComponent(window);
            if (comp != null) {
                candidates.add(comp);
            }
        }

        List<Window> allWindows = Arrays.asList(AppUiState.getAllWindows());
        // The loop runs over an array copy because candidates is modified inside it; a component
        // listed twice appears twice in the copy, so both entries are removed.
        for (Component c : candidates.toArray(new Component[0])) {
            Window win = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
            if (allWindows.contains(win)) {
                candidates.remove(c);
            }
        }

        // Candidates, possibly none, are handed over in priority order.
        new DeferredFocusRequest(candidates).run();
    }

    /**
     * Requests focus for the component through <tt>Component.requestFocus()</tt>,
     * retrying on later passes of the event queue.
     */
    public static void requestFocusThen(Component c, Runnable onFocused) {
        requestFocusThen(c, onFocused, null);
    }

    /**
     * Requests focus for the component through <tt>Component.requestFocus()</tt>,
     * retrying on later passes of the event queue.
     */
    public static void requestFocusThen(Component c, Runnable onFocused, Runnable onDone) {
        // A null cause becomes FocusEvent.Cause.UNKNOWN further down, and allowRetry makes the
        // first FocusRequestRetry pass request focus again.
        requestFocusInternal(c, null, onFocused, onDone, true);
    }

    private static void requestFocusInternal(Component c, FocusEvent.Cause cause,
            Runnable onFocused, Runnable onDone, boolean allowRetry) {
        if (null == c) {
            return;
        }
        // For a mouse-caused request while the app is in the background, the desktop is first
        // asked to bring the app forward, where supported; false asks for the app without bringing
        // all of its windows.
        if (FocusEvent.Cause.MOUSE_EVENT.equals(cause) && !AppUiState.isAppInForeground() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_REQUEST_FOREGROUND)) {
            Desktop.getDesktop().requestForeground(false);
        }
        final Window window = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
        FocusabilityPolicy focusability = null;
        if (window == null) {
            // We'll give it a shot anyway
        } else if (!(window instanceof RootPaneContainer)) {
            focusability = FocusabilityPolicy.forWindow(window);
        } else {
            focusability = FocusabilityPolicy.forContainer((RootPaneContainer) window);
        }
        final Runnable update;
        // focusability is non-null only when window is non-null, so this dereference follows from
        // the branch above. A keyboard-focusable window currently refusing focus is made
        // focusable, and update sets it back to unfocusable before running onFocused.
        if (focusability == FocusabilityPolicy.KEYBOARD_FOCUSABLE && !window.getFocusableWindowState()) {
            window.setFocusableWindowState(true);
            update = new Runnable() {
                @Override
                public void run() {
                    window.setFocusableWindowState(false);
                    if (onFocused != null) {
                        onFocused.run();
                    }
                }
            };
        } else {
            update = onFocused;
        }
        try {
            // Records c as its window's most recent focus owner through the private static
            // KeyboardFocusManager method; failures are only printed, so the plain requestFocus
            // below still runs.
            Method method = KeyboardFocusManager.class.getDeclaredMethod("setMostRecentFocusOwner", Window.class, Component.class);
            method.setAccessible(true);
            method.invoke(null, window, c);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        c.requestFocus(cause == null ? FocusEvent.Cause.UNKNOWN : cause);
        // onDone runs from the one-shot listener on the first focus gain. update goes to
        // FocusRequestRetry, which runs it only on its 20th pass, if that gain has not arrived by
        // then.
        FocusListener focusListener = new OneShotFocusListener(onDone);
        c.addFocusListener(focusListener);
        SwingUtilities.invokeLater(new FocusRequestRetry(c, focusListener, allowRetry, cause, update));
    }

    public static boolean isDeflecting(JComponent comp) {
        // A missing property counts as false.
        final Boolean result = (Boolean) comp.getClientProperty(isDeflectingKey);
        if (result == null) {
            return false;
        }
        return result;
    }

    /**
     * Returns a snapshot of the live deflecting components, pruning collected references from the
     * shared list under its lock, so the listeners iterate without holding it.
     */
    private static List<JComponent> getLiveDeflectingComponents() {
        final List<JComponent> components;
        synchronized (deflectingComponents) {
            components = new ArrayList<JComponent>(deflectingComponents.size());
            for (Iterator<WeakReference<JComponent>> it = deflectingComponents.iterator(); it.hasNext();) {
                final JComponent component = it.next().get();
                if (component == null) {
                    it.remove();
                    continue;
                }
                components.add(component);
            }
        }
        return components;
    }

    /**
     * Takes a component and determines if it is eligible or not for focus.
     * <p>
     * The component must be enabled, showing, focusable and larger than 3x3 pixels, its frame
     * must not be iconified or marked with the <tt>unfocusableFrameKey</tt> client property,
     * and every ancestor's {@link EligibleFocusTraversalPolicy} must accept it.
     * <p>
     * @param component the component in question
     * @return whether the component in question is currently eligible to be considered
     * as a target for focus transfer
     */
    public static boolean isFocusableComponent(Component component) {
        if (null == component) {
            return false;
        }
        Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
        if (window instanceof Frame) {
            Frame frame = (Frame) window;
            // Iconified frames, and JFrames whose root pane has unfocusableFrameKey set to true,
            // are rejected before any checks on the component itself.
            final boolean iconified = (frame.getState() & Frame.ICONIFIED) > 0;
            if (iconified) {
                return false;
            }
            if (frame instanceof JFrame) {
                JFrame jframe = (JFrame) frame;
                Object prop = jframe.getRootPane().getClientProperty(unfocusableFrameKey);
                if (prop != null && (Boolean) prop) {
                    return false;
                }
            }
        }
        boolean justThisComp = component.isEnabled() && component.isShowing()
                && component.isFocusable();
        // Both sides must be strictly larger than 3 pixels: a 4x4 component passes, a 3x10 one
        // does not.
        justThisComp = justThisComp && component.getWidth() > 3 && component.getHeight() > 3;
        if (justThisComp) {
            Container container = component.getParent();
            // Every ancestor up to the top is visited, so any EligibleFocusTraversalPolicy along
            // the way can veto; policies of other types are ignored.
            while (container != null) {
                final FocusTraversalPolicy policy =
                        container.getFocusTraversalPolicy();
                if (policy instanceof EligibleFocusTraversalPolicy) {
                    EligibleFocusTraversalPolicy eligiblePolicy =
                            (EligibleFocusTraversalPolicy) policy;
                    if (!eligiblePolicy.isEligible(component)) {
                        return false;
                    }
                }
                container = container.getParent();
            }
        }
        return justThisComp;
    }

    /**
     * Retrieves a list of the current targets for default focus.
     * The returned array represents a copy of the internal list.
     * <p>
     * @return an array of FocusTarget objects
     */
    public static FocusTarget[] getFocusTargets() {
        return focusTargets.toArray(new FocusTarget[0]);
    }

    /**
     * @return an unmodifiable view of the internal window list
     */
    public static List<Window> getDeflectionWindows() {
        return Collections.unmodifiableList(windowList);
    }

    static final List<Window> windowList = new ArrayList<Window>();
    /**
     * Holds the rules deflectFocus consults in list order; getFocusTargets hands out an array
     * copy.
     */
    static final List<FocusTarget> focusTargets = new ArrayList<FocusTarget>();

    /**
     * Holds the last component to gain focus and its window, weakly; the listener below replaces
     * it under the class lock.
     */
    private static ComponentWindowPair lastFocusState = null;

    static {
        // Remember the last component to gain focus, skipping deflecting components.
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                FocusEvent focusEvent = (FocusEvent) event;
                if (focusEvent.getID() != FocusEvent.FOCUS_GAINED) {
                    return;
                }
                final Component component = focusEvent.getComponent();
                // Deflecting components never become the remembered focus state.
                if (component instanceof JComponent && isDeflecting((JComponent) component)) {
                    return;
                }
                final Window window;
                if (component instanceof Window) {
                    window = (Window) component;
                } else {
                    window = SwingUtilities.getWindowAncestor(component);
                }
                synchronized (WindowRegistry.class) {
                    lastFocusState = new ComponentWindowPair(component, window);
                }
            }
        }, AWTEvent.FOCUS_EVENT_MASK);
    }

    /**
     * Returns a copy of Window.getWindows() in the same order, without iconified frames or
     * invisible windows.
     */
    static List<Window> getVisibleWindows() {
        final List<Window> allWindows = new ArrayList<Window>(Arrays.asList(Window.getWindows()));
        for (Iterator<Window> it = allWindows.iterator(); it.hasNext();) {
            Window win = it.next();
            if (win instanceof Frame && ((Frame) win).getState() == Frame.ICONIFIED) {
                it.remove();
                continue;
            }
            if (!win.isVisible()) {
                it.remove();
            }
        }
        return allWindows;
    }

    /**
     * Passes the traversal through the chain of focus movers, which ends in the
     * default traversal.
     */
    @Override
    public void focusNextComponent(Component target) {
        chainFocusTraversal(target, () -> superFocusNext(target), Direction.FORWARD);
    }

    /**
     * Builds the chain from the last handler inward, so the first handler runs first and gets the
     * rest of the chain as next. With handlers [A,B], A runs with next = B, and B runs with next =
     * the default traversal; a handler that never calls next stops everything after it.
     */
    private void chainFocusTraversal(Component target, Runnable near, Direction dir) {
        Runnable call = near;
        // The stamp is set before the handlers run, so the deflection timer stays quiet for the
        // next second.
        lastTraversalTime = System.currentTimeMillis();
        FocusRequestHandler[] movers = createDeflectors();
        for (int ix = movers.length - 1; ix >= 0; ix--) {
            final FocusRequestHandler iMover = movers[ix];
            final Runnable next = call;
            call = () -> iMover.handle(target, dir, next);
        }
        call.run();
    }

    private void superFocusNext(Component target) {
        super.focusNextComponent(target);
    }

    /**
     * Passes the traversal through the chain of focus movers, which ends in the
     * default traversal.
     */
    @Override
    public void focusPreviousComponent(Component target) {
        chainFocusTraversal(target, () -> superFocusPrevious(target), Direction.BACKWARD);
    }

    private void superFocusPrevious(Component target) {
        super.focusPreviousComponent(target);
    }

    /**
     * Creates a fresh chain for every traversal; the array order is the order in which the
     * handlers run.
     */
    protected FocusRequestHandler[] createDeflectors() {
        return new FocusRequestHandler[] {
            new ClientPropertyHandler(), new ModalDialogFocusHandler(), new NamedHandlerDispatcher(), new PopupFocusHandler(), new FocusCycleTraverser()
        };
    }

    /**
     * The tracker is created with the manager, and its constructor registers a global focus
     * listener.
     */
    ActiveComponentTracker activeTracker = new ActiveComponentTracker();

    @Override
    public void clearGlobalFocusOwner() {
        // The restore is queued, so it runs after this clear has finished and the current event is
        // done.
        SwingUtilities.invokeLater(activeTracker);
        super.clearGlobalFocusOwner();
    }
    /**
     * Holds the event timestamp of the latest Tab press, -1 until the first one.
     */
    private static long lastTabTime = -1;
    /**
     * Holds the epoch milliseconds stored by markFocusEvent, -1 until the first call.
     */
    private static long lastFocusEventTime = -1;

    /**
     * Marks the fact that a focus event has just happened.
     */
    public static void markFocusEvent() {
        lastFocusEventTime = System.currentTimeMillis();
    }
    static boolean focusEnabled = false;

    @Override
    public boolean dispatchEvent(AWTEvent e) {
        // Key state is recorded before the filters run, so a filtered key still updates keysDown.
        if (e instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) e;
            if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                keysDown.put(keyEvent.getKeyCode(), true);
            }
            if (keyEvent.getID() == KeyEvent.KEY_RELEASED) {
                keysDown.put(keyEvent.getKeyCode(), false);
            }
        }
        if (e instanceof KeyEvent) {
            // Filters are read from an array snapshot; the first one that returns true consumes
            // the event, which is then neither dispatched nor counted for Tab timing, and false is
            // returned.
            for (Function<KeyEvent, Boolean> filterFn : keyEventFilters.toArray(new Function[0])) {
                if (filterFn.apply((KeyEvent) e)) {
                    return false;
                }
            }
        }
        if (e instanceof KeyEvent && e.getID() ==
                KeyEvent.KEY_PRESSED) {
            KeyEvent keyEvent = (KeyEvent) e;
            if (keyEvent.getKeyCode() == KeyEvent.VK_TAB) {
                lastTabTime = keyEvent.getWhen();
            }
        } else if (e.getID() == FocusEvent.FOCUS_GAINED) {
            final long time = System.currentTimeMillis();
            // A focus gain within 500 ms of a Tab press counts as a keyboard focus event: Tab at
            // time t with the gain at t+200 ms marks it, a gain at t+700 ms does not.
            if (time - lastTabTime < 500) {
                markFocusEvent();
            }
        }
        return super.dispatchEvent(e);
    }
    private static List<Function<KeyEvent, Boolean>> keyEventFilters = new CopyOnWriteArrayList<Function<KeyEvent, Boolean>>();
}
