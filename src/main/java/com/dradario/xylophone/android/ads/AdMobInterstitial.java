/*
 * Wraps an AdMob InterstitialAd as an Interstitial. It forwards the SDK's listener callbacks to
 * the base class hooks and publishes each load outcome as a ready flag. Load requests are built
 * from the consent flag set through ConsentAware. AdMob error codes are mapped onto AdvtError
 * values. Callers watching observeReady get true after a load and false after a failed one.
 */
package com.dradario.xylophone.android.ads;

import android.app.Activity;

import com.dradario.android.advt.AdvtError;
import com.dradario.android.advt.AdvtType;
import com.dradario.android.advt.Interstitial;
import com.dradario.xylophone.android.AdActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;

public final class AdMobInterstitial extends Interstitial<InterstitialAd> implements ConsentAware {

    /**
     * Holds the latest load outcome. It has no value until the first load succeeds or fails, and
     * new subscribers receive the latest value at once.
     */
    private final BehaviorRelay<Boolean> readyRelay;

    public AdMobInterstitial(final AdActivity activity, AdvtType type) {
        super(activity, type);
        readyRelay = BehaviorRelay.create();
        view = new InterstitialAd(activity);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                onClicked();
            }

            @Override
            public void onAdClosed() {
                onClosed();
            }

            @Override
            public void onAdLoaded() {
                onLoaded();
                // Emitted after the base hook, so ready subscribers run after onLoaded has been
                // handled.
                readyRelay.accept(true);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                onFailedToLoad(toAdvtError(errorCode));
                readyRelay.accept(false);
            }

            @Override
            public void onAdOpened() {
                onOpened();
            }

        });
    }

    @Override
    public void setConsent(boolean consent) {
        this.consent = consent;
    }

    public boolean getConsent() {
        return consent;
    }

    @Override
    public void setPublisherId(String publisherId) {
        view.setAdUnitId(publisherId);
        super.setPublisherId(publisherId);
    }

    /**
     * Maps the four known AdMob codes one to one; any other code becomes UNKNOWN_ERROR.
     */
    private AdvtError toAdvtError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdvtError.INTERNAL_ERROR;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdvtError.REQUEST_ERROR;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdvtError.NETWORK_ERROR;
            case AdRequest.ERROR_CODE_NO_FILL:
                return AdvtError.NO_FILL;
            default:
                return AdvtError.UNKNOWN_ERROR;
        }
    }

    public Observable<Boolean> observeReady() {
        // hide() returns a read-only view, so only the listener above can push values.
        return readyRelay.hide();
    }

    @Override
    public void show(Activity activity) {
        view.show();
    }

    @Override
    protected void loadAd(AdvtParams adParams) {
        view.loadAd(AdRequests.buildRequest(this, getConsent()));
    }

    private boolean consent;
}
