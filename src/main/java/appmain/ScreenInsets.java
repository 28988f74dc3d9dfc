package appmain;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Toolkit;

/**
 * Screen insets, answered by the mapper when one is set, otherwise by the toolkit.
 */
public class ScreenInsets {
    // Optional lookup for screen insets; when unset the toolkit is queried directly.
    private static KeyMapper cache = null;
    public static Insets getInsets(GraphicsConfiguration gc) {
        if (null == cache) {
            return Toolkit.getDefaultToolkit().getScreenInsets(gc);
        } else {
            return (Insets) cache.apply(gc);
        }
    }
}
