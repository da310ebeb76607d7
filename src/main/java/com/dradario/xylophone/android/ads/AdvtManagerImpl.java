/*
 * Keeps its own list of registered ads next to the base manager and spreads one consent flag to
 * the IronSource, AppLovin and Unity SDKs and to each ConsentAware ad. Added AdMob interstitials
 * go into a replaying relay that subscribers filter by ad type, so subscribing before or after the
 * add gives the same interstitial. The context is held weakly, and the SDK consent calls that need
 * it are skipped once it is gone. Pause and resume go to IronSource before the base manager.
 */
package com.dradario.xylophone.android.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dradario.android.advt.Advt;
import com.dradario.android.advt.AdvtManager;
import com.dradario.android.advt.AdvtType;
import com.jakewharton.rxrelay2.ReplayRelay;
import com.unity3d.ads.metadata.MetaData;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AdvtManagerImpl extends AdvtManager {

    private final ReplayRelay<AdMobInterstitial> addedInterstitialRelay;
    private final List<Advt<?>> advts;
    /**
     * Weak, so the manager does not keep the context alive; it is read on each setConsent.
     */
    private WeakReference<Context> contextRef;
    private boolean consent;

    public void setConsent(boolean value) {
        // Stored first, so ads added later get the value even when the context is gone.
        consent = value;
        com.ironsource.mediationsdk.IronSource.setConsent(value);
        Context context = contextRef.get();
        if (context != null) {
            AppLovinPrivacySettings.setHasUserConsent(value, context);
            MetaData metaData = new MetaData(context);
            metaData.set("gdpr.consent", value);
            metaData.commit();
        }
        // Each ad already added gets the new value; ads added later get it in addAdvt.
        for (Advt<?> advt : advts) {
            if (advt instanceof ConsentAware) {
                ((ConsentAware) advt).setConsent(value);
            }
        }
    }

    public AdvtManagerImpl(Context context) {
        contextRef = new WeakReference<>(context);
        advts = new ArrayList<>();
        addedInterstitialRelay = ReplayRelay.create();
    }

    @Override
    public void addAdvt(Advt advt) {
        super.addAdvt(advt);
        advts.add(advt);
        // An ad added after setConsent still starts with the current flag, before the relay hands
        // it to a subscriber that loads it.
        if (advt instanceof ConsentAware) {
            ((ConsentAware) advt).setConsent(consent);
        }
        if (advt instanceof AdMobInterstitial) {
            // This emits when the interstitial is added, not when it is loaded. The relay replays
            // every added one, so a late subscriber still finds its type.
            addedInterstitialRelay.accept(((AdMobInterstitial) advt));
        }
    }

    public void onActivityPaused(Activity activity) {
        com.ironsource.mediationsdk.IronSource.onPause(activity);
        super.pause();
    }

    @Override
    public void resume(Activity activity) {
        com.ironsource.mediationsdk.IronSource.onResume(activity);
        super.resume(activity);
    }

    /**
     * Scans in add order and returns the first match, or null when no ad of that type was added.
     */
    public Advt<?> findByType(AdvtType advtType) {
        for (Advt<?> advt : advts) {
            if (advt.getType() == advtType) {
                return advt;
            }
        }
        return null;
    }

    public Observable<AdMobInterstitial> observeAddedInterstitial(AdvtType type) {
        return addedInterstitialRelay.hide().filter(new TypeFilter<>(type));
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Matches by identity on AdvtType; with a null type it passes ads whose getType returns null.
     */
    static final class TypeFilter<T extends Advt<?>> implements Predicate<T> {
        TypeFilter(AdvtType type) {
            this.type = type;
        }

        @Override
        public boolean test(T t) {
            return matchesType(t);
        }

        public final boolean matchesType(T t) {
            return t.getType() == this.type;
        }

        private final AdvtType type;
    }
}
