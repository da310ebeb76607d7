/*
 * Converts parsed campaigns into displayable promos collected in a PromoContainer. Template-based
 * campaigns are mapped by the class of the first creative in their promo template, and
 * interstitial campaigns get an interstitial promo directly; anything else is logged and skipped.
 * Banner and HTML mapping also queue the creative's URL on a precache taken from
 * PromosDependencies, so mapping has that side effect.
 */
package com.dradario.custoppromos.campaign;

import kotlin.collections.CollectionsKt;

import com.dradario.custoppromos.campaign.campaigntypes.InterstitialCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.PromoTemplatable;
import com.dradario.custoppromos.campaign.campaigntypes.RateRequestCustomCampaign;
import com.dradario.custoppromos.campaign.promotemplate.creative.Creative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.BannerCreative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.HtmlCreative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.NotificationCreative;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.SystemAlertCreative;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.PromoContainer;
import com.dradario.custoppromos.promos.config.campaign.BannerPromoConfigImpl;
import com.dradario.custoppromos.promos.config.campaign.HtmlPromoConfigImlp;
import com.dradario.custoppromos.promos.config.campaign.InterstitialPromoConfigImpl;
import com.dradario.custoppromos.promos.config.campaign.NotificationPromoConfigImpl;
import com.dradario.custoppromos.promos.config.campaign.SystemAlertPromoConfigImpl;
import com.dradario.custoppromos.promos.dependencies.PromosDependencies;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.promotypes.BannerPromo;
import com.dradario.custoppromos.promos.promo.promotypes.HtmlPromo;
import com.dradario.custoppromos.promos.promo.promotypes.InterstitialPromo;
import com.dradario.custoppromos.promos.promo.promotypes.NotificationPromo;
import com.dradario.custoppromos.promos.promo.promotypes.SystemAlertPromo;

import java.util.List;

public final class CampaignsToPromosMapperKt {
    private static final String TAG = "Campaign mapper";

    /**
     * Campaigns that map to null are left out, and the container receives promos in list order.
     */
    public static final PromoContainer mapCampaignsToPromos(List<? extends Campaign> campaigns, PromosDependencies dependencies) {
        PromoContainer promoContainer = new PromoContainer();
        for (Campaign campaign : campaigns) {
            BasePromo promo = mapCampaignToPromo(campaign, dependencies);
            if (promo != null) {
                promoContainer.addPromo(promo);
            }
        }
        return promoContainer;
    }

    /**
     * Only the first creative of a template is used; an empty creatives list makes first throw
     * NoSuchElementException, which is not caught here. The PromoTemplatable check comes before
     * InterstitialCampaign, so a campaign that is both would be mapped by its creative.
     */
    private static final BasePromo<?> mapCampaignToPromo(Campaign campaign, PromosDependencies dependencies) {
        Logger logger = dependencies.getUpper().getLogger();
        if (campaign instanceof PromoTemplatable) {
            Creative creative = CollectionsKt.first(((PromoTemplatable) campaign).getPromoTemplate().getCreatives());
            if (creative instanceof NotificationCreative) {
                return obtainNotificationPromo(campaign, (NotificationCreative) creative);
            }
            if (creative instanceof SystemAlertCreative) {
                return obtainSystemAlertPromo(campaign, (SystemAlertCreative) creative);
            }
            if (creative instanceof BannerCreative) {
                return obtainBannerPromo(campaign, (BannerCreative) creative, dependencies);
            }
            if (creative instanceof HtmlCreative) {
                return obtainHtmlPromo(campaign, (HtmlCreative) creative, dependencies);
            }
            // A creative of an unhandled class yields no promo, only a debug log.
            logger.d(TAG, "Can't find creative " + creative.getClass());
            return null;
        } else if (campaign instanceof InterstitialCampaign) {
            return new InterstitialPromo(new InterstitialPromoConfigImpl((InterstitialCampaign) campaign));
        } else {
            logger.d(TAG, "Can't find campaign " + campaign.getClass());
            return null;
        }
    }

    private static final NotificationPromo obtainNotificationPromo(Campaign campaign, NotificationCreative notificationCreative) {
        return new NotificationPromo(new NotificationPromoConfigImpl(campaign, notificationCreative));
    }

    private static final SystemAlertPromo obtainSystemAlertPromo(Campaign campaign, SystemAlertCreative systemAlertCreative) {
        RateRequestCustomCampaign rateRequestCustomCampaign;
        // Every campaign other than a RateRequestCustomCampaign uses the campaign link as its
        // target URL, e.g. a CUSTOM campaign whose creative is a system alert.
        Campaign candidate = !(campaign instanceof RateRequestCustomCampaign) ? null : campaign;
        if (candidate == null || (rateRequestCustomCampaign = (RateRequestCustomCampaign) candidate) == null) {
            return new SystemAlertPromo(new SystemAlertPromoConfigImpl(campaign, systemAlertCreative, campaign.getCampaignData().getLink()));
        }
        // Falls back to the campaign link when no rate URL is set
        String rateUrl = rateRequestCustomCampaign.getRateUrl();
        if (rateUrl == null) {
            rateUrl = campaign.getCampaignData().getLink();
        }
        return new SystemAlertPromo(new SystemAlertPromoConfigImpl(campaign, systemAlertCreative, rateUrl));
    }

    private static final BannerPromo obtainBannerPromo(Campaign campaign, BannerCreative bannerCreative, PromosDependencies dependencies) {
        // The banner URL is queued for precaching while the promo is built, and the promo takes
        // the shared orientation from the dependencies.
        dependencies.getPreCache().addToQueue(bannerCreative.getBannerUrl());
        return new BannerPromo(new BannerPromoConfigImpl(campaign, bannerCreative), dependencies.getPromoOrientation());
    }

    private static final HtmlPromo obtainHtmlPromo(Campaign campaign, HtmlCreative htmlCreative, PromosDependencies dependencies) {
        // HTML creatives use a separate precache from banners, and their config also receives the
        // cache from the upper dependencies.
        dependencies.getHtmlPreCache().addToQueue(htmlCreative.getHtmlUrl());
        return new HtmlPromo(new HtmlPromoConfigImlp(campaign, htmlCreative, dependencies.getUpper().getCache()), dependencies.getPromoOrientation());
    }
}
