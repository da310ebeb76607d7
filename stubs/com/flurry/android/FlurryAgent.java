// Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent), whose servers can't be had here.
// Only the members the app calls; events are written to the Android log instead of being sent.
package com.flurry.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static final Map<String, Long> timedEvents = new HashMap<>();

    private FlurryAgent() {
    }

    /**
     * The key is only logged; the real init also sets up the agent's sessions.
     */
    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null, false);
    }

    public static void logEvent(String eventName, boolean timed) {
        logEvent(eventName, null, timed);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params, false);
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean timed) {
        if (timed) {
            timedEvents.put(eventName, SystemClock.elapsedRealtime());
        }
        Log.i(TAG, "event " + eventName + (params != null ? " " + params : "") + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventName) {
        endTimedEvent(eventName, null);
    }

    public static void endTimedEvent(String eventName, Map<String, String> params) {
        Long start = timedEvents.remove(eventName);
        if (start != null) {
            Log.i(TAG, "end " + eventName + (params != null ? " " + params : "") + " after "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
