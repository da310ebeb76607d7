/*
 * Google Play flavour of the ad activity. It starts Flurry in onCreate and on each onStart runs a
 * sale check on a new thread. Any sale result, true or false, removes ads on the UI thread: the
 * manager hides and destroys the banner, the game hides it and drops its overlays, and a dialog
 * appears only when there is a sale. Pause and resume pair the headset receiver with the ad
 * manager, and activity results go to the one registered listener.
 */
package com.dradario.xylophone.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.dradario.base_android.util.MoreApps;
import com.dradario.base_android.util.dialogs.DialogUtils;
import com.dradario.core.settings.StoreConfig;
import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.sale.SaleChecker;
import com.dradario.xylophone.utils.GameSettings;
import com.dradario.xylophonefree.R;
import kotlin.text.StringsKt;

public final class GoogleFreeActivity
        extends AdActivity
        implements SaleChecker.SaleListener, ActivityResultHandler
{
    /**
     * Only one listener is held; each call to setOnActivityResultListener replaces it.
     */
    private ActivityResultHandler.OnActivityResultListener activityResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryAgent.init(this, this.getString(R.string.flurry_id));
    }

    public final void startSaleCheck()
    {
        // A new checker and thread are made on every onStart; checkSale runs off the UI thread, so
        // onResult hops back to it.
        final SaleChecker checker = new SaleChecker();
        checker.setLogEnabled(true);
        (new Thread((Runnable)(new Runnable() {
            @Override
            public final void run()
            {
                checker.checkSale((Context)GoogleFreeActivity.this, (SaleChecker.SaleListener)GoogleFreeActivity.this);
            }
        }))).start();
    }

    @Override
    public void onResult(final boolean sale)
    {
        this.runOnUiThread((Runnable)(new Runnable() {
            @Override
            public final void run()
            {
                // Ads are removed whatever the value of sale; only the dialog depends on it.
                GoogleFreeActivity.this.getAdvtManager().hideBanner();
                GoogleFreeActivity.this.getAdvtManager().destroy();
                GoogleFreeActivity.this.postRunnable((Runnable)(new Runnable() {
                    @Override
                    public final void run()
                    {
                        (new GameSettings()).setBannerHidden(true);
                        GoogleFreeActivity.this.game.removeBannerOverlays();
                    }
                }));
                if (sale) {
                    DialogUtils.showOkDialog((Activity)GoogleFreeActivity.this, null, R.string.dialog_sale);
                }

            }
        }));
    }

    @Override
    public void onError(String s)
    {
    }

    @Override
    protected void onPause()
    {
        // The manager is paused here and then again through super.onPause, which calls
        // onActivityPaused. Unregistering an unregistered receiver throws, so the exception is
        // printed and ignored.
        this.getAdvtManager().pause();

        try {
            this.unregisterReceiver(this.headsetReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
        GameSettings.markPaused();

    }

    @Override
    protected void onResume()
    {
        // The manager is resumed here, and AdActivity.onResume resumes it again.
        if (this.rootLayout != null) {
            this.rootLayout.requestLayout();
        }

        this.getAdvtManager().resume(this);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        this.registerReceiver(this.headsetReceiver, intentFilter);
        super.onResume();
        GameSettings.markResumed();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        this.startSaleCheck();
    }

    @Override
    public void openLink(String url)
    {
        String packageName = this.getPackageName();
        // The match is case-sensitive. A URL containing this app's package name opens as a link;
        // anything else is handed to openApp with the market prefix.
        if (StringsKt.contains(url, packageName, false)) {
            MoreApps.openUrl(this, url);
        } else {
            MoreApps.openApp(this, "market://details?id=", url, "xylophone", true);
        }
    }

    @Override
    public StoreConfig getAppConfig()
    {
        // Google Play store, with analytics and ads both switched off in the config.
        return (new StoreConfig.Builder()).market(StoreConfig.Market.GOOGLE_PLAY).analyticsEnabled(false).showAds(false).build();
    }

    @Override
    public void setOnActivityResultListener(ActivityResultHandler.OnActivityResultListener listener)
    {
        this.activityResultListener = listener;
    }

    @Override
    public boolean isMusicEnabled()
    {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Copied to a local before the null check.
        ActivityResultHandler.OnActivityResultListener listener = this.activityResultListener;
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }

    }
}
