/*
 * Stand-in for Google's App Indexing API (its servers can't be had here): start and end of a viewed action are
 * kept per connected client, nothing is sent.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        private final Map<GoogleApiClient, Action> started = new WeakHashMap<>();

        public synchronized void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) started.put(client, action);
        }

        public synchronized void end(GoogleApiClient client, Action action) {
            started.remove(client);
        }

        public synchronized Action getStarted(GoogleApiClient client) {
            return started.get(client);
        }
    }
}
