package com.dradario.custoppromos.rxbinding;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * One lifecycle step of an activity. The activity is held weakly.
 */
public class ActivityState {
    public final WeakReference<Activity> activity;
    public final State state;

    public ActivityState(Activity activity, State state) {
        this.activity = new WeakReference<>(activity);
        this.state = state;
    }

    public enum State {
        CREATED, RESUMED, PAUSED, DESTROYED
    }
}
