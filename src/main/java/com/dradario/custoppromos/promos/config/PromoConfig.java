package com.dradario.custoppromos.promos.config;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.eventhandlers.PromoEventHandler;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for specified promo contains all required data include promo handlers,
 * impressions and clicks limits and so on.
 */
public interface PromoConfig {

  /**
   * Name for the promotion, also reported in analytics.
   */
  String getPromoName();

  /**
   * Returns promoHandlers mode.
   * @return {@link PromoConstants.PromoHandlersMode}.
   */
  PromoConstants.PromoHandlersMode getPromoHandlersMode();

  /** Return the total click limit for the promotion*/
  int getTotalClickLimit();

  /** Return the total impressions limit for the promotion*/
  int getTotalImpressionsLimit();

  /** Return promotion handlers*/
  List<? extends PromoEventHandler> getPromoHandlers();

  /** Return the original JSON object of the promo*/
  JSONObject getGetOriginalObject() throws JSONException;

  boolean getResetOnUpdate();

  PromoType getPromoType();

  /**
   * Priority for the promo
   */
  int getPriority();


  /**
   * Returns the dictionary of analytics parameters.
   */
  Map<String, String> getAnalyticsParams();

  /** Default implementations used by the configs */
  final class DefaultImpls {
    /**
     * Promo handlers combine in Or mode unless an implementation overrides this.
     */
    public static PromoConstants.PromoHandlersMode getPromoHandlersMode(PromoConfig config) {
      return PromoConstants.PromoHandlersMode.Or;
    }

    /**
     * A new empty object is built on every call, so a caller that changes it affects no other
     * caller.
     */
    public static JSONObject getGetOriginalObject(PromoConfig config) throws JSONException {
      return new JSONObject("{}");
    }

    /**
     * Configs keep their state across updates unless an implementation returns true.
     */
    public static boolean getResetOnUpdate(PromoConfig config) {
      return false;
    }

    /** No click limit by default */
    public static int getTotalClickLimit(PromoConfig config) {
      // -1 is the no-limit marker, so a real limit is only a value of zero or more.
      return -1;
    }
  }
}
