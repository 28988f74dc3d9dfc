/*
 * Holds one static Transformer and exposes it read-only through getCallback.
 */
package appmain;

public final class CallbackHolder {
    private static Transformer callback;

    public static Transformer getCallback() {
        return callback;
    }
}
