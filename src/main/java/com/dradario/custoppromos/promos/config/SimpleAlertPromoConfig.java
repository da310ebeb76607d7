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

    /**
     * Every default forwards to RotatorPromoConfig. A simple alert therefore has one element and
     * index -1, ignores updateIndex, and its analytics name has no postfix unless these are
     * overridden.
     */
    final class DefaultImpls {
        public static int calculateIndex(SimpleAlertPromoConfig $this, int index) {
            // Always -1 here, because the rotator default ignores the input.
            return RotatorPromoConfig.DefaultImpls.calculateIndex($this, index);
        }

        public static Map<String, String> getAnalyticsParams(SimpleAlertPromoConfig $this) {
            return RotatorPromoConfig.DefaultImpls.getAnalyticsParams($this);
        }

        public static JSONObject getGetOriginalObject(SimpleAlertPromoConfig $this) throws JSONException {
            return RotatorPromoConfig.DefaultImpls.getGetOriginalObject($this);
        }

        public static int getIndexInArray(SimpleAlertPromoConfig $this, JSONArray list, int index) {
            // Throws on a null or empty array, and wraps indices at or past the end to 0.
            return RotatorPromoConfig.DefaultImpls.getIndexInArray($this, list, index);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(SimpleAlertPromoConfig $this) {
            return RotatorPromoConfig.DefaultImpls.getPromoHandlersMode($this);
        }

        public static boolean getResetOnUpdate(SimpleAlertPromoConfig $this) {
            return RotatorPromoConfig.DefaultImpls.getResetOnUpdate($this);
        }

        public static int getRotatorCount(SimpleAlertPromoConfig $this) {
            // A count of 1 means getAnalyticsParams adds no index postfix.
            return RotatorPromoConfig.DefaultImpls.getRotatorCount($this);
        }

        public static int getRotatorIndex(SimpleAlertPromoConfig $this) {
            return RotatorPromoConfig.DefaultImpls.getRotatorIndex($this);
        }

        public static int getTotalClickLimit(SimpleAlertPromoConfig $this) {
            return RotatorPromoConfig.DefaultImpls.getTotalClickLimit($this);
        }

        /**
         * Does nothing, so getRotatorIndex stays at its default unless overridden.
         */
        public static void updateIndex(SimpleAlertPromoConfig $this, int index) {
            RotatorPromoConfig.DefaultImpls.updateIndex($this, index);
        }
    }
}
