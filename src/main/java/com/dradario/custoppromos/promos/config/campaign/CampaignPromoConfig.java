/*
 * Base for campaign-backed promo configs. The constructor reads the campaign data once and stores
 * the handlers, name, impressions limit, priority and analytics map in final fields, which the
 * getters return as they are. Each campaign placement becomes one CampaignPromoEventHandler, kept
 * in placement order. The remaining PromoConfig members delegate to PromoConfig.DefaultImpls, so
 * every subclass reports handlers mode Or, no reset on update, a click limit of -1 and an empty
 * JSON original object. getPromoType is left to each subclass.
 */
package com.dradario.custoppromos.promos.config.campaign;

import kotlin.collections.MapsKt;
import kotlin.TuplesKt;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.campaign.Campaign;
import com.dradario.custoppromos.campaign.placement.Placement;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.eventhandlers.CampaignPromoEventHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base config for all campaign promos
 */
public abstract class CampaignPromoConfig implements PromoConfig {

  private final List<CampaignPromoEventHandler> promoHandlers;
  private final String promoName;
  private final int totalImpressionsLimit;
  private final int priority;
  private final Map<String, String> analyticsParams;

  public CampaignPromoConfig(Campaign campaign) {
    // Runs during construction, before subclass fields are set, and depends only on its argument.
    this.promoHandlers = mapPlacementsToPromoEventHandlers(
        campaign.getCampaignData().getPlacements());
    this.promoName = campaign.getCampaignData().getName();
    this.totalImpressionsLimit = campaign.getCampaignData().getImpressionsLimit();
    // Priority is taken from the campaign cardinality value.
    this.priority = campaign.getCampaignData().getCardinality();
    // The map is created mutable and getAnalyticsParams hands out this same instance, so any
    // change a caller makes through it is seen by every later caller.
    this.analyticsParams = MapsKt.mutableMapOf(
        TuplesKt.to("campaign_slug", campaign.getCampaignData().getSlug()));
  }

  @Override
  public JSONObject getGetOriginalObject() throws JSONException {
    return PromoConfig.DefaultImpls.getGetOriginalObject(this);
  }

  @Override
  public PromoConstants.PromoHandlersMode getPromoHandlersMode() {
    return PromoConfig.DefaultImpls.getPromoHandlersMode(this);
  }

  @Override
  public boolean getResetOnUpdate() {
    return PromoConfig.DefaultImpls.getResetOnUpdate(this);
  }

  @Override
  public int getTotalClickLimit() {
    return PromoConfig.DefaultImpls.getTotalClickLimit(this);
  }

  /**
   * Returns promotion handlers built from the campaign placements
   */
  @Override
  public List<CampaignPromoEventHandler> getPromoHandlers() {
    return promoHandlers;
  }

  /**
   * Name for the promotion, taken from the campaign name.
   */
  @Override
  public String getPromoName() {
    return promoName;
  }

  /**
   * Returns total impressions limit config for promotions
   */
  @Override
  public int getTotalImpressionsLimit() {
    return totalImpressionsLimit;
  }

  /** Returns priority for promotions*/
  @Override
  public int getPriority() {
    return priority;
  }

  /**
   * Returns the dictionary of analytics parameters, holding the campaign slug.
   */
  @Override
  public Map<String, String> getAnalyticsParams() {
    return analyticsParams;
  }

  /**
   * Builds a fresh list; an empty placement list yields no handlers.
   */
  private List<CampaignPromoEventHandler> mapPlacementsToPromoEventHandlers(
      List<? extends Placement> placements) {
    List<CampaignPromoEventHandler> promoHandlers = new ArrayList<>();
    for (Placement placement : placements) {
      promoHandlers.add(new CampaignPromoEventHandler(placement));
    }
    return promoHandlers;
  }
}
