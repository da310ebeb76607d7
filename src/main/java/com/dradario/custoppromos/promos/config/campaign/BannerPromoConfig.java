package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.PromoConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner promo config provide all required data to create and manage banner promo.
 */
public interface BannerPromoConfig extends PromoConfig {

    /**
     * Returns banner url
     */
    String getBannerUrl();

    /**
     * Returns loading timeout for image loader
     */
    int getLoadingImageTimeoutSec();

    /**
     * Returns url for the ckick promo action
     */
    String getUrlToApp();

    /**
     * Banner configs add no defaults of their own. Each one forwards to PromoConfig, so the click
     * limit is -1 and the handler mode is Or.
     */
    final class DefaultImpls {
        public static JSONObject getGetOriginalObject(BannerPromoConfig config) throws JSONException {
            return PromoConfig.DefaultImpls.getGetOriginalObject(config);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(BannerPromoConfig config) {
            return PromoConfig.DefaultImpls.getPromoHandlersMode(config);
        }

        public static boolean getResetOnUpdate(BannerPromoConfig config) {
            return PromoConfig.DefaultImpls.getResetOnUpdate(config);
        }

        /**
         * -1 means there is no click limit.
         */
        public static int getTotalClickLimit(BannerPromoConfig config) {
            return PromoConfig.DefaultImpls.getTotalClickLimit(config);
        }
    }
}
