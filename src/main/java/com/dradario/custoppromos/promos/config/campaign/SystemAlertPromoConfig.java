/*
 * Declares the texts, action label and target URI that a system-alert promo config exposes on top
 * of PromoConfig. A nested holder of static helpers forwards each shared default to PromoConfig's
 * own helpers.
 */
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
     * Each helper takes the config as an explicit argument and passes it unchanged to the matching
     * PromoConfig.DefaultImpls method. An implementation can therefore reuse the parent defaults
     * without repeating their logic.
     */
    final class DefaultImpls {
        public static JSONObject getGetOriginalObject(SystemAlertPromoConfig config) throws JSONException {
            return PromoConfig.DefaultImpls.getGetOriginalObject(config);
        }

        public static PromoConstants.PromoHandlersMode getPromoHandlersMode(SystemAlertPromoConfig config) {
            return PromoConfig.DefaultImpls.getPromoHandlersMode(config);
        }

        public static boolean getResetOnUpdate(SystemAlertPromoConfig config) {
            return PromoConfig.DefaultImpls.getResetOnUpdate(config);
        }

        public static int getTotalClickLimit(SystemAlertPromoConfig config) {
            return PromoConfig.DefaultImpls.getTotalClickLimit(config);
        }
    }
}
