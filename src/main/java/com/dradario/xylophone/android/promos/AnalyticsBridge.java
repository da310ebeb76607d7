package com.dradario.xylophone.android.promos;

import com.dradario.analytics.AnalyticsManager;
import com.dradario.custoppromos.logger.Analytics;

import java.util.Map;

/**
 * Passes promo events, with their parameters unchanged, to the shared AnalyticsManager instance.
 */
public class AnalyticsBridge implements Analytics {
    @Override
    public void send(String eventName) {
        AnalyticsManager.getInstance().logEvent(eventName);
    }

    @Override
    public void send(String eventName, Map<String, String> params){
        AnalyticsManager.getInstance().logEvent(eventName, params);
    }
}
