package appmain;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Filters and/or captures AWT events to workaround issues in the UI and/or record what happens for problem
 * reporting purposes.
 */
public class AwtEvents {
	/**
	 * Public flags on by default only on Mac.
	 */
	public static boolean dirtyRepaintEnabled = OperatingSystem.isMac();
	public static boolean mouseRedirectEnabled = OperatingSystem.isMac();

	static {

		if (OperatingSystem.isMac()) {
			// On Mac, repaint a whole window whenever it gets activated.
			Toolkit.getDefaultToolkit().addAWTEventListener(new RepaintListener(),
					AWTEvent.WINDOW_EVENT_MASK);
		}
		// The mouse redirector is installed on every platform; its Mac-only steps check the OS
		// themselves.
		Toolkit.getDefaultToolkit().addAWTEventListener(new MouseRedirector(),
				AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * Written by MouseRedirector on each input event it handles.
	 */
	static int lastModifiers;

	static List eventListeners = new CopyOnWriteArrayList();

	private static List consumers = new CopyOnWriteArrayList();

	public static void addConsumer(Consumer c) {
		consumers.add(c);
	}

	private static List filters = new CopyOnWriteArrayList();

	/**
	 * Plain HashSets, so access must stay on one thread.
	 */
	private static Collection windowSet = new HashSet();
	private static Collection componentSet = new HashSet();

	private static List recentEvents = Collections.synchronizedList(new LinkedList());
	private static KeyListener keyListener = new KeyEventSink();

	/**
	 * Returns the first recorded event of the given class, optionally looking into nested events. Only works on the
	 * event dispatch thread.
	 */
	public static Object findRecentEvent(boolean includeNested, Class forClass) {
		// Returns null off the event dispatch thread. Outer events are checked in list order, and
		// each one's nested events before the next outer event.
		if (!SwingUtilities.isEventDispatchThread())
			return null;
		Iterator iter = recentEvents.iterator();
		while (iter.hasNext()) {
			AWTEvent event = (AWTEvent) iter.next();
			if (forClass.isInstance(event))
				return event;
			if (includeNested && event instanceof PendingEventSource) {
				Iterator iter2 = ((PendingEventSource) event).getEvents().iterator();
				while (iter2.hasNext()) {
					event = (AWTEvent) iter2.next();
					if (forClass.isInstance(event))
						return event;
				}
			}
		}
		return null;
	}
}
