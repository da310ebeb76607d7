/*
 * Builds the HTML promo config from a campaign, its HTML creative and a cache. The superclass
 * fills the shared campaign fields first. This constructor then stores the cache, the campaign
 * link as the click target, the creative's HTML URL, and the campaign content-loading timeout as
 * the HTML timeout. getPromoType always returns HTML.
 */
package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.campaign.promotemplate.creative.creativetypes.HtmlCreative;
import com.dradario.custoppromos.promos.cache.Cache;
import com.dradario.custoppromos.promos.promo.PromoType;

/**
 * Implementation for the {@link HtmlPromoConfig}.
 */
public final class HtmlPromoConfigImlp extends CampaignPromoConfig implements HtmlPromoConfig {

  private final String urlToApp;
  private final PromoType promoType;
  private final String htmlUrl;
  private final int loadingHtmlTimeout;
  private final Cache cache;

  @Override
  public Cache getCache() {
    return cache;
  }

  public HtmlPromoConfigImlp(Campaign campaign, HtmlCreative creative, Cache cache) {
    super(campaign);
    // The cache is stored as passed and handed back unchanged by getCache.
    this.cache = cache;
    this.urlToApp = campaign.getCampaignData().getLink();
    this.promoType = PromoType.HTML;
    this.htmlUrl = creative.getHtmlUrl();
    this.loadingHtmlTimeout = campaign.getCampaignData().getContentLoadingTimeoutSec();
  }

  @Override
  public String getUrlToApp() {
    return urlToApp;
  }

  @Override
  public PromoType getPromoType() {
    return promoType;
  }

  @Override
  public String getHtmlUrl() {
    return htmlUrl;
  }

  @Override
  public int getLoadingHtmlTimeout() {
    return loadingHtmlTimeout;
  }
}
