/*
 * Declares the content of a rotating alert promo (title, description, two button texts and a click
 * URL) on top of the rotator contract, and supplies static defaults that each forward to the
 * matching RotatorPromoConfig.DefaultImpls method with the same config. An implementing class
 * calls these from its overrides, so the defaults in effect are: calculateIndex and
 * getRotatorIndex return -1, getRotatorCount returns 1, updateIndex does nothing, the click limit
 * is -1, the handlers mode is Or, reset on update is false, and the original object is an empty
 * JSON object.
 */
package com.dradario.custoppromos.promos.config;

import com.dradario.custoppromos.PromoConstants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple alert config, you can use simple alert to show multiple promo in rotation mode
 */
public interface SimpleAlertPromoConfig extends RotatorPromoConfig {
    /**
     * Returns title
     */
    String getTitle();

    /**
     * Returns description for promo content
     */
    String getDescription();

    /**
     * Returns text for button action
     */
    String getButtonAction();

    /**
     * Returns text for button Cancel
     */
    String getButtonCancel();

    /**
     * Returns url for click promo
     */
    String getUrl();

    final class DefaultImpls {
        public static int calculateIndex(SimpleAlertPromoConfig config, int impressionsCount) {
            return RotatorPromoConfig.DefaultImpls.calculateIndex(config, impressionsCount);
        }

        /**
         * The analytics map reads getRotatorCount and getRotatorIndex through the config itself,
         * so overrides win. With the defaults (count 1) it holds only the promo name under
         * "promoName". With count 3 and index 1 the value is the name plus "_2".
         */
        public static Map<String, String> getAnalyticsParams(SimpleAlertPromoConfig config) {
            return RotatorPromoConfig.DefaultImpls.getAnalyticsParams(config);
        }

        public static JSONObject getGetOriginalObject(SimpleAlertPromoConfig config) throws JSONException {
            return RotatorPromoConfig.DefaultImpls.getGetOriginalObject(config);
        }

        /**
         * Throws IllegalArgumentException for a null or empty array; an index outside 0 to
         * length-1 becomes 0.
         */
        public static int getIndexInArray(SimpleAlertPromoConfig config, JSONArray list, int index) {
            return RotatorPromoConfig.DefaultImpls.getIndexInArray(config, list, index);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(SimpleAlertPromoConfig config) {
            return RotatorPromoConfig.DefaultImpls.getPromoHandlersMode(config);
        }

        public static boolean getResetOnUpdate(SimpleAlertPromoConfig config) {
            return RotatorPromoConfig.DefaultImpls.getResetOnUpdate(config);
        }

        public static int getRotatorCount(SimpleAlertPromoConfig config) {
            return RotatorPromoConfig.DefaultImpls.getRotatorCount(config);
        }

        public static int getRotatorIndex(SimpleAlertPromoConfig config) {
            return RotatorPromoConfig.DefaultImpls.getRotatorIndex(config);
        }

        public static int getTotalClickLimit(SimpleAlertPromoConfig config) {
            return RotatorPromoConfig.DefaultImpls.getTotalClickLimit(config);
        }

        public static void updateIndex(SimpleAlertPromoConfig config, int impressionsCount) {
            RotatorPromoConfig.DefaultImpls.updateIndex(config, impressionsCount);
        }
    }
}
