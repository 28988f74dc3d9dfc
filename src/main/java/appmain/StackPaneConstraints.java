/*
 * Holds how one StackPane child is sized, aligned and offset. parseOr builds it from a
 * configuration value of the form "resizeTo;alignment;margin", where any part may be left out.
 */
package appmain;

import java.awt.Insets;

/**
 * Layout constraints for children of a StackPane; the member fields are public.
 */
public class StackPaneConstraints {
    @SuppressWarnings("WeakerAccess")
    public Alignment alignment;
    @SuppressWarnings("WeakerAccess")
    public Insets margin;
    @SuppressWarnings("WeakerAccess")
    public ResizeTo resizeTo;

    /**
     * Defaults match what StackPane's getters return for a child with no constraints.
     */
    public StackPaneConstraints() {
        super();
        alignment = Alignment.CENTER_CENTER;
        margin = new Insets(0, 0, 0, 0);
        resizeTo = ResizeTo.FILL;
    }

    public StackPaneConstraints(Alignment alignment, Insets margin, ResizeTo resizeTo) {
        super();
        this.alignment = alignment;
        this.margin = margin;
        this.resizeTo = resizeTo;
    }

    public static StackPaneConstraints parse(ConfigSource configSource, String name) {
        return parseOr(configSource, name, null);
    }

    /**
     * Returns def when the key is absent. "" gives FILL, CENTER_CENTER and margin "0", and
     * "PREFERRED" sets only resizeTo. "MINIMUM;TOP_LEFT" also sets the alignment. "FILL;;4" keeps
     * CENTER_CENTER and passes "4" to ConfigSource.parseInsets. With two semicolons empty parts
     * keep their defaults, but with one semicolon the rest is taken as the alignment even if
     * empty.
     */
    public static StackPaneConstraints parseOr(ConfigSource configSource, String name, StackPaneConstraints def) {
        String dataString = configSource.getOrNull(name, "StackPaneConstraints");
        if (null == dataString) {
            return def;
        }
        String resizeToString = ResizeTo.FILL.name();
        String alignmentString = Alignment.CENTER_CENTER.name();
        String marginString = "0";
        if (!dataString.isEmpty()) {
            if (dataString.contains(";")) {
                int pos = dataString.indexOf(";");
                String val = dataString.substring(0, pos);
                if (! val.isEmpty()) {
                    resizeToString = val;
                }
                String rest = dataString.substring(pos+1);
                if (rest.contains(";")) {
                    pos = rest.indexOf(";");
                    val = rest.substring(0, pos);
                    if (! val.isEmpty()) {
                        alignmentString = val;
                    }
                    val = rest.substring(pos + 1);
                    if (! val.isEmpty()) {
                        marginString = val;
                    }
                } else {
                    alignmentString = rest;
                }
            } else {
                resizeToString = dataString;
            }
        }
        // Names must match the enum constants exactly, case included. Any other text makes valueOf
        // throw IllegalArgumentException.
        Alignment alignment = Alignment.valueOf(alignmentString);
        Insets margin = ConfigSource.parseInsets(marginString);
        ResizeTo resizeTo = ResizeTo.valueOf(resizeToString);
        return new StackPaneConstraints(alignment, margin, resizeTo);
    }
}
