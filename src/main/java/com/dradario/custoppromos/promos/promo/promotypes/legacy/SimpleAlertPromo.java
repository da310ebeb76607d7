/*
 * Shows a rotating alert dialog with title, description and two buttons on the given activity. An
 * application-wide lifecycle callback is registered after the dialog is shown. The callback
 * dismisses the dialog on pause and shows it again on resume of the same activity, and it
 * unregisters itself once the dialog is gone or another activity resumes. Showing is gated by a
 * total click limit on top of the base handler checks.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custoppromos.promos.config.SimpleAlertPromoConfig;

import java.lang.ref.WeakReference;

public class SimpleAlertPromo extends RotatorPromo<SimpleAlertPromoConfig> {
    /**
     * mDialog is null once the dialog has been hidden by a button; the lifecycle callback treats
     * null as the signal to unregister.
     */
    private Dialog mDialog;
    /**
     * A weak reference, so the registered callback does not keep a finished activity alive.
     */
    private WeakReference<Activity> mActivity;

    public SimpleAlertPromo(SimpleAlertPromoConfig promoConfig) {
        super(promoConfig);
    }

    private void unregisterCallbacks(Application context) {
        context.unregisterActivityLifecycleCallbacks(mAutoDismiss);
    }

    private Application.ActivityLifecycleCallbacks mAutoDismiss = new EmptyActivityLifecycleCallbacks() {

        private boolean isValidActivity(Activity activity) {
            // The very activity shown on; a recreated one has a new window.
            if (mActivity == null) {
                return false;
            }
            return mActivity.get() == activity;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // When a different activity resumes or the dialog has been hidden, the callback
            // removes itself, so it never fires for later activities.
            if (!isValidActivity(activity) || mDialog == null) {
                unregisterCallbacks(activity.getApplication());
                hideDialog();
                return;
            }
            // The same Dialog instance, dismissed on pause, is shown again here.
            mDialog.show();

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // On pause the dialog is dismissed but its reference is kept, so the following resume
            // can show it again.
            if (mDialog != null) {
                mDialog.dismiss();
            } else {
                unregisterCallbacks(activity.getApplication());

            }
        }

    };

    @Override
    protected void handleShow(final Activity activity, int impressionsCount) {
        // The rotator index is updated first, so the config getters below read the current entry.
        super.handleShow(activity, impressionsCount);
        mActivity = new WeakReference<>(activity);
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(config.getTitle())
                .setMessage(config.getDescription())
                .setCancelable(false)
                .setPositiveButton(config.getButtonAction(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the URL is empty, the positive button only closes the dialog and
                        // reports neither a click nor a cancel.
                        hideDialog();
                        if (!TextUtils.isEmpty(config.getUrl())) {
                            openUri(activity, config.getUrl());
                            listeners.onClick(getPromoConfig());
                        }
                    }
                })
                .setNegativeButton(config.getButtonCancel(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideDialog();
                        listeners.onCancel(getPromoConfig());
                    }
                }).show();


        // The callback is registered application-wide after the first show; the pause and resume
        // of this activity then drive it.
        activity.getApplication().registerActivityLifecycleCallbacks(mAutoDismiss);
    }

    private void hideDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Clearing the reference makes the next lifecycle callback unregister itself.
        mDialog = null;
    }

    /**
     * If no app can handle the URI, the exception is only printed and the dialog stays closed.
     */
    protected void openUri(Activity context, String uri) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(uri));
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkHandlers(CounterFactory counterFactory, PromoEvent... events) {
        // Counts the clicks stored for this promo's name. A limit of -1 means unlimited; with a
        // limit of 3, the promo is allowed after 2 clicks and blocked after 3.
        int totalClicks = counterFactory.getClicksCounter(getPromoName()).get();
        boolean limitHandlerResult = totalClicks < config.getTotalClickLimit() || config.getTotalClickLimit() == -1;
        return super.checkHandlers(counterFactory, events) && limitHandlerResult;
    }
}
