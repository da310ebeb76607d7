/*
 * Base for promos shown as an alert dialog on the current activity. handleShow builds the dialog
 * from the subclass, shows it and registers application-wide lifecycle callbacks. Those callbacks
 * dismiss the dialog while its activity is paused and show it again on resume. Once another
 * activity resumes, they unregister themselves and drop the dialog.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dradario.custoppromos.compat.EmptyActivityLifecycleCallbacks;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;

import java.lang.ref.WeakReference;

public abstract class DialogPromo<T extends PromoConfig> extends BasePromo<T> {

    /**
     * The dialog is kept across pause and resume only for this very activity; a recreated one has
     * a new window, so the dialog is not shown on it.
     */
    private WeakReference<Activity> shownActivity;
    /**
     * Null once hidden; the callbacks treat null as the sign that the promo is over.
     */
    private Dialog dialog;
    /**
     * A single instance per promo, so the same object can be unregistered later.
     */
    private final AutoDismissActivityLifecycleCallbacks autoDismiss = new AutoDismissActivityLifecycleCallbacks();

    public DialogPromo(T config) {
        super(config);
    }

    public abstract AlertDialog.Builder createDialog(@NonNull Activity currentActivity);

    @Override
    protected void handleShow(@NonNull Activity activity, int impressionsCount) {
        shownActivity = new WeakReference<>(activity);
        dialog = createDialog(activity).show();
        // Registered after the dialog exists, so the first pause has a dialog to dismiss.
        activity.getApplication().registerActivityLifecycleCallbacks(autoDismiss);
    }

    protected final void hideDialog() {
        // Clearing the field means the next pause unregisters the callbacks.
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    private class AutoDismissActivityLifecycleCallbacks extends EmptyActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming the same activity shows the dialog again; any other activity ends the promo
            // by unregistering and dismissing.
            if (isValidActivity((activity)) && dialog != null) {
                if (dialog != null) dialog.show();
            } else {
                unregisterCallbacks(activity.getApplication());
                hideDialog();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (dialog != null) {
                // Dismissed but kept, so resuming the same activity can show it again.
                dialog.dismiss();
            } else {
                // With no dialog left, e.g. after hideDialog, the callbacks remove themselves on
                // this pause.
                unregisterCallbacks(activity.getApplication());
            }
        }

        private boolean isValidActivity(Activity activity) {
            // Compares by identity; a cleared reference never matches.
            return shownActivity != null && shownActivity.get() == activity;
        }

        private void unregisterCallbacks(final Application application) {
            application.unregisterActivityLifecycleCallbacks(autoDismiss);
        }
    }
}
