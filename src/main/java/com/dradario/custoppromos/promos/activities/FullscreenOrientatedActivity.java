package com.dradario.custoppromos.promos.activities;

import android.content.Intent;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.utils.ActivityUtils;

/**
 * Base for fullscreen promos whose orientation comes from the "orientation" extra.
 */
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
        this.setRequestedOrientation(this.getOrientation(intent));
    }

    private final int getOrientation(Intent intent) {
        // Only 1 (SCREEN_ORIENTATION_PORTRAIT) gives 7, sensor portrait. Any other value gives 6,
        // sensor landscape, including a missing extra, which reads as -1.
        return intent.getIntExtra("orientation", -1) != 1?6:7;
    }
}
