/*
 * Rendering hint key that accepts only Boolean values, identified by the given integer.
 */
package appmain;

import java.awt.RenderingHints;

class FirstBooleanHintKey extends RenderingHints.Key {
	FirstBooleanHintKey(int i) { super(i); }
	@Override
	public boolean isCompatibleValue(Object v) { return v instanceof Boolean; }
}
