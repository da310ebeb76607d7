package com.dradario.custoppromos.logger;

import java.util.Map;

/**
 * Process-wide analytics entry of the library; sends to the implementation injected last.
 */
public final class PromoAnalytics implements Analytics {

    private static final PromoAnalytics INSTANCE = new PromoAnalytics();

    private Analytics impl = Analytics.EMPTY_IMPL;

    public static void injectImpl(Analytics analytics) {
        INSTANCE.impl = analytics;
    }

    public static PromoAnalytics getInstance() {
        return INSTANCE;
    }

    @Override
    public void send(String eventName) {
        impl.send(eventName);
    }

    @Override
    public void send(String eventName, Map<String, String> params) {
        impl.send(eventName, params);
    }
}
