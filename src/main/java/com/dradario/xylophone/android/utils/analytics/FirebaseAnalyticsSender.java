/*
 * Implements the analytics sender contract on top of Firebase Analytics. Every logEvent overload
 * sends a plain event, a parameter map is converted to a string Bundle, and the timed-event and
 * enable calls do nothing.
 */
package com.dradario.xylophone.android.utils.analytics;

import android.content.Context;
import android.os.Bundle;

import com.dradario.analytics.AnalyticsSender;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Map;

/**
 * Sends events to the Firebase Analytics
 */
public class FirebaseAnalyticsSender implements AnalyticsSender {

    private final FirebaseAnalytics firebase;

    public FirebaseAnalyticsSender(Context context) {
        // The application context is used, so the sender does not keep the given context alive.
        this.firebase = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    @Override
    public void endTimedEvent(String eventName) {
        // Method is not supported.
    }

    @Override
    public void logEvent(String eventName, boolean isTimed) {
        // The timed flag is ignored, so a timed event is sent like any other.
        firebase.logEvent(eventName, null);
    }

    @Override
    public void logEvent(String eventName) {
        firebase.logEvent(eventName, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Method is not supported.
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        firebase.logEvent(eventName, toBundle(params));
    }

    /**
     * Null params give a null Bundle, meaning the event has no parameters, while an empty map
     * gives an empty Bundle; each entry is stored as a string.
     */
    private Bundle toBundle(Map<String, String> params) {
        Bundle bundle = null;
        if (params != null) {
            bundle = new Bundle();

            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }
}
