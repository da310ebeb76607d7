/*
 * Derives a foreground/background AppState stream for the whole app from three Android signals:
 * activity starts, memory-trim calls at or above the UI-hidden level, and screen on/off
 * broadcasts. Each subscription creates its own AppStateMonitor, which registers all three
 * listeners on start and keeps the last known state. It emits only when that state changes, except
 * for the first activity start, which always emits FOREGROUND. Disposing stops the monitor and
 * drops its emitter. Nothing is emitted on subscribe; the first value arrives with the first
 * qualifying event.
 */
package com.dradario.custoppromos.rxbinding;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.dradario.custoppromos.AppState;
import com.dradario.custoppromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custoppromos.logger.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppStateObservable implements ObservableOnSubscribe<AppState> {

    private static final String TAG = "AppStateObservable";
    private final Application mApplication;
    private final Logger mLogger;

    /**
     * Cold: each subscriber gets a fresh monitor, its own first-launch flag and its own starting
     * BACKGROUND state.
     */
    public static Observable<AppState> ownImpl(Application application, Logger logger) {
        return Observable.create(new AppStateObservable(application, logger));
    }

    private AppStateObservable(Application application, Logger logger) {
        mApplication = application;
        mLogger = logger;
    }

    @Override
    public void subscribe(ObservableEmitter<AppState> emitter) throws Exception {
        // Every subscription has its own monitor, so disposing one leaves the others registered.
        // The emitter is set before start so the first callback already has a target.
        final AppStateMonitor monitor = new AppStateMonitor(mApplication, mLogger);
        monitor.setEmitter(emitter);
        monitor.start();
        // MainThreadDisposable runs onDispose on the main thread, the thread the registered
        // callbacks fire on, so teardown does not overlap a callback; the monitor is stopped
        // before its emitter is cleared.
        emitter.setDisposable(new MainThreadDisposable() {
            @Override
            protected void onDispose() {
                monitor.stop();
                monitor.setEmitter(null);
            }
        });
    }

    private class AppStateMonitor {
        private static final String TAG = "AppStateMonitor";

        private final Application.ActivityLifecycleCallbacks activityStartedCallback;
        private final ComponentCallbacks2 uiHiddenCallback;
        private final BroadcastReceiver screenOffBroadcastReceiver;
        /**
         * Starts true and is cleared by the first activity start that this subscription sees.
         */
        private final AtomicBoolean isFirstLaunch;
        private final Application app;
        private final Logger mLogger;
        /**
         * Set to null on dispose; every emit checks it, so a callback that still arrives
         * afterwards is dropped.
         */
        private Emitter<? super AppState> mEmitter;

        /**
         * Starts as BACKGROUND, so the first activity start or screen-on moves it to FOREGROUND.
         */
        private AppState appState;

        private AppStateMonitor(Application app, Logger logger) {
            this.activityStartedCallback = new ActivityStartedCallback();
            this.uiHiddenCallback = new UiHiddenCallback();
            this.screenOffBroadcastReceiver = new ScreenOffBroadcastReceiver();
            this.isFirstLaunch = new AtomicBoolean(true);
            this.appState = AppState.BACKGROUND;
            this.app = app;
            this.mLogger = logger;
        }

        public void setEmitter(Emitter<? super AppState> e) {
            mEmitter = e;
        }

        /**
         * Must be paired with exactly one stop: unregisterReceiver throws IllegalArgumentException
         * for a receiver that is not registered. Both screen actions share one filter so a single
         * receiver sees off and on.
         */
        public void start() {
            app.registerActivityLifecycleCallbacks(activityStartedCallback);
            app.registerComponentCallbacks(uiHiddenCallback);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);
            iFilter.addAction(Intent.ACTION_SCREEN_ON);
            app.registerReceiver(screenOffBroadcastReceiver, iFilter);
        }

        public void stop() {
            app.unregisterActivityLifecycleCallbacks(activityStartedCallback);
            app.unregisterComponentCallbacks(uiHiddenCallback);
            app.unregisterReceiver(screenOffBroadcastReceiver);
        }

        private boolean isAppInForeground() {
            return appState == AppState.FOREGROUND;
        }

        private boolean isAppInBackground() {
            return appState == AppState.BACKGROUND;
        }

        /**
         * The state is updated before emitting, so the guards in the other callbacks see the new
         * value from then on.
         */
        private void onAppDidEnterForeground() {
            mLogger.d(TAG, "onAppDidEnterForeground");
            appState = AppState.FOREGROUND;
            if (mEmitter != null) {
                mEmitter.onNext(appState);
            }
        }

        private void onAppDidEnterBackground() {
            mLogger.d(TAG, "onAppDidEnterBackground");
            appState = AppState.BACKGROUND;
            if (mEmitter != null) {
                mEmitter.onNext(appState);
            }
        }

        private class ActivityStartedCallback extends EmptyActivityLifecycleCallbacks {
            @Override
            public void onActivityStarted(Activity activity) {
                mLogger.d(TAG, "onActivityStarted");
                // compareAndSet lets exactly one start take this branch. It emits even if a
                // screen-on already set FOREGROUND, so that sequence yields FOREGROUND twice.
                // Later starts emit only from BACKGROUND, for example when returning after a
                // UI-hidden trim.
                if (isFirstLaunch.compareAndSet(true, false)) {
                    onAppDidEnterForeground();
                } else {
                    mLogger.d(TAG, "activityStarted, notFirstLaunch");
                    if (isAppInBackground()) {
                        onAppDidEnterForeground();
                    }
                }
            }

            /**
             * Only logged; the move to background comes from onTrimMemory and screen-off, not from
             * activity stops.
             */
            @Override
            public void onActivityStopped(Activity activity) {
                mLogger.d(TAG, "onActivityStopped");
            }
        }

        private class ScreenOffBroadcastReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Trace: in FOREGROUND, screen off emits BACKGROUND; screen on then emits
                // FOREGROUND even if no activity is visible, since only appState is checked. Other
                // actions are ignored.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    mLogger.d(TAG, "onReceive screenOff");
                    if (isAppInForeground()) {
                        onAppDidEnterBackground();
                    }
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    mLogger.d(TAG, "onReceive screenOn");
                    if (isAppInBackground()) {
                        onAppDidEnterForeground();
                    }
                }
            }
        }

        private class UiHiddenCallback implements ComponentCallbacks2 {
            @Override
            public void onTrimMemory(int level) {
                mLogger.d(TAG, "onTrimMemory");

                // Trim levels are compared numerically: the running-level trims sit below
                // UI_HIDDEN and are ignored, while UI_HIDDEN and the background levels above it
                // count as leaving the foreground.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    if (isAppInForeground()) {
                        onAppDidEnterBackground();
                    }
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {

            }
        }
    }
}
