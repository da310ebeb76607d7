/*
 * Notification promo shown as a non-cancelable alert, with title, body and a single close button
 * taken from its config.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.dradario.custoppromos.promos.config.campaign.NotificationPromoConfig;

public final class NotificationPromo extends DialogPromo<NotificationPromoConfig> {

    public NotificationPromo(NotificationPromoConfig config) {
        super(config);
    }

    @Override
    public AlertDialog.Builder createDialog(@NonNull Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(getPromoConfig().getTitleText())
                .setMessage(getPromoConfig().getBodyText())
                .setCancelable(false)
                .setPositiveButton(getPromoConfig().getCloseButtonText(), (dialog, which) -> {
                    // The dialog is dropped before the close is reported, so listeners see the
                    // promo already hidden. With setCancelable(false), back presses and outside
                    // taps do not close it, leaving this button as the user's way out.
                    hideDialog();
                    listeners.onCancel(getPromoConfig());
                });
    }
}
