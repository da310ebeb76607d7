/*
 * Builds the confirmation dialog for a system-alert promo from its config's title, body and button
 * texts, and hands the unshown builder back to the DialogPromo base. Neither button nor the back
 * key can be skipped, since the dialog is not cancelable.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.dradario.custoppromos.promos.config.campaign.SystemAlertPromoConfig;
import com.dradario.custoppromos.utils.ActivityUtils;

public final class SystemAlertPromo extends DialogPromo<SystemAlertPromoConfig> {

    public SystemAlertPromo(SystemAlertPromoConfig config) {
        super(config);
    }

    @Override
    public AlertDialog.Builder createDialog(final Activity activity) {
        // The listeners are anonymous inner classes, so they capture the given activity, which is
        // used later to open the URI.
        return new AlertDialog.Builder(activity)
                .setTitle(getPromoConfig().getTitleText())
                .setMessage(getPromoConfig().getBodyText())
                .setCancelable(false)
                .setPositiveButton(getPromoConfig().getActionButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The dialog is hidden before any navigation, so it is not left over the
                        // activity that opens the URI.
                        hideDialog();
                        String uri = config.getUriToOpen();
                        if (uri != null) {
                            ActivityUtils.openViewUri(activity, uri);
                        }
                        // A click is reported even when no URI is set.
                        listeners.onClick(getPromoConfig());
                    }
                })
                .setNegativeButton(getPromoConfig().getCloseButtonText(), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the close button reports a cancel.
                        hideDialog();
                        listeners.onCancel(getPromoConfig());
                    }
                });
    }

}
