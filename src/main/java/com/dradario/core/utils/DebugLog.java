/*
 * Global debug logging switch: log() passes messages to libGDX's debug channel only while the
 * static enabled flag is true.
 */
package com.dradario.core.utils;

import com.badlogic.gdx.Gdx;

public class DebugLog {
    public static boolean enabled = false;

    public static void log(String message) {
        logIf(message, isEnabled());
    }

    public static void logIf(String message, boolean condition) {
        if (condition) Gdx.app.debug("LOG_TAG", message);
    }

    private static boolean isEnabled() {
        return enabled;
    }

}
