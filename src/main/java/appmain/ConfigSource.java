/*
 * Reads configuration strings by context and name and turns them into AWT values: insets, colors
 * and sizes. Implementations supply getRequired and getOrDefault, and every other instance getter
 * here is built on getOrDefault. The static parsers accept null and return null or the given
 * default. Size lookups go through getSizeFor, which picks a subkey from the size policy; minimum
 * or maximum entries may point back to the preferred size.
 */
package appmain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.List;

public interface ConfigSource {

	// required value of the property context.name
	String getRequired(String context, String name);

	default String getOrNull(String context, String name) {
		return getOrDefault(context, name, null);
	}

	// key is dot-separated; the part after the last dot is the name
	default String getDotted(String key) {
		// The key must contain a dot; for example "main.window.size" is looked up as context
		// "main.window" and name "size".
		int split = key.lastIndexOf(".");
		return getOrDefault(key.substring(0, split), key.substring(split + 1), null);
	}

	/** Get a dotted property as an integer */
	default Integer getInteger(String key, Integer defaultValue) {
		String value = getDotted(key);
		// An absent property gives defaultValue; a present but non-numeric one makes parseInt
		// throw NumberFormatException.
		return null == value ? defaultValue : Integer.valueOf(Integer.parseInt(value));
	}

	String getOrDefault(String context, String name, String defaultValue);

	static Insets parseInsets(String value) {
		if (null == value) {
			return null;
		}

		List<String> parts = TextUtils.split(value, true, ',');
		// Commas split the value unless any semicolon appears, in which case the value is split on
		// semicolons instead, so one value uses one separator or the other.
		if (value.contains(";")) { // separated by semicolons
			parts = TextUtils.split(value, true, ';');
		}

		// trim off px at end
		for (int i = 0; i < parts.size(); i++) {
			String part = parts.get(i);
			// A trailing px in any case, e.g. "10PX", is dropped before the number is parsed.
			if (part.toLowerCase().endsWith("px")) {
				part = part.substring(0, part.length() - 2);
			}
			parts.set(i, part);
		}

		int top = 0, left = 0, bottom = 0, right = 0;
		// Part counts follow the CSS shorthand order: one value sets all sides, two set top/bottom
		// then left/right, three set top, left/right, bottom, and four go clockwise from top. For
		// example "4,8" gives top=bottom=4 and left=right=8.
		if (parts.size() == 1) {
			top = left = bottom = right = Integer.parseInt(parts.get(0));
		} else if (parts.size() == 2) {
			top = bottom = Integer.parseInt(parts.get(0));
			left = right = Integer.parseInt(parts.get(1));
		} else if (parts.size() == 3) {
			top = Integer.parseInt(parts.get(0));
			left = right = Integer.parseInt(parts.get(1));
			bottom = Integer.parseInt(parts.get(2));
		} else if (parts.size() == 4) {
			top = Integer.parseInt(parts.get(0));
			right = Integer.parseInt(parts.get(1));
			bottom = Integer.parseInt(parts.get(2));
			left = Integer.parseInt(parts.get(3));
		} else {
			throw new IllegalArgumentException("unsupported arguments: " + parts);
		}
		// Insets takes (top, left, bottom, right), which differs from the four-value input order
		// top, right, bottom, left.
		return new Insets(top, left, bottom, right);
	}

	static Color parseColor(String value) {
		return parseColorOrDefault(value, null);
	}

