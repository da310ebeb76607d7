/*
 * Cross-promotion variant of the simple alert promo, built from a SimpleCrossPromoConfig and
 * otherwise behaving like its parent.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import com.dradario.custoppromos.promos.config.legacy.SimpleCrossPromoConfig;

public class SimpleCrossPromo extends SimpleAlertPromo {

    public SimpleCrossPromo(SimpleCrossPromoConfig promoConfig) {
        super(promoConfig);
    }

    private SimpleCrossPromoConfig getConfig() {
        return (SimpleCrossPromoConfig) this.config;
    }
}
