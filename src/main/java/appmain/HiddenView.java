/*
 * A view that takes no space and paints nothing; AppViewFactory uses it for divs whose "if"
 * condition fails.
 */
package appmain;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

class HiddenView extends View {
    HiddenView(AppViewFactory appViewFactory, Element elem) {
        super(elem);
    }

    @Override
    public float getPreferredSpan(int axis) {
        return 0;
    }

    @Override
    public void paint(Graphics g, Shape allocation) {
        // Do nothing
    }

    @Override
    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        // No position maps to a shape, and viewToModel below always answers offset 0.
        return null;
    }

    @Override
    public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
        return 0;
    }
}
