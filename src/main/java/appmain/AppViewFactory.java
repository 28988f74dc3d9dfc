/*
 * Chooses the Swing view for each HTML element. Implied paragraphs with a "max-width" attribute
 * get a width-capped paragraph view, and divs with an "if" attribute are hidden unless the link
 * filter accepts that attribute's text. Images get OverlayImageView, and input, textarea and
 * select elements get FormControlView. A form element clears the shared form component cache and
 * then falls through to the default factory, as does every other element.
 */
package appmain;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class AppViewFactory extends HTMLEditorKit.HTMLFactory {
    @Override
    public View create(final Element elem) {
        if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) instanceof HTML.Tag t) {
            if (t == HTML.Tag.IMPLIED && elem.getAttributes().getAttribute("max-width") != null) {
                // The attribute is parsed from its string form; for example, "120" gives a cap of
                // 120.0.
                final Float f = Float.parseFloat(String.valueOf(elem.getAttributes().getAttribute("max-width")));
                return new MaxWidthParagraphView(elem, f);
            } else if (t == HTML.Tag.DIV) {
                Object value = elem.getAttributes().getAttribute("if");
                if (value != null) {
                    var div = (BlockView) super.create(elem);

                    // The div's own view is returned only when the filter's test accepts the "if"
                    // text; otherwise the element gets a view that takes no space.
                    if (!FormUtils.getLinkFilter().test(value.toString())) {
                        return new HiddenView(this, elem);
                    }

                    return div;
                }

            } else if (t == HTML.Tag.IMG) {
                return new OverlayImageView(elem);
            } else if (t == HTML.Tag.FORM) {
                // There is no return here, so the form still gets the standard view from the call
                // below.
                FormUtils.getCache().clear();

            } else if (t == HTML.Tag.INPUT || t == HTML.Tag.TEXTAREA || t == HTML.Tag.SELECT) {
                return new FormControlView(this, elem, elem);
            }
        }


        return super.create(elem);
    }

}
