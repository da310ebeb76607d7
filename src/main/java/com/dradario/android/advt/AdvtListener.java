package com.dradario.android.advt;

import android.util.Log;

/**
 * Callback / Observer class for listening Advt state.
 * Debug logs are disabled by default.
 * Enable with {@link #debugLogsEnabled(boolean)}
 */
public abstract class AdvtListener {

    /**
     * The same tag as Advt.TAG, so all ad logs share one logcat tag.
     */
    static final String TAG = "Ads";

    /**
     * Every callback below only logs, and only when this flag is true. Subclasses that call super
     * keep this logging.
     */
    private boolean debugLogsEnabled = false;

    /**
     * @param advt - source of callback.
     */
    public void onAdLoaded(Advt advt) {
        if (debugLogsEnabled)
            Log.d(TAG, advt.getClass().getSimpleName() + " onAdLoaded");
    }

    /**
     * @param advt - source of callback.
     */
    public void onAdFailedToLoad(Advt advt, AdvtError error) {
        if (debugLogsEnabled)
            Log.d(TAG, advt.getClass().getSimpleName() + " onAdFailedToLoad , error: " + error);
    }

    /**
     * @param advt - source of callback.
     */
    public void onAdOpened(Advt advt) {
        if (debugLogsEnabled)
            Log.d(TAG, advt.getClass().getSimpleName() + " onAdOpened");
    }

    public void onAdClosed(Advt advt) {
        if (debugLogsEnabled)
            Log.d(TAG, advt.getClass().getSimpleName() + " onAdClosed");
    }

    public void onAdFailedToShow(Advt advt, AdvtError error) {
        if (debugLogsEnabled)
            Log.d(TAG, advt.getClass().getSimpleName() + " onAdFailedToShow , error: " + error);
    }

    public void onAdClicked(Advt advt) {
        if (debugLogsEnabled)
            Log.d(TAG, advt.getClass().getSimpleName() + " onAdClicked");
    }

    /**
     * Replace by {@link #debugLogsEnabled(boolean)}
     */
    @Deprecated
    public void setLoggable(boolean loggable) {
        // Sets the same flag as debugLogsEnabled(boolean).
        this.debugLogsEnabled = loggable;
    }

    /**
     * @param debugLogsEnabled - enabled advt logs printing to logcat
     *                         {@link #onAdLoaded(Advt)}, {@link #onAdFailedToLoad(Advt, AdvtError)}, {@link #onAdOpened(Advt)}
     */
    public void debugLogsEnabled(boolean debugLogsEnabled) {
        this.debugLogsEnabled = debugLogsEnabled;
    }
}
