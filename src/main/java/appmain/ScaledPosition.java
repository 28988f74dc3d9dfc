/*
 * Mutable pair of a scale factor and a position rectangle, with public fields that callers set
 * directly; toString prints both.
 */
package appmain;

import java.awt.Rectangle;

public class ScaledPosition {

    public float scale;
    public Rectangle position;

    public ScaledPosition() {
    }

    @Override
    public String toString() {
        return "Scaled{" +
                "scale=" + scale +
                ", position=" + position +
                '}';
    }

}
