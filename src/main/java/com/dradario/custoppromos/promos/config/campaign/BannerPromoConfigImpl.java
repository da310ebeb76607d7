/*
 * Builds the banner promo config from a campaign and its banner creative. The CampaignPromoConfig
 * constructor fills the shared fields first. This constructor then copies the loading timeout and
 * app link from the campaign data and the banner URL from the creative, all fixed at construction.
 * getPromoType always returns BANNER.
 */
package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.BannerCreative;
import com.dradario.custoppromos.promos.promo.PromoType;

/**
 * Implementation for the {@link BannerPromoConfig}.
 */
public final class BannerPromoConfigImpl extends CampaignPromoConfig implements BannerPromoConfig {

  private final int loadingImageTimeoutSec;
  private final String bannerUrl;
  private final String urlToApp;
  private final PromoType promoType;

  public BannerPromoConfigImpl(Campaign campaign, BannerCreative creative) {
    super(campaign);
    // The same campaign-data value serves HTML promos as their HTML loading timeout.
    this.loadingImageTimeoutSec = campaign.getCampaignData().getContentLoadingTimeoutSec();
    this.bannerUrl = creative.getBannerUrl();
    this.urlToApp = campaign.getCampaignData().getLink();
    this.promoType = PromoType.BANNER;
  }

  @Override
  public int getLoadingImageTimeoutSec() {
    return loadingImageTimeoutSec;
  }

  @Override
  public String getBannerUrl() {
    return bannerUrl;
  }

  @Override
  public String getUrlToApp() {
    return urlToApp;
  }

  @Override
  public PromoType getPromoType() {
    return promoType;
  }
}
