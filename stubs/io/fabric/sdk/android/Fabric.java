/*
 * Stand-in for Fabric, the crash-reporting SDK's host (its servers can't be had here): it keeps the kits the app
 * starts it with and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static volatile Fabric singleton;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Arrays.asList(kits);
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(kits);
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
