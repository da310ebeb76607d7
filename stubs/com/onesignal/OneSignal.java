/*
 * Stand-in for OneSignal's push SDK (its servers can't be had here): startInit(context).init() marks push as
 * started for the app; nothing is sent or received.
 */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static volatile Context appContext;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static boolean isStarted() {
        return appContext != null;
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public void init() {
            appContext = context.getApplicationContext();
        }
    }
}
