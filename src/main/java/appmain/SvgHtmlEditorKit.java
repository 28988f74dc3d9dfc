/*
 * An HTML editor kit that builds views with AppViewFactory and parses through an SvgAwareParser
 * bound to this kit.
 */
package appmain;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

public class SvgHtmlEditorKit extends HTMLEditorKit {
    /**
     * The kit is the source object whose unreachability deregisters the parser's SVG store; one
     * parser serves every parse through this kit.
     */
    private final Parser svgParser = new SvgAwareParser(this);

    @Override
    public ViewFactory getViewFactory() {
        return new AppViewFactory();
    }

    @Override
    protected Parser getParser() {
        return svgParser;
    }
}
