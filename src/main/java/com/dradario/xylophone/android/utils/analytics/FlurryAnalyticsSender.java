/*
 * Extends FlurrySender so that every Flurry event, including timed events and their end calls,
 * carries the current session number from NetworkKt.withSessionParams.
 */
package com.dradario.xylophone.android.utils.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.dradario.analytics.flurry.FlurrySender;
import com.dradario.xylophone.android.utils.NetworkKt;

import java.util.Map;

public class FlurryAnalyticsSender extends FlurrySender {

    private Context appContext;

    public FlurryAnalyticsSender(Context context, String apiKey) {
        super(context, apiKey);
        // The application context is kept so that the preferences can be read on every event; each
        // call therefore picks up the latest stored session number.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void logEvent(String eventName) {
        // Null params produce a map that holds only the "session" entry.
        FlurryAgent.logEvent(eventName, NetworkKt.withSessionParams(appContext, null));
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, NetworkKt.withSessionParams(appContext, params));
    }

    @Override
    public void logEvent(String eventName, boolean timed) {
        FlurryAgent.logEvent(eventName, NetworkKt.withSessionParams(appContext, null), timed);
    }

    @Override
    public void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName, NetworkKt.withSessionParams(appContext, null));
    }
}
