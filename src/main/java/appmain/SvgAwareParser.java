/*
 * Replaces inline svg elements before standard HTML parsing. The whole input is read into a
 * string, and each svg element becomes an img tag. The img's style is taken from the svg's style
 * attribute, and its src is a key returned by an SvgImageStore. The store is created at the first
 * svg found and reused by every later parse with this parser.
 */
package appmain;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

public class SvgAwareParser extends ParserDelegator {
    private final Object source;
    private SvgImageStore svgStore;

    SvgAwareParser(Object source) {
        this.source = Objects.requireNonNull(source);
    } // constructor

    @Override
    public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws IOException {
        var writer = new StringWriter();
        r.transferTo(writer);
        var html = replaceSvgs(writer.toString());

        super.parse(new StringReader(html), cb, ignoreCharSet);
    } // parse

    private String replaceSvgs(String html) {
        while (true) {
            // Each pass replaces the first remaining "<svg"; the inserted img tag contains no
            // "<svg", so the loop ends once all are gone.
            int start = html.indexOf("<svg");
            if (start == -1) return html;

            // A self-closing element ends at its "/>", any other at the first closing tag after
            // it, so nested svg elements still give a wrong range.
            int tagEnd = html.indexOf('>', start) + 1;
            // For "<svg/>" at index 0: '>' is at 5, tagEnd is 6, "/>" starts at 4, so end is 6 and
            // the whole tag is taken.
            int end = html.startsWith("/>", tagEnd - 2) ? tagEnd : html.indexOf("</svg>", start) + "</svg>".length();

            var svg = html.substring(start, end);
            var style = "";
            // Only the first style attribute is moved to the img, and it is removed from the
            // stored markup.
            var matcher = Pattern.compile("style\\s*=\\s*\"([^\"]*)\"").matcher(svg);
            if (matcher.find()) {
                style = matcher.group(1);
                svg = matcher.replaceFirst("");
            }

            if (svgStore == null) svgStore = new SvgImageStore(source);
            var key = svgStore.storeSvg(svg);

            // The key has the form "InlineSVG-n:entryk" as built by SvgImageStore.
            html = html.substring(0, start) + "<img style=\"" + style + "\" src=\"" + key + "\">" + html.substring(end);
        }
    } // replaceSvgs
}
