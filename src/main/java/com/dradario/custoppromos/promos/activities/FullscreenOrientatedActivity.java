/*
 * Base for promo activities that run fullscreen with a fixed sensor orientation. In onCreate,
 * after the parent's setup, it hides the status bar and navigation, then locks orientation from
 * the "orientation" extra that the activity starters write.
 */
package com.dradario.custoppromos.promos.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.utils.ActivityUtils;

public abstract class FullscreenOrientatedActivity extends PromoActivity {
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityUtils.hideStatusBar(this);
        ActivityUtils.hideNavigation(this);
        this.setOrientation();
    }

    private final void setOrientation() {
        Intent intent = this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Applied in onCreate, so each recreation reads the extra again from the same intent.
        this.setRequestedOrientation(this.getOrientation(intent));
    }

    private final int getOrientation(Intent intent) {
        // Only SCREEN_ORIENTATION_PORTRAIT gives sensor portrait. Any other value gives sensor
        // landscape, including a missing extra, which reads as -1.
        return intent.getIntExtra(FullscreenOrientatedActivityKt.DEFAULT_ORIENTATION_KEY, -1) != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }
}
