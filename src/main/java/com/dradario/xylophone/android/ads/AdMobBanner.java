/*
 * Wraps an AdMob AdView as a Banner: the ad unit id follows setPublisherId, and each load builds
 * its request from the consent flag held here.
 */
package com.dradario.xylophone.android.ads;

import android.app.Activity;

import com.dradario.android.advt.Banner;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class AdMobBanner extends Banner<AdView> implements ConsentAware {

    public AdMobBanner(Activity activity, AdSize adSize) {
        super(activity);
        view = new AdView(activity);
        view.setAdSize(adSize);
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

    @Override
    protected void loadAd(AdvtParams adParams) {
        // Consent is read at load time, so a later setConsent affects only later loads.
        view.loadAd(AdRequests.buildRequest(this, getConsent()));
    }

    /**
     * False until set, so early loads ask for non-personalized ads.
     */
    private boolean consent;
}
