/*
 * Handles promo flow actions for interstitial campaigns. A precache action with no loaded ad only
 * starts a load and lets the flow carry on. An impression is claimed by returning true; it either
 * shows an ad that is already loaded, or loads one and shows it when ready, with a progress dialog
 * covering the wait. Each impression installs a fresh AdvtEventListener with a load timeout, and
 * results go back to the FlowController. The shared handled flag makes cancel and click reach the
 * controller at most once per impression, and ActivityTracker keeps currentActivity so that
 * showing only happens while one of the app's activities is started.
 */
package com.dradario.xylophone.android.promos;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.dradario.android.advt.Advt;
import com.dradario.android.advt.AdvtError;
import com.dradario.android.advt.AdvtListener;
import com.dradario.android.advt.AdvtManager;
import com.dradario.android.advt.AdvtType;
import com.dradario.android.advt.Interstitial;
import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.custoppromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.config.campaign.InterstitialPromoConfig;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.dradario.custoppromos.utils.ProgressDialogHelper;
import com.dradario.threading.MainThreadExecutor;
import com.dradario.xylophone.android.ads.AdMobInterstitial;
import com.dradario.xylophone.android.ads.AdvtManagerImpl;
import com.dradario.xylophone.android.utils.NetworkKt;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Handles interstitial promo actions: it precaches the ad, and on an impression it either shows
 * the ad or cancels the promo flow. The activity must also post to the main thread, show the
 * interstitials and handle activity results.
 */
public class InterstitialInterceptor<T extends Activity & MainThreadExecutor & ActivityResultHandler> extends PromoActionInterceptor {

    private static final String TAG = "InterstitialInterceptor";

    private T activity;
    private AdvtManagerImpl advtManager;
    /**
     * Reset to false at each online impression and set to true by the first cancelPromo or
     * clickPromo; while true, later cancels and clicks for that impression are dropped.
     */
    private boolean handled;
    /**
     * Readiness subscriptions from impressions that had to load an AdMobInterstitial; dispose()
     * drops all of them at once.
     */
    private ArrayList<Disposable> subscriptions = new ArrayList<>();
    /**
     * Starts as the host activity, then follows ActivityTracker; it is null while no activity of
     * this app is started, which blocks showing and the dialog.
     */
    private Activity currentActivity;
    private ProgressDialogHelper progressDialog;

