/*
 * Static helpers for building Swing forms. They create transparent border-layout and padding
 * panels, render HTML in a `JTextPane` with link handling, parse query strings, toggle button
 * models inside HTML documents, apply text replacements and pick fallback fonts. `setHtmlText`
 * reads the static `extraCss`, `wheelListener` and `linkListener` when it runs. The installed
 * `HyperlinkHandler` reads `tooltipHandler` on each event. The getters hand out the shared maps
 * themselves, so every caller sees the same contents.
 */
package appmain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

public class FormUtils {
	private static ParamConsumer paramHandler;
	private static final Map<String, String> opSymbols = new HashMap<String, String>();

	/**
	 * Returns the shared map itself, not a copy, so changes made by callers are seen everywhere.
	 */
	public static Map<String, String> getOpenSymbols() {
		return opSymbols;
	}

	public static ParamConsumer getParamHandler() {
		return paramHandler;
	}

	private static final Map<String, Component> controls = new HashMap<String, Component>();

	/** The form controls of the latest form, by their name attribute. */
	public static Map<String, Component> getCache() {
		return controls;
	}

	private static String extraCss;
	private static MouseWheelListener wheelListener;
	private static HyperlinkListener linkListener;
	private static StringPredicate linkFilter;

	public static StringPredicate getLinkFilter() {
		return linkFilter;
	}

