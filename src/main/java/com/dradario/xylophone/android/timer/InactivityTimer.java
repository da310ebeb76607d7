/*
 * Calls SettingsHelper.update with true as soon as start runs and with false after a timeout,
 * always on the main thread. Timer tasks run on a background thread and go through
 * MainThreadDispatcher. That dispatcher posts show and hide updates to the main looper and reads
 * the last-shown value synchronously. A caller runs start, then stop to hide early, and release to
 * cancel the timer.
 */
package com.dradario.xylophone.android.timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dradario.core.settings.BundleProvider;
import com.dradario.core.settings.ParamBundle;
import com.dradario.xylophone.android.utils.SettingsHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public final class InactivityTimer {
    public InactivityTimer(Activity activity, int timeoutMs) {
        dispatcher = new MainThreadDispatcher(activity);
        this.timeoutMs = timeoutMs;
    }

    public InactivityTimer(Activity activity) {
        this(activity, 60000);
    }

    public void start() {
        active = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // With a delay of 0, the show update is posted right away from the timer thread.
        timer.schedule(new InactivityTimer.ShowTask(dispatcher), 0);
        // A timeoutMs of INFINITY schedules no hide, so only stop hides.
        if (INFINITY != timeoutMs) {
            // Read on the calling thread, not posted; it returns SettingsHelper.read for the
            // activity.
            int remaining = lastShownMs();
            // With a timeout of 60000, a read of 20000 gives 40000. A read of 70000 is not below
            // the timeout and becomes the delay as is.
            remaining = remaining < timeoutMs ? timeoutMs - remaining : remaining;
            timer.schedule(new InactivityTimer.HideTask(dispatcher), remaining);
        }
    }

    public void stop() {
        active = false;
        if (timer != null) {
            // Posted straight to the main thread, as release cancels the timer with its tasks.
            dispatcher.dispatch(HIDE_VIEW, null);
        }
    }

    public void release() {
        // stop runs only while active, so releasing an idle timer posts no hide.
        if (active) {
            stop();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static final int INFINITY = -1;

    // Request codes handled by MainThreadDispatcher
    private static final int SHOW_VIEW = -3;
    private static final int HIDE_VIEW = -4;
    private static final int GET_LAST_SHOWN_MS = -5;

    private int lastShownMs() {
        return dispatcher.dispatch(GET_LAST_SHOWN_MS, new ParamBundle()).getInt();
    }

    /**
     * Non-null from construction, so stop posts a hide even before start; start replaces it.
     */
    private Timer timer = new Timer();
    private boolean active;

    private int timeoutMs;
    private final BundleProvider dispatcher;

    private static class MainThreadDispatcher implements BundleProvider {
        MainThreadDispatcher(Activity activity) {
            activityRef = new WeakReference<>(activity);
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public ParamBundle dispatch(int code, ParamBundle bundle) {
            switch (code) {
                case SHOW_VIEW:
                    handler.post(() -> SettingsHelper.update(activityRef.get(), true));
                    break;
                case HIDE_VIEW:
                    handler.post(() -> SettingsHelper.update(activityRef.get(), false));
                    break;
                case GET_LAST_SHOWN_MS:
                    bundle.putInt(SettingsHelper.read(activityRef.get()));
                    break;
            }
            return bundle;
        }

        private final WeakReference<Activity> activityRef;
        private final Handler handler;
    }

    private static class ShowTask extends TimerTask {
        ShowTask(BundleProvider dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public void run() {
            if (dispatcher != null) {
                dispatcher.dispatch(SHOW_VIEW, null);
            }
        }

        private final BundleProvider dispatcher;
    }

    private static class HideTask extends TimerTask {
        HideTask(BundleProvider dispatcher) {
            this.dispatcher = dispatcher;
        }

        @Override
        public void run() {
            if (dispatcher != null) {
                dispatcher.dispatch(HIDE_VIEW, null);
            }
        }

        private final BundleProvider dispatcher;
    }
}
