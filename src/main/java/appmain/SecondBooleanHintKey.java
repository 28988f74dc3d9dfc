/*
 * Rendering hint key that accepts only Boolean values, identified by the given integer.
 */
package appmain;

import java.awt.RenderingHints;

class SecondBooleanHintKey extends RenderingHints.Key {
	SecondBooleanHintKey(int i) { super(i); }
	@Override
	public boolean isCompatibleValue(Object v) { return v instanceof Boolean; }
}
