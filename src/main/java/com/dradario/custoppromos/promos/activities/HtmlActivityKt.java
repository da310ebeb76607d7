/*
 * Starts HtmlActivity for a result from an HTML promo config, passing orientation, load timeout,
 * html URL and redirect URL as extras. The three keys here must match the literal strings
 * HtmlActivity reads, and the result returns under request code HtmlPromo.SHOW_HTML_ACTIVITY_CODE.
 */
package com.dradario.custoppromos.promos.activities;

import android.app.Activity;
import android.content.Intent;

import com.dradario.custoppromos.promos.config.campaign.HtmlPromoConfig;
import com.dradario.custoppromos.promos.promo.promotypes.HtmlPromo;

public final class HtmlActivityKt {

    private static final String HTML_URL_KEY = "html_url";

    private static final String LOADING_TIMEOUT_IN_SEC_KEY = "timeout";

    private static final String REDIRECT_URL_KEY = "url_to_redirect";

    public static final void startHtmlActivity(Activity activity, HtmlPromoConfig config, int orientation) {
        Intent intent = new Intent(activity, HtmlActivity.class);
        intent.putExtra(FullscreenOrientatedActivityKt.DEFAULT_ORIENTATION_KEY, orientation);
        intent.putExtra(LOADING_TIMEOUT_IN_SEC_KEY, config.getLoadingHtmlTimeout());
        intent.putExtra(HTML_URL_KEY, config.getHtmlUrl());
        intent.putExtra(REDIRECT_URL_KEY, config.getUrlToApp());
        activity.startActivityForResult(intent, HtmlPromo.SHOW_HTML_ACTIVITY_CODE);
    }
}
