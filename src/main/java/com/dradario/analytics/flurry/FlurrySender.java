package com.dradario.analytics.flurry;

import android.content.Context;

import com.dradario.analytics.AnalyticsSender;
import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends events to Flurry, which is started with the given API key.
 */
public class FlurrySender implements AnalyticsSender {

    public FlurrySender(Context context, String apiKey) {
        FlurryAgent.init(context, apiKey);
    }

    @Override
    public void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    @Override
    public void logEvent(String eventName, boolean isTimed) {
        FlurryAgent.logEvent(eventName, isTimed);
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    @Override
    public void endTimedEvent(String eventName) {
        FlurryAgent.endTimedEvent(eventName);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Method is not supported.
    }
}
