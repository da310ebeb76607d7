package com.dradario.xylophone.android.utils;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * The inactivity timer's view: the screen is kept on while it is shown. How long it was last
 * shown is stored, in ms, for the next start of the timer.
 */
public final class SettingsHelper {
    private static final String SHOWN_AT = "inactivity_shown_at";
    private static final String SHOWN_MS = "inactivity_shown_ms";

    public static void update(Activity activity, boolean shown) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setKeepScreenOn(shown);
        SharedPreferences prefs = PrefsKt.getPrefs(activity);
        long now = System.currentTimeMillis();
        if (shown) {
            prefs.edit().putLong(SHOWN_AT, now).apply();
        } else {
            prefs.edit().putInt(SHOWN_MS, (int) (now - prefs.getLong(SHOWN_AT, now))).apply();
        }
    }

    public static int read(Activity activity) {
        return activity == null ? 0 : PrefsKt.getPrefs(activity).getInt(SHOWN_MS, 0);
    }
}
