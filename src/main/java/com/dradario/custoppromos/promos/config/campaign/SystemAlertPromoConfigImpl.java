/*
 * Builds a system-alert promo config from a campaign, its system-alert creative and a URL. The
 * campaign goes to the parent. The creative's action, title, body and close-button texts are
 * copied into final fields, and the URL is stored as the URI to open. Nothing is recomputed after
 * construction.
 */
package com.dradario.custoppromos.promos.config.campaign;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.SystemAlertCreative;
import com.dradario.custoppromos.promos.promo.PromoType;

public final class SystemAlertPromoConfigImpl extends CampaignPromoConfig implements SystemAlertPromoConfig {

    @Override
    public String getUriToOpen() {
        return uriToOpen;
    }

    private final String actionButtonText;
    private final String titleText;
    private final String bodyText;
    private final String closeButtonText;
    private final String uriToOpen;
    private final PromoType promoType;

    /**
     * Only campaign and creative are null-checked. The url is stored as given, so getUriToOpen
     * returns null when null is passed.
     */
    public SystemAlertPromoConfigImpl(Campaign campaign, SystemAlertCreative creative, String url) {
        super(campaign);
        Intrinsics.checkParameterIsNotNull(campaign, "campaign");
        Intrinsics.checkParameterIsNotNull(creative, "creative");

        uriToOpen = url;
        actionButtonText = creative.getActionButtonText();
        titleText = creative.getTitleText();
        bodyText = creative.getBodyText();
        closeButtonText = creative.getCloseButtonText();
        // System alerts report CROSS_PROMO, not a type of their own, so anything that branches on
        // getPromoType handles them as cross promos.
        promoType = PromoType.CROSS_PROMO;
    }

    @Override
    public String getActionButtonText() {
        return actionButtonText;
    }

    @Override
    public String getTitleText() {
        return titleText;
    }

    @Override
    public String getBodyText() {
        return bodyText;
    }

    @Override
    public String getCloseButtonText() {
        return closeButtonText;
    }

    @Override
    public PromoType getPromoType() {
        return promoType;
    }

}
