// Stand-in for Google Mobile Ads (AdMob) AdRequest and its Builder: keeps the network extras and test devices.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Builder builder) {
        extras = builder.extras;
    }

    /** Whether the request asks for non-personalised ads ("npa" = "1" in some network's extras). */
    boolean isNonPersonalized() {
        for (Bundle bundle : extras.values())
            if ("1".equals(bundle.getString("npa")))
                return true;
        return false;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            extras.put(adapterClass, networkExtras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
