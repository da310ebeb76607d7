package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.PromoConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration for the interstitial promo, it can be static or video.
 */
public interface InterstitialPromoConfig extends PromoConfig {

    /**
     * Precache step of the Interstitial Promo
     */
    int getPrecacheStep();

    /**
     * Timeout for downloading the content in the Interstitial Promo
     */
    int getLoadingTimeoutSec();

    /**
     * Interstitial configs add no defaults of their own. Each one forwards to PromoConfig, so the
     * click limit is -1 and the handler mode is Or.
     */
    final class DefaultImpls {
        public static JSONObject getGetOriginalObject(InterstitialPromoConfig config) throws JSONException {
            return PromoConfig.DefaultImpls.getGetOriginalObject(config);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(InterstitialPromoConfig config) {
            return PromoConfig.DefaultImpls.getPromoHandlersMode(config);
        }

        public static boolean getResetOnUpdate(InterstitialPromoConfig config) {
            return PromoConfig.DefaultImpls.getResetOnUpdate(config);
        }

        /**
         * -1 means there is no click limit.
         */
        public static int getTotalClickLimit(InterstitialPromoConfig config) {
            return PromoConfig.DefaultImpls.getTotalClickLimit(config);
        }
    }
}