	/**
	 * Afterwards only plain Tab moves focus forward and only Shift+Tab moves it back; any other
	 * traversal keystrokes this component had are dropped.
	 */
	public static void setupFocusKeys(Component c) {
		c.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, new HashSet<KeyStroke>(Collections
				.singletonList(KeyStroke.getKeyStroke("pressed TAB"))));
		c.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, new HashSet<KeyStroke>(Collections
				.singletonList(KeyStroke.getKeyStroke("shift pressed TAB"))));
	}

	public static JPanel createBorderLayoutPanel() {
		return createLayoutPanel(false);
	}

	/**
	 * A true `largeRowScroll` selects `ExtendedBorderLayout` instead of plain `BorderLayout`.
	 * Either way the gaps are zero and the panel is transparent, so the parent's background shows
	 * through.
	 */
	public static JPanel createLayoutPanel(boolean largeRowScroll) {
		BorderLayout layout = largeRowScroll ? new ExtendedBorderLayout(0, 0) : new BorderLayout(0, 0);
		JPanel panel = new JPanel(layout);
		DebugSwingInspector.recordConstructed(panel);
		panel.setOpaque(false);
		panel.setName("FormUtils createBorderLayoutPanel");
		return panel;
	}

	static TooltipHandler tooltipHandler;

	/**
	 * With nothing in center, the component sits at its preferred width on the right and the rest
	 * of the width stays empty.
	 */
	public static JPanel createEastPanel(final Component east) {
		final JPanel eastPanel = createBorderLayoutPanel();
		eastPanel.add(east, BorderLayout.EAST);
		return eastPanel;
	}

	public static JPanel addPadding(final Component inner, final int padding) {
		return addPadding(inner, padding, padding, padding, padding);
	}

	/**
	 * Takes the sides in top, right, bottom, left order.
	 */
	public static JPanel addPadding(final Component inner, int top, int right, int bottom, int left) {
		return addPaddingPanel(inner, top, right, bottom, left, false);
	}

	public static JPanel addPaddingPanel(final Component inner, int top, int right, int bottom, int left,
			boolean syncVisibility) {
		final JPanel panel = new JPanel(new BorderLayout(0, 0));
		DebugSwingInspector.recordConstructed(panel);
		panel.setOpaque(false);
		// `EmptyBorder` takes top, left, bottom, right, so the arguments are reordered here.
		panel.setBorder(new EmptyBorder(top, left, bottom, right));
		panel.add(inner, BorderLayout.CENTER);
		// Gives the panel a name such as "FormUtils addPaddingPanel for ok (2,4,2,4)", falling
		// back to "UNNAMED" when the inner component has no name.
		panel.setName("FormUtils addPaddingPanel for " + (inner.getName() != null ? inner.getName() : "UNNAMED") + " "
				+ "(" + top + "," + right + "," + bottom + "," + left + ")");
		// With `syncVisibility`, the panel starts with the inner component's visibility and then
		// follows its shown and hidden events, so hiding the content also collapses its padding.
		if (syncVisibility) {
			panel.setVisible(inner != null && inner.isVisible());
			if (inner != null) {
				inner.addComponentListener(new PanelVisibilityListener(panel));
			}
		}
		return panel;
	}

	public static void setHtmlText(final JTextPane textPane, final String text) {
		setHtmlText(textPane, text, null);
	}

	public static void setHtmlText(final JTextPane textPane, final String htmlText, final Font textFont) {

		textPane.setEditable(false);
		// Installing the editor kit replaces the document, so the cast to `HTMLDocument` and the
		// stylesheet rules below must come after it. With a 12pt Dialog font, the rule is "body {
		// margin:0; padding:0; font-family: Dialog; font-size: 12pt;}".
		textPane.setEditorKit(new SvgHtmlEditorKit());

		final HTMLDocument htmlDocument = (HTMLDocument) textPane.getDocument();
		String bodyRule = "body { margin:0; padding:0; "
				+ (textFont != null ? "font-family: " + textFont.getFamily() + "; font-size: "
						+ textFont.getSize() + "pt;" : "") + "}";
		htmlDocument.getStyleSheet().addRule(
				bodyRule);
		// `extraCss` is added after the body rule.
		if (extraCss != null) {
			htmlDocument.getStyleSheet().addRule(extraCss);
		}

		textPane.setOpaque(false);

		// Text that already contains "<body" is used as-is; any other text is wrapped in html and
		// body tags.
		if (htmlText != null && htmlText.contains("<body")) {
			textPane.setText(htmlText);
		} else {
			textPane.setText("<html><body>" + htmlText + "</body></html>");
		}

		// The unwrapped source is kept in the "htmlSource" client property.
		textPane.putClientProperty("htmlSource", htmlText);

		// the link handler is installed only once per pane
		for (MouseListener ml : textPane.getMouseListeners()) {
			if (ml instanceof HyperlinkHandler) {
				return;
			}
		}

		// The handler is registered as both hyperlink and mouse listener, and its constructor also
		// adds a `HyperlinkExitListener`. Everything from here down runs only the first time a
		// pane is set up, so later calls only refresh the text and styles.
		final HyperlinkHandler hyperlinkHandler = new HyperlinkHandler(textPane);
		textPane.addHyperlinkListener(hyperlinkHandler);
		textPane.addMouseListener(hyperlinkHandler);

		textPane.setFocusable(false);

		if (wheelListener != null) {
			textPane.addMouseWheelListener(wheelListener);
		}
		if (linkListener != null) {
			textPane.addHyperlinkListener(linkListener);
		}

		textPane.setMargin(new Insets(0, 0, 0, 0));

		LinkOverlay.install(textPane);
	}

	/**
	 * Splits on "&" and then on the first "=" of each part, URL-decoding both sides. A part with
	 * no "=" maps to an empty value, and a duplicate key keeps its last value. For example,
	 * "a=1&b&c=x%3Dy" gives a→1, b→"" and c→"x=y".
	 */
	public static Map<String, String> parseQuery(final String query) {
		final Map<String, String> map = new HashMap<String, String>();
		for (String x : query.split("&")) {
			final String[] parts = x.split("=", 2);
			String key = decodeUrl(parts[0]);
			final String value = decodeUrl(parts.length == 2 ? parts[1] : "");
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Same splitting as `parseQuery` without decoding, so "c=x%3Dy" keeps the value "x%3Dy".
	 */
	public static Map<String, String> parseQueryRaw(final String query) {
		final Map<String, String> map = new HashMap<String, String>();
		for (String x : query.split("&")) {
			final String[] parts = x.split("=", 2);
			String key = parts[0];
			final String value = parts.length == 2 ? parts[1] : "";
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Null is passed through unchanged. The library decoder turns "+" into a space and throws
	 * `IllegalArgumentException` on a malformed "%" escape.
	 */
	public static String decodeUrl(final String content) {
		if (content == null) {
			return content;
		}
		return URLDecoder.decode(content, StandardCharsets.UTF_8);
	}

	/**
	 * Looks up the element by its id attribute and does nothing if none is found. It then scans
	 * the attribute keys for a `StyleConstants` key named "model" that holds a `ButtonModel`, and
	 * flips that model's selection only while it is enabled.
	 */
	public static void toggleElementModel(final String elementId, final HTMLDocument doc) {
		final Element elementById = doc.getElement(elementId);
		if (elementById == null) {
			return;
		}
		final AttributeSet attributes = elementById.getAttributes();
		final Enumeration<?> elements = attributes.getAttributeNames();
		while (elements.hasMoreElements()) {
			Object key = elements.nextElement();
			if (key instanceof StyleConstants) {
				if (!key.toString().equals("model")) {
					continue;
				}
				final Object attribute = elementById.getAttributes().getAttribute(key);
				if (!(attribute instanceof ButtonModel)) {
					continue;
				}
				ButtonModel model = (ButtonModel) attribute;
				if (!model.isEnabled()) {
					continue;
				}
				model.setSelected(!model.isSelected());
			}
		}
	}

	/**
	 * Reads the arguments as alternating key/value pairs and converts both sides to strings,
	 * keeping insertion order. Any pair with a null key or value is skipped. For example,
	 * mapOf("a",1,null,2,"b",null) gives {a=1}.
	 */
	public static Map mapOf(Object... parts) {
		Map map = new LinkedHashMap();
		for (int i = 0; i < parts.length; i += 2) {
			if (parts[i] == null) {
				continue;
			}
			if (parts[i + 1] == null) {
				continue;
			}
			map.put(parts[i].toString(), parts[i + 1].toString());
		}
		return map;
	}

	/**
	 * Each entry replaces every literal occurrence, in the map's iteration order, and later
	 * entries see the output of earlier ones. For example, "{x}" with {x}→"{y}" then {y}→"z" ends
	 * as "z".
	 */
	public static String applyReplacements(String content, Map<String, String> replacements) {
		if (content == null) {
			return content;
		}
		if (replacements != null) {
			for (Map.Entry<String, String> e : replacements.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				content = content.replace(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return content;
	}

	/**
	 * The fallback keeps the requested style and size and changes only the family.
	 */
	public static Font withFallbackFont(final Font requestedFont, final String text) {
		if (!canDisplayAll(requestedFont, text)) {

			return new Font("SansSerif", requestedFont.getStyle(), requestedFont.getSize());
		}
		return requestedFont;
	}

	private static final LruCache fontCache = new LruCache(20, 5000);

	/**
	 * Tests each UTF-16 char separately and stops at the first one the font can't draw. Empty text
	 * returns true.
	 */
	public static boolean canDisplayAll(final Font requestedFont, final String text) {
		for (char ch : text.toCharArray()) {
			if (!requestedFont.canDisplay(ch)) {
				return false;
			}
		}
		return true;
	}

	static PropertyChangeListener fontFallbackListener = new FontFallbackListener();

	/**
	 * The size is taken at call time, so later content changes won't resize the component under
	 * layouts that respect minimum and maximum sizes.
	 */
	public static void fixSize(final JComponent jComponent) {
		final Dimension preferredSize = jComponent.getPreferredSize();
		jComponent.setMinimumSize(preferredSize);
		jComponent.setMaximumSize(preferredSize);
	}

	private static final Map<JComponent, Runnable> registry = new HashMap<JComponent, Runnable>();
	private static final Color[] palette = new Color[] { Color.RED, Color.GREEN, Color.BLUE, };

}
