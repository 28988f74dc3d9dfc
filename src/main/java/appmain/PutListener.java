package appmain;

/**
 * Told of every put into an {@link ObservableMap}.
 */
interface PutListener {
    /**
     * Takes the key and value untyped, just as they were put.
     */
    void onPut(Object key, Object value);
}
