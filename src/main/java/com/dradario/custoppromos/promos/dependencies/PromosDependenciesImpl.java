/*
 * Builds the promos module's dependencies once, in the constructor, from an upper
 * DependenciesProvider. It creates the counter factory and both precaches over the provider's
 * context and cache, wraps the provider's package resolver as a package filter, and copies the
 * activity filter and orientation. Each getter then returns the same stored instance, so every
 * caller shares one counter factory and one set of caches.
 */
package com.dradario.custoppromos.promos.dependencies;

import io.reactivex.functions.Function;

import android.app.Activity;

import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.PackageResolver;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.di.DependenciesProvider;
import com.dradario.custoppromos.promos.cache.GlidePreCacheImpl;
import com.dradario.custoppromos.promos.cache.HtmlDiskPreCache;
import com.dradario.custoppromos.promos.cache.HtmlPreCache;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.config.legacy.SimpleCrossPromoConfig;
import com.dradario.custoppromos.promos.counter.PreferencesCounterFactory;

public final class PromosDependenciesImpl implements PromosDependencies {

    private final DependenciesProvider upper;

    private final CounterFactory counterFactory;
    private final PreCache preCache;
    private final HtmlPreCache htmlPreCache;
    private final SimpleCrossPromoConfig.PackageFilter packageFilter;
    private final Function<Activity, Boolean> activityFilter;
    private final PromoOrientation promoOrientation;

    /**
     * The upper field must be set first, since every following line reads the provider through
     * getUpper().
     */
    public PromosDependenciesImpl(DependenciesProvider upper) {
        this.upper = upper;

        this.counterFactory = new PreferencesCounterFactory(getUpper().getContext());
        this.preCache = new GlidePreCacheImpl(getUpper().getContext());
        this.htmlPreCache = new HtmlDiskPreCache(getUpper().getCache(), getUpper().getContext());
        this.packageFilter = COMPANION.createPackageFilter(getUpper().getPackageResolver());
        // The activity filter and orientation are read once here, so a different value the
        // provider returns later is not seen through these getters.
        this.activityFilter = getUpper().getPromoActivityFilter();
        this.promoOrientation = getUpper().getPromoOrientation();
    }

    @Override
    public DependenciesProvider getUpper() {
        return upper;
    }

    @Override
    public CounterFactory getCounterFactory() {
        return counterFactory;
    }

    @Override
    public PreCache getPreCache() {
        return preCache;
    }

    @Override
    public HtmlPreCache getHtmlPreCache() {
        return htmlPreCache;
    }

    @Override
    public SimpleCrossPromoConfig.PackageFilter getPackageFilter() {
        return packageFilter;
    }

    @Override
    public Function<Activity, Boolean> getActivityFilter() {
        return activityFilter;
    }

    @Override
    public PromoOrientation getPromoOrientation() {
        return promoOrientation;
    }

    public static final Companion COMPANION = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Adapts a PackageResolver to the PackageFilter interface by forwarding isPackageInstalled
         * to isPackagePresent; being private, it is reached only through COMPANION from within
         * this class.
         */
        private SimpleCrossPromoConfig.PackageFilter createPackageFilter(final PackageResolver resolver) {
            //noinspection Convert2Lambda
            return new SimpleCrossPromoConfig.PackageFilter() {

                @Override
                public final boolean isPackageInstalled(String pack) {
                    return resolver.isPackagePresent(pack);
                }
            };
        }
    }
}
