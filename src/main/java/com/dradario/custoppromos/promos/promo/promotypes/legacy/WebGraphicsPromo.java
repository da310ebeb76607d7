/*
 * Opens WebGraphicsActivity with the config's resource URL and HTML on each show, started for a
 * result.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;
import android.content.Intent;

import com.dradario.custoppromos.promos.activities.WebGraphicsActivity;
import com.dradario.custoppromos.promos.config.legacy.WebGraphicsPromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;

public class WebGraphicsPromo extends BasePromo<WebGraphicsPromoConfig> {

    /**
     * The request code is the same value as GraphicsPromo uses, but this class registers no result
     * listener, so any result goes to whatever handler the host activity has.
     */
    private static final int SHOW_GRAPHICS_CODE = 90;

    public WebGraphicsPromo(WebGraphicsPromoConfig promoConfig) {
        super(promoConfig);
    }

    @Override
    protected void handleShow(Activity activity, int impressionsCount) {
        Intent intent = new Intent(activity, WebGraphicsActivity.class);
        intent.putExtra(WebGraphicsActivity.URL_KEY, config.getResUrl());
        intent.putExtra(WebGraphicsActivity.HTML_KEY, config.getResHtml());
        activity.startActivityForResult(intent, SHOW_GRAPHICS_CODE);
    }
}
