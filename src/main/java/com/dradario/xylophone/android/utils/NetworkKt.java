/*
 * Holds static helpers used by the promo and analytics code. They check network presence, test
 * whether an activity belongs to this app by package name, and add the stored session number to
 * analytics parameter maps.
 */
package com.dradario.xylophone.android.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.Map;

public final class NetworkKt {

    public static final boolean isOnline(Context context) {

        boolean online;
        // A null context or a missing ConnectivityManager counts as offline; otherwise any active
        // network info counts as online.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
            online = ((connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null) != null);
        } else {
            online = false;
        }

        if (!online) {
            return false;
        }

        return true;
    }

    // Whether the activity's package name matches the application's package name.
    public static final boolean isSameApp(Activity activity) {

        String activityPackage = activity.getClass().getPackage().getName();
        String appPackage = activity.getApplication().getClass().getPackage().getName();

        // This is a case-sensitive substring test rather than equality: the activity package
        // "a.b.app.ui" contains the application package "a.b.app", so it counts as the same app.
        return StringsKt.contains(activityPackage, appPackage, false);
    }

    public static final Map<String, String> withSessionParams(Context context, Map<String, String> params) {

        Map<String, String> result;
        // With a null context the caller's params are dropped and an empty map is returned.
        if (context != null) {
            Map<String, String> source;
            if (params != null) {
                source = params;
            } else {
                source = MapsKt.emptyMap();
            }

            // The caller's map is copied rather than changed, and the "session" entry overwrites
            // any key of that name; for example {a=1} with stored session 3 gives {a=1,
            // session=3}.
            Map<String, String> map = MapsKt.toMutableMap(source);
            map.put("session", String.valueOf(PrefsKt.getSession(context)));
            return map;
        } else {
            result = MapsKt.emptyMap();
        }

        return result;
    }
}