	static Color parseColorOrDefault(String value, Color dflt) {
		if (null == value) {
			return dflt;
		}
		String pre = "rgba";
		// preceeding true means alpha comes last; only an argb( wrapper sets it false so alpha
		// comes first. Values without a recognised wrapper keep the default, alpha last.
		boolean preceeding = true;
		int r, g, b, a;
		if (value.startsWith("rgb(") && value.endsWith(")")) {
			pre = "rgb(";
			preceeding = true;
			value = value.substring(pre.length(), value.length() - 1);
		} else if (value.startsWith("rgba(") && value.endsWith(")")) {
			pre = "rgba(";
			preceeding = true;
			value = value.substring(pre.length(), value.length() - 1);
		} else if (value.startsWith("argb(") && value.endsWith(")")) {
			pre = "argb(";
			preceeding = false;
			value = value.substring(pre.length(), value.length() - 1);
		}
		List<String> parts = TextUtils.split(value, true, ',');
		if (parts.size() > 0 && parts.get(0).startsWith("#")) {
			// A hex color must be the only term; "#F63, 1" is rejected.
			if (parts.size() != 1) {
				throw new IllegalStateException("unsupported hex color identifier: \"" + value + "\"");
			}
			String termWithoutPound = parts.get(0).substring(1);
			// it could be 3 (like #F63) or 4 (like #AF63)
			if (termWithoutPound.length() == 3) {
				// change F63 to FF6633
				termWithoutPound = termWithoutPound.substring(0, 1) + termWithoutPound.substring(0, 1)
						+ termWithoutPound.substring(1, 2) + termWithoutPound.substring(1, 2)
						+ termWithoutPound.substring(2, 3) + termWithoutPound.substring(2, 3);
			} else if (termWithoutPound.length() == 4) {
				// change AF63 -> AAFF6633
				termWithoutPound = termWithoutPound.substring(0, 1) + termWithoutPound.substring(0, 1)
						+ termWithoutPound.substring(1, 2) + termWithoutPound.substring(1, 2)
						+ termWithoutPound.substring(2, 3) + termWithoutPound.substring(2, 3)
						+ termWithoutPound.substring(3, 4) + termWithoutPound.substring(3, 4);

			}
			// After expansion, 8 digits carry alpha and 6 do not; for example "#F63" becomes
			// FF6633 and parses to r=255, g=102, b=51, a=255.
			if (termWithoutPound.length() == 8) {
				// In the 8-digit form alpha is the last pair, RRGGBBAA, except under argb( where
				// it is the first, AARRGGBB.
				if (preceeding) {
					r = Integer.parseInt(termWithoutPound.substring(0, 2), 16);
					g = Integer.parseInt(termWithoutPound.substring(2, 4), 16);
					b = Integer.parseInt(termWithoutPound.substring(4, 6), 16);
					a = Integer.parseInt(termWithoutPound.substring(6, 8), 16);

				} else {
					a = Integer.parseInt(termWithoutPound.substring(0, 2), 16);
					r = Integer.parseInt(termWithoutPound.substring(2, 4), 16);
					g = Integer.parseInt(termWithoutPound.substring(4, 6), 16);
					b = Integer.parseInt(termWithoutPound.substring(6, 8), 16);
				}
			} else if (termWithoutPound.length() == 6) {
				a = 255;
				r = Integer.parseInt(termWithoutPound.substring(0, 2), 16);
				g = Integer.parseInt(termWithoutPound.substring(2, 4), 16);
				b = Integer.parseInt(termWithoutPound.substring(4, 6), 16);
			} else {
				throw new IllegalStateException("unsupported hex color identifier: \"" + termWithoutPound + "\"");
			}

		} else if (parts.size() == 3) {
			// Three decimal terms are r, g, b with opaque alpha.
			r = Integer.parseInt(parts.get(0));
			g = Integer.parseInt(parts.get(1));
			b = Integer.parseInt(parts.get(2));
			a = 255;
		} else if (parts.size() == 4) {
			if (preceeding) {
				r = Integer.parseInt(parts.get(0));
				g = Integer.parseInt(parts.get(1));
				b = Integer.parseInt(parts.get(2));
				// A decimal alpha is a fraction of 255, truncated: 0.5 gives (int) 127.5 = 127.
				if (parts.get(3).contains(".")) {
					a = (int) (255 * Double.parseDouble(parts.get(3)));
				} else {
					a = Integer.parseInt(parts.get(3));
				}

			} else {
				a = Integer.parseInt(parts.get(0));
				r = Integer.parseInt(parts.get(1));
				g = Integer.parseInt(parts.get(2));
				b = Integer.parseInt(parts.get(3));
			}
		} else {
			// Any other term count, including a single term without '#', falls back to
			// Color.decode, e.g. "0xFF0000"; a decode failure is rethrown as
			// IllegalArgumentException.
			try {
				return Color.decode(value);
			} catch (Exception e) {
				throw new IllegalArgumentException("color identifier should be 3 or 4 terms: \"" + value + "\"");
			}
		}
		// Color's constructor rejects components outside 0 to 255 with IllegalArgumentException.
		return new Color(r, g, b, a);
	}

	default Dimension getSize(String displayName) {
		// Reads name "size" in the given context; with PropertiesConfig that is key
		// displayName.size.
		return parseSize(getOrNull(displayName, "size"));
	}

