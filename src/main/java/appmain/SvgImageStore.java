package appmain;

import java.lang.ref.Cleaner;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands SVG markup out under "id:key" strings and turns each one into a ScalableImage the first time it
 * is asked for.
 */
class SvgImageStore implements ResourceResolver {
    private static int counter = 0;
    private final Map<String, Object> entries = new HashMap<>();
    private final String id;

    private static final Cleaner cleaner = Cleaner.create();

    public SvgImageStore(Object source) {
        // The counter is static and not synchronized, so every store gets its own prefix only
        // while stores are created from one thread.
        id = "InlineSVG-" + counter++;
        OverlayImageView.setCacher(id, this);

        // Deregisters this store once source becomes unreachable; the lambda captures only id,
        // because a reference to this would keep the store reachable.
        cleaner.register(source, () -> OverlayImageView.setCacher(id, null));
    }

    public String storeSvg(String svg) {
        // Keys are derived from the size of the map, so they stay unique only because entries are
        // never removed.
        String key = "entry" + entries.size();

        entries.put(key, svg);
        return id + ":" + key;
    }

    @Override
    public ScalableImage resolve(String key) {
        var entry = entries.get(key);
        // After the first call the raw SVG string is replaced by its ScalableImage, so conversion happens
        // at most once per key.
        if (entry instanceof ScalableImage alreadyResolved) return alreadyResolved;

        ScalableImage resolved = CallbackRegistry.getSvgImage((String) entry);
        entries.put(key, resolved);
        return resolved;
    }
}
