/*
 * A placeholder promo type whose show step only writes a debug log.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;
import android.util.Log;

import com.dradario.custoppromos.promos.config.legacy.BasePromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;

public class InterstitialPromo extends BasePromo<BasePromoConfig> {

    private static final String TAG = "InterstitialPromo";

    public InterstitialPromo(BasePromoConfig promoConfig) {
        super(promoConfig);
    }

    @Override
    protected void handleShow(Activity activity, int impressionsCount) {
        Log.d(TAG, "handleShow");
    }
}
