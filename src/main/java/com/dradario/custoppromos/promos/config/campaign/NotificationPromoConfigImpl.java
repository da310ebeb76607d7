/*
 * Builds a notification promo config from a campaign and its notification creative. The
 * constructor passes the campaign to the parent, copies the creative's title, body and
 * close-button texts into final fields, and fixes the promo type to NOTIFICATION. The getters only
 * return those stored values, so the config does not change after construction.
 */
package com.dradario.custoppromos.promos.config.campaign;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.NotificationCreative;
import com.dradario.custoppromos.promos.promo.PromoType;

public final class NotificationPromoConfigImpl extends CampaignPromoConfig implements NotificationPromoConfig {

    private final String titleText;
    private final String bodyText;
    private final String closeButtonText;
    private final PromoType promoType;

    public NotificationPromoConfigImpl(Campaign campaign, NotificationCreative creative) {
        super(campaign);
        Intrinsics.checkParameterIsNotNull(campaign, "campaign");
        Intrinsics.checkParameterIsNotNull(creative, "creative");

        // The texts are read from the creative once, here, so the getters do not call back into
        // the creative.
        titleText = creative.getTitleText();
        bodyText = creative.getBodyText();
        closeButtonText = creative.getCloseButtonText();
        promoType = PromoType.NOTIFICATION;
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
