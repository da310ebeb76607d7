package com.dradario.analytics.senders;

import com.dradario.analytics.AnalyticsSender;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.helper.ConfigHelper;

import java.util.Map;

/**
 * Hands each event to the promo library as a promo event of the same name, so campaigns can be
 * shown on it.
 */
public class ConfigHelperSender implements AnalyticsSender {

    private final ConfigHelper configHelper;

    public ConfigHelperSender(ConfigHelper configHelper) {
        this.configHelper = configHelper;
    }

    @Override
    public void logEvent(String eventName) {
        configHelper.onEvent(PromoEvent.fromString(eventName));
    }

    @Override
    public void logEvent(String eventName, boolean isTimed) {
        configHelper.onEvent(PromoEvent.fromString(eventName));
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        configHelper.onEvent(PromoEvent.fromString(eventName, params));
    }

    @Override
    public void endTimedEvent(String eventName) {
        // Method is not supported.
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Method is not supported.
    }
}
