/*
 * Maps file names and prefixes before AppDataDir turns them into paths.
 */
package appmain;

public interface KeyMapper {
    Object apply(Object key);
}
