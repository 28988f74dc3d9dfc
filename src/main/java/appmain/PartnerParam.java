/*
 * Enumerates four partner parameter names as constants.
 */
package appmain;

public enum PartnerParam {
    partnerId, partnerSite, partnerKey, partnerExpires;
}
