// Stand-in for Google Mobile Ads (AdMob) InterstitialAd: loads at once (an unset ad unit id is an invalid
// request; a request while one is loading is dropped) and shows a plain full-screen placeholder; load and
// open are reported on the main thread, as the SDK does; tapping it is a click, closing it reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class InterstitialAd {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;
    private boolean loading;
    private boolean nonPersonalized;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (loading)
            return;
        loading = true;
        nonPersonalized = request.isNonPersonalized();
        main.post(() -> {
            loading = false;
            loaded = adUnitId != null && !adUnitId.isEmpty();
            if (loaded)
                listener.onAdLoaded();
            else
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        });
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        TextView ad = new TextView(context);
        ad.setText((nonPersonalized ? "Interstitial ad (non-personalised) " : "Interstitial ad ") + adUnitId);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(v -> listener.onAdClicked());
        layout.addView(close);
        layout.addView(ad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> listener.onAdClosed());
        dialog.show();
        main.post(listener::onAdOpened);
    }
}
