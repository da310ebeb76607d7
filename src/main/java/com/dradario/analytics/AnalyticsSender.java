package com.dradario.analytics;

import java.util.Map;

/**
 * One analytics service that Analytics hands every event to.
 */
public interface AnalyticsSender {

    void logEvent(String eventName);

    void logEvent(String eventName, boolean isTimed);

    void logEvent(String eventName, Map<String, String> params);

    void endTimedEvent(String eventName);

    void setEnabled(boolean enabled);
}
