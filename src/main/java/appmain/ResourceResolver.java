package appmain;

/**
 * Looks up the configuration that stands behind a key.
 */
public interface ResourceResolver {
    Config resolve(String key);
}
