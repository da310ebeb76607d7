/*
 * Sets up process-wide services when the app starts: crash reporting first, then the promo
 * ConfigHelper, then the analytics senders. ConfigHelper receives a completion signal taken from
 * initSubject. Activities push into that relay through getInitSubject to fire the signal, and they
 * reach the helper itself through getConfigHelper.
 */
package com.dradario.xylophone.android;

import android.support.multidex.MultiDexApplication;

import kotlin.Unit;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.jakewharton.rxrelay2.BehaviorRelay;
import com.dradario.analytics.Analytics;
import com.dradario.analytics.senders.ConfigHelperSender;
import com.dradario.custompromos.PromoFeature;
import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.campaign.configsettings.LogLevel;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.moreapps.model.entity.MoreAppsFeature;
import com.dradario.xylophone.android.promos.AnalyticsBridge;
import com.dradario.xylophone.android.utils.analytics.FirebaseAnalyticsSender;
import com.dradario.xylophone.android.utils.analytics.FlurryAnalyticsSender;
import com.dradario.xylophonefree.R;

import io.fabric.sdk.android.Fabric;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class XylophoneAndroidApplication extends MultiDexApplication {
    /**
     * A BehaviorRelay never terminates, so firstOrError().ignoreElement() completes on the first
     * Unit pushed in and ignores any later ones.
     */
    private BehaviorRelay<Unit> initSubject = BehaviorRelay.create();
    private ConfigHelper configHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        initCrashReporting();
        initPromo();
        // Must follow initPromo, because the ConfigHelperSender wraps configHelper and would
        // otherwise receive null.
        initTracking();
    }

    private void initPromo() {
        List<PromoFeature> features = new ArrayList<>();
        // MoreAppsFeature is the only feature parsed; the activity's getMoreApps reads it back,
        // with a default if it is missing.
        features.add(new MoreAppsFeature());
        // The system property promo.config.url, when set, replaces the default config address.
        configHelper = ConfigHelper.instance(ConfigManager
                        .create(this, System.getProperty("promo.config.url", "https://subscription.promo-config.example/applications/15/config"))
                        .logLevel(LogLevel.ERROR)
                        .analytics(new AnalyticsBridge())
                        .promoOrientation(PromoOrientation.LANDSCAPE)
                        .featuresToParse(features),
                initSubject.firstOrError().ignoreElement());
    }

    private void initCrashReporting() {
        Fabric.with(this, new Crashlytics.Builder().core(
                new CrashlyticsCore.Builder().disabled(false).build()).build());
    }

    public ConfigHelper getConfigHelper() {
        return configHelper;
    }

    /**
     * Exposed only as a Consumer, so callers can push values but cannot subscribe.
     */
    public Consumer<Unit> getInitSubject() {
        return initSubject;
    }

    private void initTracking() {
        new Analytics()
                .addSender(new ConfigHelperSender(configHelper))
                .addSender(new FlurryAnalyticsSender(this, getString(R.string.flurry_id)))
                .addSender(new FirebaseAnalyticsSender(this)).build().setEnabled(false);
    }
}
