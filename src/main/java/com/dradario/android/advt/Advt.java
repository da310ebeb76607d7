package com.dradario.android.advt;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Base abstract class for Banner, Interstitial.
 * <p>
 * Loads and shows an ad and notifies its listener about state changes.
 */

public abstract class Advt<T> {
    protected static final String TAG = "Ads";

    /**
     * {@link AdvtType#BANNER} | {@link AdvtType#INTERSTITIAL_STATIC}, {@link AdvtType#INTERSTITIAL_VIDEO}, {@link AdvtType#REWARDED_VIDEO}
     */
    private final AdvtType type;

    /**
     * Track source of impression.
     */
    protected String impressionSource;
    protected String publisherId;
    protected T view;
    /**
     * The activity is held weakly so this object does not keep a finished activity alive.
     * getActivity() and the deprecated show() and resume() may therefore see null once it is
     * collected.
     */
    private WeakReference<Activity> activityRef;
    private AdvtListener listener = null;
    protected boolean isLoaded = false;
    /* When not active, loading fails immediately with NOT_ACTIVE. */
    protected boolean isActive = true;
    /**
     * A default advt can't be deactivated and is reloaded after a delay when it fails to load.
     */
    protected boolean isDefault = false;
    protected boolean testingEnabled = false;
    protected int priority = Integer.MAX_VALUE;

    /**
     * The type is fixed here and never changes afterwards. AdvtManager files each advt under this
     * type.
     */
    public Advt(Activity activity, AdvtType type) {
        this.activityRef = new WeakReference<>(activity);
        this.type = type;
    }

    public AdvtType getType() {
        return type;
    }

    public void setImpressionSource(String impressionSource) {
        this.impressionSource = impressionSource;
    }

    public String getImpressionSource() {
        return impressionSource;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    protected abstract void loadAd(AdvtParams advtParams);

    public abstract void show(Activity activity);

    public void pause() {
    }

    /**
     * A null activity is ignored, so the last activity reference is kept.
     */
    public void resume(Activity activity) {
        if (activity != null)
            activityRef = new WeakReference<>(activity);
    }

    public void destroy() {

    }

    /**
     * Wraps the given map itself, not a copy, so add() writes into the caller's map. A null map is
     * replaced by a new map with initial capacity 4.
     */
    public static class AdvtParams {

        private final HashMap<Object, Object> params;

        public AdvtParams() {
            this(null);
        }

        public AdvtParams(HashMap<Object, Object> params) {
            this.params = (params == null ? new HashMap<>(4) : params);
        }

        public AdvtParams add(Object key, Object value) {
            params.put(key, value);
            return this;
        }

        public HashMap<Object, Object> getParams() {
            return params;
        }
    }

    public final void load() {
        load(null);
    }

    /**
     * An inactive advt never reaches loadAd(). It reports NOT_ACTIVE to its listener straight
     * away, before this call returns.
     */
    public final void load(AdvtParams advtParams) {
        if (isActive) {
            loadAd(advtParams);
        } else {
            onFailedToLoad(AdvtError.NOT_ACTIVE);
        }
    }

    /**
     * Notify subscribers that Advt is loaded.
     */
    protected void onLoaded() {
        isLoaded = true;
        // Each notifier does nothing while no listener is set.
        if (listener != null)
            listener.onAdLoaded(this);
    }

    /**
     * Notify subscribers that Advt is failed to loaded.
     */
    protected void onFailedToLoad(AdvtError error) {
        isLoaded = false;
        if (listener != null)
            listener.onAdFailedToLoad(this, error);
    }

    protected void onFailedToShow(AdvtError error) {
        if (listener != null)
            listener.onAdFailedToShow(this, error);
    }

    /**
     * Notify subscribers what Advt opened on top of current Application state.
     */
    protected void onOpened() {
        if (listener != null)
            listener.onAdOpened(this);
    }

    /**
     * Notify subscribers that Advt closed.
     */
    protected void onClosed() {
        isLoaded = false;
        if (listener != null)
            listener.onAdClosed(this);
    }

    protected void onClicked() {
        if (listener != null)
            listener.onAdClicked(this);
    }

    /**
     * Check connectivity on Emulator/Phone
     *
     * @param context - Any context
     */
    protected boolean isNetworkAvailable(Context context) {
        // Uses the application context, so any Context may be passed. The result is false when
        // there is no active network, or when that network is not both connected and available.
        final ConnectivityManager conMgr = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public void enableTesting() {
        testingEnabled = true;
    }

    /**
     * @return - {@link T} the ad's view
     */
    public T getView() {
        return view;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void setAdvtListener(AdvtListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean isActive) {
        // A default advt ignores setActive(false). The check only applies at call time, so calling
        // setDefault(true) after setActive(false) leaves the advt inactive.
        this.isActive = (isDefault && !isActive ? true : isActive);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public Activity getActivity() {
        return activityRef.get();
    }


    /**
     * Replace with {@link #show(Activity)}
     */
    @Deprecated
    public void show() {
        // Passes whatever the weak reference still holds, which may be null.
        show(activityRef.get());
    }

    /**
     * Replace with {@link #resume(Activity)}
     */
    @Deprecated
    public void resume() {
        resume(activityRef.get());
    }
}
