/*
 * Base class for promos whose config rotates between entries. Each show passes the impression
 * count to the config so it can pick the current entry.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;

import com.dradario.custoppromos.promos.config.RotatorPromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;

public class RotatorPromo<T extends RotatorPromoConfig> extends BasePromo<T> {

    RotatorPromo(T promoConfig) {
        super(promoConfig);
    }

    @Override
    protected void handleShow(Activity activity, int impressionsCount) {
        // The index is chosen by the config from the count it is given; for example, subclasses
        // call this before building their UI, so the dialog or image reflects the updated entry.
        config.updateIndex(impressionsCount);
    }
}
