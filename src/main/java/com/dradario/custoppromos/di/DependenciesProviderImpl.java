/*
 * Implements the provider with values fixed at construction. Most collaborators are passed in; the
 * package resolver and disk cache are built here from the Context and Logger. The incoming
 * activity-state stream is forwarded into an internal BehaviorSubject, so late subscribers get the
 * latest state. Callers receive only a read-only view of that subject.
 */
package com.dradario.custoppromos.di;

import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;

import com.dradario.custoppromos.PackageResolver;
import com.dradario.custoppromos.campaign.configsettings.PlatformType;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.logger.Analytics;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.AndroidPackageResolver;
import com.dradario.custoppromos.promos.cache.Cache;
import com.dradario.custoppromos.promos.cache.GsonDiskCache;
import com.dradario.custoppromos.rxbinding.ActivityState;
import com.dradario.custoppromos.utils.RxUtils;

public class DependenciesProviderImpl implements DependenciesProvider {
    private final Context mContext;
    private final Analytics mAnalytics;
    private final Logger mLogger;
    private final PlatformType mPlatformType;
    /**
     * Created before the constructor runs, so it exists when the incoming stream is subscribed to
     * it. As a BehaviorSubject it keeps the last ActivityState and replays it to each new
     * subscriber.
     */
    private final BehaviorSubject<ActivityState> mActivityListener = BehaviorSubject.create();
    private final PackageResolver mPackageResolver;
    private final Cache mCache;
    private final Function<Activity, Boolean> mPromoActivityFilter;
    private final PromoOrientation mPromoOrientation;

    public DependenciesProviderImpl(
            Context context,
            Analytics analytics,
            Logger logger,
            final PromoOrientation promoOrientation,
            PlatformType platformType, Observable<ActivityState> activityListener,
            Function<Activity, Boolean> promoActivityFilter
    ) {
        mContext = context;
        mAnalytics = analytics;
        mLogger = logger;
        mPlatformType = platformType;
        // Subscribing in the constructor starts forwarding at once, through
        // RxUtils.withoutCompletion, so states emitted before anyone calls getActivityListener
        // still leave their latest value in the subject.
        activityListener.subscribe(RxUtils.withoutCompletion(mActivityListener));
        mPromoOrientation = promoOrientation;
        // Both of these read mContext, and the cache also reads mLogger, so they must stay after
        // those assignments.
        mPackageResolver = new AndroidPackageResolver(mContext);
        mCache = new GsonDiskCache(mContext, mLogger);
        mPromoActivityFilter = promoActivityFilter;
    }

    @Override
    public Analytics getAnalytics() {
        return mAnalytics;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public Logger getLogger() {
        return mLogger;
    }

    @Override
    public PlatformType getPlatform() {
        return mPlatformType;
    }

    @Override
    public PackageResolver getPackageResolver() {
        return mPackageResolver;
    }

    @Override
    public Cache getCache() {
        return mCache;
    }

    @Override
    public Observable<ActivityState> getActivityListener() {
        // hide() hides the subject's identity, so callers can subscribe but cannot cast it back
        // and push states into it.
        return mActivityListener.hide();
    }

    @Override
    public Function<Activity, Boolean> getPromoActivityFilter() {
        return mPromoActivityFilter;
    }

    @Override
    public PromoOrientation getPromoOrientation() {
        return mPromoOrientation;
    }
}
