package com.dradario.xylophone.android.promos;

import com.dradario.custoppromos.logger.Analytics;

import java.util.Map;

/**
 * Passes promo events, with their parameters unchanged, to the shared com.dradario.analytics.Analytics instance.
 */
public class AnalyticsBridge implements Analytics {
    @Override
    public void send(String eventName) {
        com.dradario.analytics.Analytics.getInstance().logEvent(eventName);
    }

    @Override
    public void send(String eventName, Map<String, String> params){
        com.dradario.analytics.Analytics.getInstance().logEvent(eventName, params);
    }
}
