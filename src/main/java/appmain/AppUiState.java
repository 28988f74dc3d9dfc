package appmain;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

//Shared UI state: pressed mouse buttons, app foreground state, rollover path and window helpers.
public class AppUiState {
	/**
	 * Client property holding a container to treat as the parent when a component has no real
	 * parent. Read by getParentOrAlternative.
	 */
	public static final Object alternativeParentKey = "alternative-parent";
	public static final String defaultFocusColorKey =
		AppUiState.class.getName() + "#defaultFocusColor";
	private static final String uiEffectManagerKey =
		EmptyMarker.class.getName() + "#uiEffectManager";

	public static final String activeKey =
		AppUiState.class.getSimpleName() + "#active";
	public static final String mouseActiveKey =
		AppUiState.class.getSimpleName() + "#mouseActive";
	public static final String mouseRolloverKey =
		AppUiState.class.getSimpleName() + "#mouseRollover";
	public static final String mousePressedKey =
		AppUiState.class.getSimpleName() + "#mousePressed";

	public static final Object resetUndoQueueMarker = "reset undo queue";

	//Mouse buttons currently held down
	static final Collection pressedMouseButtons = new HashSet();

	private static List focusChain; //Weak references along the path to the last focused component

	static {
		ComponentDescriber.install();
	}

	//Global mouse button tracking
	static {
		Toolkit.getDefaultToolkit().addAWTEventListener(
			new MouseButtonTracker(), AWTEvent.MOUSE_EVENT_MASK);
	}

