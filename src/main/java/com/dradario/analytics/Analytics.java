package com.dradario.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Passes each event to every added sender while enabled, and to none while disabled. The instance
 * that build() was called on is the one getInstance() returns.
 */
public class Analytics {

    private static Analytics instance;

    private final List<AnalyticsSender> senders = new ArrayList<>();
    private boolean enabled = true;

    public static Analytics getInstance() {
        return instance;
    }

    public Analytics addSender(AnalyticsSender sender) {
        senders.add(sender);
        return this;
    }

    public Analytics build() {
        instance = this;
        return this;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (AnalyticsSender sender : senders) {
            sender.setEnabled(enabled);
        }
    }

    public void logEvent(String eventName) {
        if (enabled) {
            for (AnalyticsSender sender : senders) {
                sender.logEvent(eventName);
            }
        }
    }

    public void logEvent(String eventName, Map<String, String> params) {
        if (enabled) {
            for (AnalyticsSender sender : senders) {
                sender.logEvent(eventName, params);
            }
        }
    }

    public void logEvent(String eventName, boolean isTimed) {
        if (enabled) {
            for (AnalyticsSender sender : senders) {
                sender.logEvent(eventName, isTimed);
            }
        }
    }

    public void logEventWithParams(String eventName, Map<String, String> params) {
        logEvent(eventName, params);
    }

    public void endTimedEvent(String eventName) {
        if (enabled) {
            for (AnalyticsSender sender : senders) {
                sender.endTimedEvent(eventName);
            }
        }
    }
}
