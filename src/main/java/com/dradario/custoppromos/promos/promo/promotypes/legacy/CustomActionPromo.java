/*
 * Represents a promo whose show step only logs. What it adds is the details object it exposes,
 * which carries the configured action name along with the promo name, type and analytics params.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;
import android.util.Log;

import com.dradario.custoppromos.promos.config.legacy.CustomActionConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.PromoDetails;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.Map;

public class CustomActionPromo extends BasePromo<CustomActionConfig> {

    private static final String TAG = "CustomActionPromo";

    public CustomActionPromo(CustomActionConfig promoConfig) {
        super(promoConfig);
    }

    @Override
    protected void handleShow(Activity activity, int impressionsCount) {
        Log.d(TAG, "handleShow");

    }

    @Override
    protected PromoDetails getDetails() {
        // The action name and analytics params are read from the config each time this is called.
        return new CustomActionDetails(getPromoName(), getPromoType(), config.getActionName(), config.getAnalyticsParams());
    }

    /**
     * Extends the common details with the action name, so whoever receives the details can tell
     * which custom action the promo stands for.
     */
    public static class CustomActionDetails extends PromoDetails {
        private final String action;

        public CustomActionDetails(String name, PromoType type, String action, Map<String, String> params) {
            super(name, type, params);
            this.action = action;
        }

        public String getAction() {
            return action;
        }
    }

}
