// Stand-in for ironSource's IronSource: keeps the consent flag and logs the activity's pause and resume.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

public final class IronSource {
    private static boolean consent;

    public static void setConsent(boolean consent) {
        IronSource.consent = consent;
    }

    public static void onResume(Activity activity) {
        Log.d("IronSource", "resumed " + activity.getLocalClassName() + ", consent " + consent);
    }

    public static void onPause(Activity activity) {
        Log.d("IronSource", "paused " + activity.getLocalClassName());
    }
}
