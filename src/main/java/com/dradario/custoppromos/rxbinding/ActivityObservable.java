/*
 * Turns the application's activity lifecycle callbacks into an Observable of ActivityState values.
 * Each subscription builds its own Listener, registers it with the Application and gives the
 * observer a disposable that unregisters that same Listener, so subscribers come and go
 * independently. Only created, resumed, paused and destroyed events are emitted, each paired with
 * the activity it concerns; started, stopped and save-instance-state callbacks produce nothing.
 * The stream never completes or errors, so a subscriber must dispose to stop receiving events.
 */
package com.dradario.custoppromos.rxbinding;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityObservable extends Observable<ActivityState> {

    private static final String TAG = "ActivityObservable";

    private Application mApplication;
    private Listener mListener;

    /**
     * Returns a cold Observable: nothing is registered until something subscribes, and each
     * subscriber adds one more lifecycle callback to the Application.
     */
    public static Observable<ActivityState> create(final Application application) {
        return new ActivityObservable(application);
    }

    public ActivityObservable(final Application application) {
        mApplication = application;
    }

    @Override
    protected void subscribeActual(Observer<? super ActivityState> observer) {
        // The listener is registered before onSubscribe is called, so lifecycle events can reach
        // the observer before it has its disposable.
        // Each subscription's disposable unregisters that subscription's own listener, not the
        // one a later subscription stored in mListener.
        final Listener listener = this.mListener = new Listener(observer);
        this.mApplication.registerActivityLifecycleCallbacks(listener);
        observer.onSubscribe(new MainThreadDisposable() {
            @Override
            protected void onDispose() {
                mApplication.unregisterActivityLifecycleCallbacks(listener);
            }
        });
    }

    /**
     * Holds one subscriber's observer and forwards selected lifecycle events to it as
     * ActivityState values, on the main thread where the Application delivers lifecycle callbacks.
     */
    private final class Listener extends MainThreadDisposable implements Application.ActivityLifecycleCallbacks {
        private Observer<? super ActivityState> mObserver;

        public Listener(Observer<? super ActivityState> observer) {
            mObserver = observer;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.CREATED));
            }
        }

        /**
         * Required by the callback interface but emits nothing, so observers never see a started,
         * stopped or save-instance-state event.
         */
        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.RESUMED));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.PAUSED));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (mObserver != null) {
                mObserver.onNext(new ActivityState(activity, ActivityState.State.DESTROYED));
            }
        }

        /**
         * Disposing the Listener itself unregisters it from the Application, the same effect as
         * the subscription's own disposable.
         */
        @Override
        protected void onDispose() {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
    }
}