	static Dimension parseSize(String size) {
		if (null == size || size.isEmpty()) {
			return null;
		}
		if (size.equalsIgnoreCase("FULLSCREEN")) {
			return Toolkit.getDefaultToolkit().getScreenSize();
		}
		// Splits on x or X with optional spaces around it, so "800 x 600" gives width 800 and
		// height 600; the value needs both terms.
		String[] terms = size.split("\\s*[x|X]\\s*");
		String sw = terms[0];
		String sh = terms[1];
		int width = 0;
		int height = 0;
		// On either axis UNLIMITED maps to Integer.MAX_VALUE and SWING to -2.
		if (sw.equalsIgnoreCase("UNLIMITED")) {
			width = Integer.MAX_VALUE;
		} else if (sw.equalsIgnoreCase("SWING")) {
			width = -2;
		} else {
			width = Integer.parseInt(sw);
		}
		if (sh.equalsIgnoreCase("UNLIMITED")) {
			height = Integer.MAX_VALUE;
		} else if (sh.equalsIgnoreCase("SWING")) {
			height = -2;
		} else {
			height = Integer.parseInt(sh);
		}
		return new Dimension(width, height);
	}

	default Dimension getRequiredSize(String displayName) {
		Dimension size = getSize(displayName);
		if (null == size) {
			throw new IllegalStateException("Missing required size display property, \"" + displayName + "\".");
		}
		return size;
	}

	/**
	 * minimum is the fallback only when the minimum entry names a preferred alias and no preferred
	 * size is set; otherwise dflt is.
	 */
	default Dimension getMinimumSize(String displayName, Dimension minimum, Dimension dflt) {
		return getSizeFor(displayName, SizePolicy.MINIMUM, minimum, dflt, false);
	}

	default Dimension getPreferredSize(String displayName, Dimension dflt) {
		return getSizeFor(displayName, SizePolicy.PREFERRED, null, dflt, false);
	}

	default Dimension getSizeFor(String displayName, SizePolicy sizePolicy, Dimension minimum, Dimension dflt,
			boolean required) {
		String context = "";
		// MAXIMUM and MINIMUM use their own subcontexts; PREFERRED and the default branch use
		// preferred.
		switch (sizePolicy) {
		case MAXIMUM:
			context = "maximum";
			break;
		case MINIMUM:
			context = "minimum";
			break;
		case PREFERRED:
		default:
			context = "preferred";
			break;

		}
		if (sizePolicy == SizePolicy.PREFERRED) {
			Dimension preferred = null;
			// getSize appends the name size, so with PropertiesConfig the preferred key is
			// displayName.preferred.size.
			String prop = displayName + "." + context;
			if (required) {
				preferred = getRequiredSize(prop);
			} else {
				preferred = getSize(prop);
			}
			if (null != preferred) {
				return preferred;
			}
		} else {
			Dimension minimumSize = null;
			String prop = displayName + "." + context;

			// The raw text is read first so it can name a preferred alias; an absent key gives an
			// empty string, which fails only when required.
			String value = getOrDefault(displayName, context + ".size", "");
			if (required && value.isEmpty()) {
				throw new IllegalStateException("Missing required size display property, \"" + prop + "\".");
			}
			if (value.equalsIgnoreCase("preferred")) {
				// The preferred lookup receives minimum as its default.
				Dimension preferred = getSizeFor(displayName, SizePolicy.PREFERRED, null, minimum, required);
				return preferred;
			}
			if (value.equalsIgnoreCase("preferred-width")) {
				Dimension preferred = getSizeFor(displayName, SizePolicy.PREFERRED, null, minimum, required);
				// preferred-width keeps the preferred width and sets height to Integer.MAX_VALUE;
				// preferred-height below does the reverse.
				return new Dimension(preferred.width, Integer.MAX_VALUE);
			}
			if (value.equalsIgnoreCase("preferred-height")) {
				Dimension preferred = getSizeFor(displayName, SizePolicy.PREFERRED, null, minimum, required);
				return new Dimension(Integer.MAX_VALUE, preferred.height);
			}
			if (required) {
				// Otherwise the same key is parsed as a size; for example
				// displayName.minimum.size=100x50 returns 100 by 50.
				minimumSize = getRequiredSize(prop);
			} else {
				minimumSize = getSize(prop);
			}

			if (null != minimumSize) {
				return minimumSize;
			}
		}
		// Reached when nothing is configured and required is false.
		return dflt;
	}

}
