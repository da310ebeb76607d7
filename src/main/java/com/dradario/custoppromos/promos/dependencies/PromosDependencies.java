/*
 * Declares the services the promos module takes from its dependency container: an impression
 * counter factory, image and HTML precaches, a check for installed packages, an
 * Activity-to-Boolean filter and the promo orientation.
 */
package com.dradario.custoppromos.promos.dependencies;

import io.reactivex.functions.Function;

import android.app.Activity;

import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.di.ModuleDependencies;
import com.dradario.custoppromos.promos.cache.HtmlPreCache;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.config.legacy.SimpleCrossPromoConfig;

public interface PromosDependencies extends ModuleDependencies {

    CounterFactory getCounterFactory();

    PreCache getPreCache();

    HtmlPreCache getHtmlPreCache();

    SimpleCrossPromoConfig.PackageFilter getPackageFilter();

    Function<Activity, Boolean> getActivityFilter();

    PromoOrientation getPromoOrientation();
}
