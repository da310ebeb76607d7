/*
 * Lists the campaign kinds, whose names are matched against a campaign's type string while
 * ignoring case.
 */
package com.dradario.custoppromos.campaign;

public enum CampaignType {
    INTERSTITIAL_STATIC,
    INTERSTITIAL_VIDEO,
    CROSS_PROMO,
    SUBSCRIPTION,
    RATE_REQUEST_CUSTOM,
    CUSTOM,
    NOTIFICATION;

    private CampaignType() {
    }

    /**
     * Tells whether a campaign of this type needs a promo template; only the two interstitial
     * types return false, and buildCampaign uses this to pick its branch.
     */
    public final boolean isPromoTemplatable() {
        switch (this) {
            case CROSS_PROMO:
            case SUBSCRIPTION:
            case RATE_REQUEST_CUSTOM:
            case CUSTOM:
            case NOTIFICATION:
                return true;
            default:
                return false;
        }
    }
}
