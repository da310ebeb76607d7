/*
 * Declares the shared services a module can draw on: analytics, a logger, an Android Context, the
 * platform type and promo orientation, a package resolver, a cache, a stream of activity states
 * and a Boolean function over Activity instances. Implementations hand out the same instances on
 * each call.
 */
package com.dradario.custoppromos.di;

import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Context;

import com.dradario.custoppromos.PackageResolver;
import com.dradario.custoppromos.campaign.configsettings.PlatformType;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.logger.Analytics;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.cache.Cache;
import com.dradario.custoppromos.rxbinding.ActivityState;

public interface DependenciesProvider {
    Analytics getAnalytics();

    Context getContext();

    Logger getLogger();

    PlatformType getPlatform();

    PackageResolver getPackageResolver();

    Cache getCache();

    /**
     * Emits ActivityState values that callers can subscribe to.
     */
    Observable<ActivityState> getActivityListener();

    Function<Activity, Boolean> getPromoActivityFilter();

    PromoOrientation getPromoOrientation();
}
