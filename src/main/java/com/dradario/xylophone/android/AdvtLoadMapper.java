package com.dradario.xylophone.android;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import com.dradario.android.advt.AdvtType;
import com.dradario.xylophone.android.ads.AdMobInterstitial;
import com.dradario.xylophone.android.ads.AdvtManagerImpl;

/**
 * Turns the interstitial from observeAddedInterstitial into its own ready stream, after asking the
 * manager to load that type.
 */
final class AdvtLoadMapper
        implements Function
{
    final AdvtType type;
    final AdvtManagerImpl manager;

    @Override
    public Object apply(Object o)
    {
        return loadAndAwait((AdMobInterstitial) o);
    }

    public final Observable<Boolean> loadAndAwait(AdMobInterstitial interstitial)
    {
        // The load is requested as soon as flatMap applies this mapper, before the returned stream
        // is subscribed.
        this.manager.loadAdvt(this.type, null);
        return interstitial.observeReady();
    }

    AdvtLoadMapper(AdvtType type, AdvtManagerImpl manager)
    {
        this.type = type;
        this.manager = manager;
    }
}
