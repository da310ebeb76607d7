/*
 * Builds the launch intent for BannerActivity from a BannerPromoConfig and starts it for a result.
 * Each extra key here must match the literal that BannerActivity or FullscreenOrientatedActivity
 * reads.
 */
package com.dradario.custoppromos.promos.activities;

import android.app.Activity;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.promos.config.campaign.BannerPromoConfig;
import com.dradario.custoppromos.promos.promo.promotypes.BannerPromo;

import java.util.ArrayList;

public final class BannerActivityKt {

    private static final String URL_KEY = "url_to_redirect";
    private static final String IMAGE_TIMEOUT_IN_SEC_KEY = "timeout";
    private static final String PROMO_PARAMS_KEY = "promo_name";
    private static final String IMAGE_KEY = "image_url";

    public static final void startBannerActivity(Activity activity, BannerPromoConfig config, int orientation) {
        Intrinsics.checkParameterIsNotNull(activity, "receiver$0");
        Intrinsics.checkParameterIsNotNull(config, "config");
        Intent intent = new Intent(activity, BannerActivity.class);
        intent.putExtra(IMAGE_KEY, config.getBannerUrl());
        intent.putExtra(IMAGE_TIMEOUT_IN_SEC_KEY, config.getLoadingImageTimeoutSec());
        intent.putExtra(URL_KEY, config.getUrlToApp());
        intent.putExtra(FullscreenOrientatedActivityKt.DEFAULT_ORIENTATION_KEY, orientation);
        // Only the values of the analytics params are sent, as a string list; their keys are
        // dropped.
        intent.putStringArrayListExtra(PROMO_PARAMS_KEY, new ArrayList(config.getAnalyticsParams().values()));
        // The result that BannerActivity passes to finishWithResult returns to the caller's
        // onActivityResult under this request code.
        activity.startActivityForResult(intent, BannerPromo.SHOW_BANNER_ACTIVITY_CODE);
    }
}
