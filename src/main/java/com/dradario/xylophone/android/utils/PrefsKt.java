/*
 * Reads the app's private SharedPreferences file; getSession returns the stored session number, or
 * 0 when none has been saved.
 */
package com.dradario.xylophone.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsKt {

    public static final SharedPreferences getPrefs(final Context context) {
        return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    public static final int getSession(Context context) {
        return getPrefs(context).getInt("session_1", 0);
    }

    private static final String getPrefsName() {
        return "com.dradario.xylophone.XylophoneScreen";
    }
}
