package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.cache.Cache;
import com.dradario.custoppromos.promos.config.PromoConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HtmlPromo config contains all required information to show the HtmlPromo:
 * htmlUrl - an url for the html page
 * urlToApp - an url for action
 * loadingHtmlTimeout - a loading timeout for the html content
 * cache - the cache to work with
 */
public interface HtmlPromoConfig extends PromoConfig {

    /**
     * Return the url to show html content
     *
     * @return String html url
     */
    String getHtmlUrl();

    /**
     * Return the url for click action
     * @return String url
     */
    String getUrlToApp();

    /** Returns loading timeout for html content*/
    int getLoadingHtmlTimeout();

    /**
     * Return {@link Cache} instance to work with application cache.
     *
     * @return {@link Cache} instance
     */
    Cache getCache();

    /**
     * HTML configs add no defaults of their own. Each one forwards to PromoConfig, so the click
     * limit is -1 and the handler mode is Or.
     */
    final class DefaultImpls {
        public static JSONObject getGetOriginalObject(HtmlPromoConfig config) throws JSONException {
            return PromoConfig.DefaultImpls.getGetOriginalObject(config);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(HtmlPromoConfig config) {
            return PromoConfig.DefaultImpls.getPromoHandlersMode(config);
        }

        public static boolean getResetOnUpdate(HtmlPromoConfig config) {
            return PromoConfig.DefaultImpls.getResetOnUpdate(config);
        }

        /**
         * -1 means there is no click limit.
         */
        public static int getTotalClickLimit(HtmlPromoConfig config) {
            return PromoConfig.DefaultImpls.getTotalClickLimit(config);
        }
    }
}
