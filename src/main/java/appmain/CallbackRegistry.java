/*
 * Static registry of Transformer callbacks through which callers obtain an editor, the open
 * windows and SVG images. Each getter fetches its callback, runs it through invokeCallback and
 * casts the result. setEditorCallback must run before getEditor, which throws a FormattedException
 * when no callback is set, and so does getSvgImage; getWindows falls back to an empty array
 * instead.
 */
package appmain;

import java.awt.Window;
import java.util.Objects;

public class CallbackRegistry {
    public static Object invokeCallback(final Transformer callback, final Object input) {
        try {
            // Any exception from the callback is logged and becomes a null result, including the
            // NullPointerException raised for a null callback.
            return Objects.requireNonNull(callback).transform(input);
        } catch (final Exception ex) {
            Log.error(ex, "A GenericCallback had an exception and the caller chose to ignore it.");
            return null;
        }

    }

    private static Transformer editorCallback;
    private static Transformer windowCallback;

    public static Transformer getEditorCallback() {
        return editorCallback;
    }

    public static void setEditorCallback(final Transformer callback) {
        editorCallback = callback;
    }

    public static ConfigSource getEditor() {
        final Transformer editorCallback = getEditorCallback();
        if (editorCallback == null) {
            throwNotInstalled("Editor");
        }

        // A callback that returns null, or throws, is reported exactly like a callback that was
        // never installed.
        final ConfigSource editor = (ConfigSource) invokeCallback(editorCallback, null);
        if (editor == null) {
            throwNotInstalled("Editor");
        }
        return editor;
    }

    private static void throwNotInstalled(final String item) {
        throw new FormattedException("%s has not yet installed its callback.  This is a coding error.  Make sure the %s call to set its callback is made before this attempt to use the callback.", item, item);
    }

    public static Transformer getWindowCallback() {
        return windowCallback;
    }

    public static Window[] getWindows() {
        final Transformer windowCallback = getWindowCallback();
        if (windowCallback == null) {
            // A missing window callback is not an error here; callers get an empty array.
            return new Window[0];
        } else {
            return (Window[]) invokeCallback(windowCallback, null);
        }
    }

    public static ScalableImage getSvgImage(final String key) {
        final Transformer svgImageCallback = CallbackHolder.getCallback();
        if (svgImageCallback == null) {
            throwNotInstalled("SVGImage");
        }
        return (ScalableImage) invokeCallback(svgImageCallback, key);
    }
}
