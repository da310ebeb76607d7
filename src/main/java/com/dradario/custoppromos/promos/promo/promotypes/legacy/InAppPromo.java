/*
 * Shows the graphics promo in InAppPromoActivity instead of GraphicsActivity. It adds the
 * close-time, touch-area and close-icon settings from the in-app config to the base extras.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.promos.activities.InAppPromoActivity;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.config.legacy.GraphicsPromoConfig;
import com.dradario.custoppromos.promos.config.legacy.InAppPromoConfig;

public class InAppPromo extends GraphicsPromo {

    /**
     * This field holds the same object passed to the base constructor, typed as InAppPromoConfig
     * so the in-app getters can be called without a cast.
     */
    private InAppPromoConfig config;

    public InAppPromo(InAppPromoConfig promoConfig,
                      PreCache preCache,
                      PromoOrientation orientation) {
        super(promoConfig, preCache, orientation);
        config = promoConfig;
    }

    @Override
    protected Intent createIntent(GraphicsPromoConfig promoConfig, Activity activity) {
        Intent intent = super.createIntent(promoConfig, activity);
        // getExtras returns a copy of the bundle, so the keys added below reach the activity only
        // through the new Intent built from it. The base always adds extras, so the bundle is not
        // null here.
        Bundle extras = intent.getExtras();
        extras.putDouble(InAppPromoActivity.CLOSE_TIME_KEY, config.getCloseTime());
        extras.putInt(InAppPromoActivity.TOUCH_AREA_KEY, config.getTouchArea());
        extras.putBoolean(InAppPromoActivity.IS_CLOSE_ICON_FILLED_KEY, config.isCloseIconFilled());
        extras.putInt(InAppPromoActivity.CLOSE_ICON_SIZE_KEY, config.getCloseIconSize());
        // The image, URL, orientation and params extras from the base carry over through
        // putExtras; only the target component changes.
        intent = new Intent(activity, InAppPromoActivity.class);
        intent.putExtras(extras);
        return intent;
    }
}
