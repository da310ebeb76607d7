package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.campaign.campaigntypes.InterstitialCampaign;
import com.dradario.custoppromos.campaign.campaigntypes.InterstitialStaticCampaign;
import com.dradario.custoppromos.promos.promo.PromoType;

/**
 * Implementation for the {@link InterstitialPromoConfig}. Configuration for the
 * static or video interstitial promo.
 */
public final class InterstitialPromoConfigImpl extends CampaignPromoConfig implements InterstitialPromoConfig {

  private final int precacheStep;
  private final int loadingTimeoutSec;
  private final PromoType promoType;

  /**
   * Configuration for the interstitial promo
   *
   * @param campaign the campaign is used to initialize configuration
   * @see Campaign
   */

  public InterstitialPromoConfigImpl(InterstitialCampaign campaign) {
    // The campaign must also be a Campaign for the base constructor, otherwise this cast throws
    // ClassCastException.
    super((Campaign) campaign);
    this.precacheStep = campaign.getPrecacheStep();
    this.loadingTimeoutSec = campaign.getLoadingTimeoutSec();
    // Only an InterstitialStaticCampaign is static. Every other interstitial campaign is treated
    // as video.
    this.promoType =  campaign instanceof InterstitialStaticCampaign
        ? PromoType.INTERSTITIAL_STATIC : PromoType.INTERSTITIAL_VIDEO;
  }

  /** Precache step taken from the campaign.*/
  @Override
  public int getPrecacheStep() {
    return precacheStep;
  }

  /**
   * Timeout for downloading the content in the Interstitial Promo.
   */
  @Override
  public int getLoadingTimeoutSec() {
    return loadingTimeoutSec;
  }

  @Override
  public PromoType getPromoType() {
    return promoType;
  }
}
