package appmain;

/**
 * A rule used by {@link WindowRegistry} to find default focus candidates in each visible window.
 */
public class FocusTarget {

    /**
     * The focus rule used to find a candidate component in a given window.
     */
    public FocusRule rule;
    /**
     * Whether this target is also used while no window is active.
     */
    public boolean allowFallback;
}
