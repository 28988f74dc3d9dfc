/*
 * Looks up a ScalableImage by a string key, as SvgImageStore does for its stored SVG entries.
 */
package appmain;

public interface ResourceResolver {
    ScalableImage resolve(String key);
}
