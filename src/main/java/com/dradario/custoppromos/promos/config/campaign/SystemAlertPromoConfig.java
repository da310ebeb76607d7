package com.dradario.custoppromos.promos.config.campaign;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.PromoConfig;

import org.json.JSONException;
import org.json.JSONObject;

public interface SystemAlertPromoConfig extends PromoConfig {
    String getTitleText();

    String getBodyText();

    String getCloseButtonText();

    String getActionButtonText();

    String getUriToOpen();

    /**
     * Static helpers that forward to the PromoConfig defaults, so an implementation can reuse them
     * instead of writing its own.
     */
    final class DefaultImpls {
        /**
         * The cast only picks the PromoConfig helper. Behaviour is the same as calling it
         * directly.
         */
        public static JSONObject getGetOriginalObject(SystemAlertPromoConfig config) throws JSONException {
            return PromoConfig.DefaultImpls.getGetOriginalObject((PromoConfig) config);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(SystemAlertPromoConfig config) {
            return PromoConfig.DefaultImpls.getPromoHandlersMode((PromoConfig) config);
        }

        public static boolean getResetOnUpdate(SystemAlertPromoConfig config) {
            return PromoConfig.DefaultImpls.getResetOnUpdate((PromoConfig) config);
        }

        public static int getTotalClickLimit(SystemAlertPromoConfig config) {
            return PromoConfig.DefaultImpls.getTotalClickLimit((PromoConfig) config);
        }
    }
}
