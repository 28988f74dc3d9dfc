/*
 * Builds a dynamic proxy that forwards every Map call to a wrapped map and, after a put returns,
 * calls each registered listener with its key and value.
 */
package appmain;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map that tells its listeners of each put, after passing it to the map it wraps.
 */
interface ObservableMap extends Map {
    void addListener(PutListener listener);

    static ObservableMap createProxy(Map map) {
        // Each proxy gets its own listener list; copy-on-write lets listeners be added while a put
        // is notifying.
        final List<PutListener> listeners = new CopyOnWriteArrayList<>();
        return (ObservableMap) Proxy.newProxyInstance(ObservableMap.class.getClassLoader(),
                new Class[] { ObservableMap.class }, (proxy, method, args) -> {
                    if (method.getName().equals("addListener")) {
                        listeners.add((PutListener) args[0]);
                        return null;
                    }
                    // A throw from the wrapped map ends the call before any listener runs.
                    final Object result = method.invoke(map, args);
                    if (method.getName().equals("put")) {
                        for (PutListener listener : listeners) {
                            listener.onPut(args[0], args[1]);
                        }
                    }
                    return result;
                });
    }
}