	//App foreground tracking
	static {
		// Native foreground events are preferred. The focus fallback only sees focus moving
		// between this app's windows and the outside.
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_FOREGROUND)) {
			Desktop.getDesktop().addAppEventListener(
				new AppForegroundTracker());
		} else {
			//Fall back to focus events whose opposite component lies outside the app
			Toolkit.getDefaultToolkit().addAWTEventListener(x -> {
				FocusEvent fe = (FocusEvent)x;
				if(fe.getOppositeComponent() == null) {//focus from outside the app
					// A null opposite on FOCUS_LOST means focus went to another app, and on
					// FOCUS_GAINED it came from one.
					putState("appInForeground", fe.getID() == FocusEvent.FOCUS_GAINED);
				}
			}, AWTEvent.FOCUS_EVENT_MASK);
		}
	}

	static {
		GraphicsConfigurationWatcher.install();
	}

	//State values and their change listeners
	private static final Map stateValues = new HashMap();
	private static final List propertyListeners = new ArrayList();

	//Check for transparency by drawing a probe
	private static final BufferedImage probeImage =
		new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
	/**
	 * isPointOverTransparentWindow sets this to true on its probe graphics. Both keys accept only
	 * Boolean values.
	 */
	public static final RenderingHints.Key firstHintKey = new FirstBooleanHintKey(0xAD);
	public static final RenderingHints.Key secondHintKey = new SecondBooleanHintKey(0xAE);

	static Map stateCache = new HashMap();

	static {
		FilteringRepaintManager.install();

		//Reinstall the key bindings whenever the look and feel changes
		UIManager.addPropertyChangeListener(e -> {
			// A new look and feel brings fresh input maps, so the enter bindings are added again.
			if("lookAndFeel".equals(e.getPropertyName()))
				installFocusKeyBindings();
		});
		installFocusKeyBindings();
	}

	public static Window[] getAllWindows() {
		return CallbackRegistry.getWindows();
	}

	/**
	 * Stores the path from the outermost non-window ancestor down to lastFocused. Components on
	 * the new path get mouseRolloverKey TRUE, and those only on the old path get FALSE. A null
	 * argument clears the path.
	 */
	public static void updateFocusChain(Component lastFocused) {
		LinkedList newPath = new LinkedList();
		Component c = lastFocused;
		while(c != null) {
			newPath.addFirst(c);
			c = AppUiState.getParentOrAlternative(c);
			if(c instanceof Window)
				break;
		}
		List prevPath = getFocusChain();
		// Lists compare element by element, so an unchanged path skips all client property
		// updates.
		if(newPath.equals(prevPath))
			return; //nothing changed
		//update
		List weakPath = new ArrayList(newPath.size());
		for(Iterator it = newPath.iterator(); it.hasNext(); )
			weakPath.add(new WeakReference(it.next()));
		focusChain = weakPath;
		//Components only on the old path get FALSE, components on the new path get TRUE
		Map allElements = new LinkedHashMap();
		// The TRUE pass runs second, so a component on both paths ends up TRUE.
		for(Iterator it = prevPath.iterator(); it.hasNext(); )
			allElements.put(it.next(), Boolean.FALSE);
		for(Iterator it = newPath.iterator(); it.hasNext(); )
			allElements.put(it.next(), Boolean.TRUE);
		for(Iterator it = allElements.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry entry = (Map.Entry) it.next();
			if(entry.getKey() instanceof JComponent)
				((JComponent) entry.getKey()).putClientProperty(mouseRolloverKey, entry.getValue());
		}
	}

	/**
	 * Returns the live components and also prunes cleared references from the stored list.
	 */
	private static List getFocusChain() {
		if(focusChain == null)
			return Collections.EMPTY_LIST;
		//Collect the live components, dropping references that were cleared
		List fromWeak = new ArrayList(focusChain.size());
		for(Iterator it = focusChain.iterator(); it.hasNext(); ) {
			WeakReference wc = (WeakReference) it.next();
			Component from = wc == null ? null : (Component) wc.get();
			if(from == null)
				it.remove();
			else
				fromWeak.add(from);
		}
		return fromWeak;
	}

	/**
	 * Searches depth first and tests each component before its children. The first match in array
	 * order wins. Null and empty names never match.
	 */
	public static Component findNamedComponent(FocusRule rule, Component... comps) {
		for(int i = 0; i < comps.length; i++) {
			Component c = comps[i];
			String name = c.getName();
			if(name != null && name.length() > 0) {
				if(rule.matches(name))
					return c;
			}
			if(c instanceof Container) {
				Component match = findNamedComponent(rule, ((Container) c).getComponents());
				if(match != null)
					return match;
			}
		}
		return null;
	}

	/**
	 * Returns null for anything without a root pane, including a null window.
	 */
	public static Object getWindowBackground(Window aw) {
		if(!(aw instanceof RootPaneContainer))
			return null;
		return ((RootPaneContainer) aw).getRootPane().getClientProperty("windowBackground");
	}

	public static boolean isAppInForeground() {
		return (Boolean) getStateOrDefault("appInForeground", true); //assume this until told otherwise
	}

	public static void addStateListener(PropertyChangeListener listener) {
		synchronized(propertyListeners) {
			propertyListeners.add(listener);
		}
	}

	/**
	 * Listeners run outside the stateValues lock. The no-change test is by identity, so equal but
	 * distinct values still notify. Boxed true and false are shared instances, so repeating one
	 * does not notify.
	 */
	static Object putState(String key, Object newValue) {
		Object oldValue;
		synchronized(stateValues) {
			oldValue = stateValues.put(key, newValue);
			if(oldValue == newValue)
				return oldValue; //no change
		}
		PropertyChangeListener[] snapshot;
		synchronized(propertyListeners) {
			//make a copy in case a listener decides to remove itself
			snapshot =
				(PropertyChangeListener[]) propertyListeners.toArray(new PropertyChangeListener[0]);
		}
		for(int i = 0; i < snapshot.length; i++)
			snapshot[i].propertyChange(new PropertyChangeEvent(AppUiState.class, key, oldValue, newValue));
		return oldValue;
	}

	/**
	 * A stored null counts as absent and yields the default.
	 */
	private static Object getStateOrDefault(String key, Object defaultValue) {
		synchronized(stateValues) {
			Object value = stateValues.get(key);
			if(value == null) {
				value = defaultValue;
			}
			return value;
		}
	}

	/**
	 * True only when no opaque component lies between c and its window, the window is not a Frame,
	 * its background alpha is 0, and the painted pixel at p has alpha below 70 out of 255.
	 */
	public static boolean isPointOverTransparentWindow(Component c, Point p) {
		//First find owner window if any; an opaque component on the way means not transparent
		Window aw = null;
		for(Component parent = c; parent != null && aw == null; parent = getParentOrAlternative(parent)) {
			if(parent instanceof Window)
				aw = (Window) parent;
			else if(parent.isOpaque())
				return false;
		}
		if(aw == null)
			return false;
		boolean transparent = aw.getBackground() != null && aw.getBackground().getAlpha() == 0;
		//only non-frame windows with a fully transparent background are probed
		if(aw instanceof Frame || !transparent)
			return false;

		//Paint the window into a 1x1 image positioned at the point and check its alpha
		p = SwingUtilities.convertPoint(c, p, aw);
		// The probe image is shared, so its pixel is reset to fully transparent before each paint.
		probeImage.setRGB(0, 0, 0);
		Graphics2D g = probeImage.createGraphics();
		g.setClip(0, 0, 1, 1);
		// Translating by -p moves window point p onto pixel (0,0), and the clip limits painting to
		// that pixel.
		g.translate(-p.x, -p.y);
		g.setRenderingHint(firstHintKey, true);
		aw.paint(g);
		g.dispose();
		// Alpha is the top byte of the ARGB value. For example, 0x46FFFFFF gives 0x46 = 70, which
		// does not count as transparent.
		return (probeImage.getRGB(0, 0) >> 24 & 0xFF) < 70;
	}

	/**
	 * Parses the background's text form. A missing window or background becomes "null", which has
	 * no marker and counts as dark.
	 */
	public static boolean isDarkBackground(Component c) {
		String background = String.valueOf(getWindowBackground(getAncestorWindow(c)));
		if(background.contains("WhiteFilter"))
			return false;
		//Read the color from the background description and check its brightness
		if(background.contains("color = #")) {
			int start = background.indexOf("color = #") + "color = #".length();
			int end = background.indexOf("]", start);
			String colorHex = background.substring(start, end);
			// The hex runs up to the next ']'. Brightness is the largest channel over 255: #808080
			// gives 128/255 ≈ 0.502, which is light, while #202020 gives ≈ 0.13, which is dark.
			Color imposedBackground = new Color(Integer.parseInt(colorHex, 16));
			float[] hsb = new float[3];
			Color.RGBtoHSB(imposedBackground.getRed(),
				imposedBackground.getGreen(),
				imposedBackground.getBlue(), hsb);
			return hsb[2] < 0.5;
		}

		return true;
	}

	private static void installFocusKeyBindings() {
		// UIManager input maps are changed on the EDT.
		ThreadUtils.invokeLaterOnEdt(() -> {
			String[] keys = new String[] {
				"Button.focusInputMap",
				"CheckBox.focusInputMap",
				"ToggleButton.focusInputMap",
				"RadioButton.focusInputMap"};
			for(String key : keys) {
				InputMap im = (InputMap) UIManager.get(key);
				if(im != null) {
					//Let enter/return press and release focused buttons
					im.put(KeyStroke.getKeyStroke(13, 0, false), "pressed");
					im.put(KeyStroke.getKeyStroke(13, 0, true), "released");
					im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "pressed");
					im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true), "released");
				}
			}
		});
	}

	//Parent of the component, or its alternative parent client property if it has none
	public static Container getParentOrAlternative(Component c) {
		Container p = c.getParent();
		if(p == null && c instanceof JComponent) {
			p = (Container) ((JComponent) c).getClientProperty(alternativeParentKey);
		}
		return p;
	}

	/**
	 * Starts from the parent, so a Window argument yields its enclosing window, not itself.
	 * Returns null when there is none.
	 */
	public static Window getAncestorWindow(Component c) {
		for(Container p = getParentOrAlternative(c); p != null; p = getParentOrAlternative(p))
			if(p instanceof Window)
				return (Window) p;
		return null;
	}
}
