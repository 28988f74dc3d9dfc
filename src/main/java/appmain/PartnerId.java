/*
 * Holds one process-wide partner id that can be set again to the same value but not changed once
 * non-null.
 */
package appmain;

public class PartnerId {
    private static String partnerId;

    public static String getPartnerId() {
        return partnerId;
    }

    public static void setPartnerId(final String partnerId) {
        if (PartnerId.getPartnerId() != null && !PartnerId.getPartnerId().equals(partnerId)) {
            throw new IllegalStateException("Can't use partner id.");
        }
        PartnerId.partnerId = partnerId;
    }
}
