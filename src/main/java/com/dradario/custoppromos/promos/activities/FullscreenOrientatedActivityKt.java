/*
 * Holds the intent extra key for the requested banner orientation.
 */
package com.dradario.custoppromos.promos.activities;

public final class FullscreenOrientatedActivityKt {

    public static final String DEFAULT_ORIENTATION_KEY = "orientation";
}
