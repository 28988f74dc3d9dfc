package appmain;

/**
 * Represents a policy about a region's size.
 *
 */
public enum SizePolicy {

    /**
     * Used when value is the preferred size for a region.
     */
    PREFERRED,

    /**
     * Used when value is the minimum size for a region.
     */
    MINIMUM,

    /**
     * Used when value is the maximum size for a region.
     */
    MAXIMUM

}