    public InterstitialInterceptor(Application application, T activity, AdvtManagerImpl advtManager, ProgressDialogHelper progressDialog) {
        this.activity = activity;
        this.advtManager = advtManager;
        // Keeps currentActivity up to date from activity start and stop events, until the host
        // activity is destroyed.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
        currentActivity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public boolean interceptEvent(final InternalPromoAction action, final FlowController controller) {
        Log.d(TAG, "InterstitialInterceptor ON EVENT " + action);

        final PromoType promoType = controller.getPromoConfig().getPromoType();
        // Any promo type other than INTERSTITIAL_VIDEO is checked as a static interstitial here,
        // whereas toAdvtType maps other types to null.
        AdvtType advtType = promoType == PromoType.INTERSTITIAL_VIDEO ? AdvtType.INTERSTITIAL_VIDEO : AdvtType.INTERSTITIAL_STATIC;
        final boolean isAdvtAlreadyLoaded = advtManager.isAdvtLoaded(advtType);
        boolean isPrecache = InternalPromoAction.PROMO_PRECACHE.equals(action);

        // A precache action whose ad is already loaded falls through to the next check and also
        // returns false, because it is not an impression.
        if (isPrecache && !isAdvtAlreadyLoaded) {
            Log.v(TAG, "interstitial is really precaching");
            preloadAdvt(promoType, action);
            return false;
        }

        if (!(InternalPromoAction.PROMO_IMPRESSION.equals(action))) {
            return false;
        }

        // Offline impressions are claimed but nothing is shown, cancelled or reset, so the flow
        // gets no outcome from this call.
        if (!NetworkKt.isOnline(activity)) {
            return true;
        }

        handled = false;

        // Queued through the host's post, so it runs after the current work; if no cancel or click
        // has marked the impression as handled by then, the flow is cancelled and handled becomes
        // true.
        activity.post(() -> cancelIfUnhandled(controller));

        if (advtManager != null) {
            // showAfterLoad is true only when the ad was not yet loaded, so onAdLoaded shows the
            // ad only in the load-and-wait path.
            advtManager.setAdvtListener(new AdvtEventListener(controller, advtManager, !isAdvtAlreadyLoaded));

            // A loaded ad with no started activity takes the load path, so it is shown later when
            // the load or readiness signal arrives.
            if (isAdvtAlreadyLoaded && currentActivity != null) {
                showAdvt(promoType);
            } else {
                preloadAdvt(promoType, action);
                Advt advt = advtManager.findByType(advtType);
                // For AdMob ads, the first readiness value decides the outcome on the main thread:
                // true shows the ad and false cancels the promo. firstOrError ends the
                // subscription after that one value.
                if (advt != null && advt instanceof AdMobInterstitial) {
                    Consumer<Boolean> onPrecacheResult = ready -> onPrecacheResult(promoType, controller, ready);
                    subscriptions.add(((AdMobInterstitial) advt).observeReady()
                            .observeOn(AndroidSchedulers.mainThread())
                            .firstOrError()
                            .subscribe(onPrecacheResult));
                }
            }
        }

        // In the already-loaded path, showAdvt has already hidden the dialog, so the dialog shown
        // here stays up until the listener's open or failure callback, or a cancel, hides it.
        if (currentActivity != null) {
            progressDialog.show(currentActivity);
        }

        return true;
    }

    private void cancelIfUnhandled(final FlowController controller) {
        if (!handled) {
            cancelPromo(controller);
        }
    }

    /**
     * Run by the AdMob readiness subscription with its first emitted value.
     */
    private void onPrecacheResult(final PromoType promoType, final FlowController controller, Boolean result) throws Exception {
        if (result) {
            showAdvt(promoType);
        } else {
            cancelPromo(controller);
        }
    }

    /**
     * Disposes every stored readiness subscription, not just the current impression's, and empties
     * the list so the next impression starts clean.
     */
    public void dispose() {
        for (Disposable disposable : subscriptions) {
            disposable.dispose();
        }
        subscriptions.clear();
    }

    /**
     * Loads only for the two interstitial promo types; any other type gets a null mapping and
     * nothing is loaded.
     */
    private void preloadAdvt(PromoType promoType, InternalPromoAction action) {
        AdvtType advtType = toAdvtType(promoType);
        if (advtType != null) {
            advtManager.loadAdvt(advtType, null);
        }
    }

    private AdvtType toAdvtType(PromoType promoType) {
        if (promoType == PromoType.INTERSTITIAL_STATIC) {
            return AdvtType.INTERSTITIAL_STATIC;
        } else if (promoType == PromoType.INTERSTITIAL_VIDEO) {
            return AdvtType.INTERSTITIAL_VIDEO;
        }

        return null;
    }

    /**
     * Hides the dialog first, then asks the host activity to show the interstitial; any other
     * promo type only hides the dialog.
     */
    private void showAdvt(PromoType type) {
        progressDialog.hide();
        if (type == PromoType.INTERSTITIAL_STATIC) {
            activity.showStaticInterstitial();
        } else if (type == PromoType.INTERSTITIAL_VIDEO) {
            activity.showVideoInterstitial();
        }
    }

    /**
     * The dialog is hidden on every call, but controller.cancel runs only once per impression.
     * Setting handled also stops a later clickPromo from reporting.
     */
    private void cancelPromo(FlowController controller) {
        progressDialog.hide();
        if (!handled) {
            controller.cancel();
            handled = true;
        }
    }

    /**
     * It mirrors cancelPromo: after a click, a later close or timeout cancel is ignored because
     * handled is already true.
     */
    private void clickPromo(FlowController controller) {
        progressDialog.hide();
        if (!handled) {
            controller.click();
            handled = true;
        }
    }

    /**
     * Only activities that pass NetworkKt.isSameApp are tracked. A stop clears currentActivity
     * only if that activity is the tracked one: after A starts and then B starts, a stop of A
     * leaves B tracked.
     */
    private class ActivityTracker extends EmptyActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            if (!NetworkKt.isSameApp(activity)) {
                return;
            }
            currentActivity = activity;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (!NetworkKt.isSameApp(activity)) {
                return;
            }
            if (activity == currentActivity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The host goes with this interceptor, so the tracker leaves the application with it.
            if (activity == InterstitialInterceptor.this.activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    /**
     * There is one listener per impression, and every callback ignores ads that are not
     * Interstitial instances.
     */
    private class AdvtEventListener extends AdvtListener {

        private final FlowController controller;
        private final AdvtManager manager;
        private final Disposable timeout;
        /**
         * Cleared by the timeout, which also drops the readiness subscription, so a late load no
         * longer shows the ad.
         */
        private boolean showOnLoad;

        private AdvtEventListener(FlowController controller, AdvtManager manager, Boolean showAfterLoad) {
            this.controller = controller;
            this.manager = manager;
            this.showOnLoad = showAfterLoad;
            // The promo config must be an InterstitialPromoConfig, or the cast throws. The timer
            // starts here, when the impression sets up the listener.
            int timeoutSec = ((InterstitialPromoConfig) controller.getPromoConfig()).getLoadingTimeoutSec();
            this.timeout = scheduleTimeout(timeoutSec);
        }

        @Override
        public void onAdClicked(Advt ad) {
            super.onAdClicked(ad);
            if (!(ad instanceof Interstitial)) {
                return;
            }
            clickPromo(controller);
        }

        @Override
        public void onAdOpened(Advt ad) {
            Log.d(TAG, "adOpened");

            if (!(ad instanceof Interstitial)) {
                return;
            }
            super.onAdOpened(ad);
            cancelTimeout();
            Log.d(TAG, "hiding progress bar");
            progressDialog.hide();
            controller.show();
        }

        /**
         * The load outcome ends the timeout. When showOnLoad is set, the manager shows the ad with
         * the host activity; currentActivity is only checked for null, and if it is null the promo
         * is cancelled instead.
         */
        @Override
        public void onAdLoaded(Advt ad) {
            super.onAdLoaded(ad);
            if (!(ad instanceof Interstitial)) {
                return;
            }
            cancelTimeout();
            if (showOnLoad) {
                if (currentActivity != null) {
                    advtManager.showAdvt(ad.getType(), activity);
                } else {
                    cancelPromo(controller);
                }
            }
            Log.d(TAG, "adLoaded");
        }

        @Override
        public void onAdClosed(Advt ad) {
            // Closing always requests a cancel, but after a click handled is true, so the
            // controller sees only the click. The listener is then detached from the manager.
            super.onAdClosed(ad);
            if (!(ad instanceof Interstitial)) {
                return;
            }
            Log.d("INTERSTITIAL_BUG", "interstitial canceled via avdmanager listener");
            cancelPromo(controller);
            if (manager != null) {
                manager.setAdvtListener(null);
            }
        }

        /**
         * Only the dialog and the timeout are dealt with here; the controller is not called.
         */
        @Override
        public void onAdFailedToLoad(Advt advt, AdvtError advtError) {
            super.onAdFailedToLoad(advt, advtError);
            if (!(advt instanceof Interstitial)) {
                return;
            }
            progressDialog.hide();
            cancelTimeout();
            Log.d(TAG, "InterstitialInterceptor AD FAIL TO LOAD");
        }

        @Override
        public void onAdFailedToShow(Advt advt, AdvtError advtError) {
            super.onAdFailedToShow(advt, advtError);
            if (!(advt instanceof Interstitial)) {
                return;
            }
            cancelTimeout();
            progressDialog.hide();
            Log.d(TAG, "InterstitialInterceptor AD FAIL TO SHOW");
            // Detaching means later ad events from this manager no longer reach this impression's
            // listener.
            if (manager != null) {
                manager.setAdvtListener(null);
            }
        }

        private Disposable scheduleTimeout(int timeoutSec) {
            // Observable.timer emits on RxJava's computation scheduler, so onTimeout, which hides
            // the progress and ends the flow, is handed to the main thread.
            return Observable.timer(timeoutSec, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimeout);
        }

        /**
         * The cancel is reported only if the impression is not already handled. The dispose call
         * goes to the interceptor and drops all readiness subscriptions.
         */
        private void onTimeout(Long tick) throws Exception {
            cancelPromo(controller);
            showOnLoad = false;
            dispose();
        }

        private void cancelTimeout() {
            if (!timeout.isDisposed()) {
                timeout.dispose();
            }
        }
    }
}
