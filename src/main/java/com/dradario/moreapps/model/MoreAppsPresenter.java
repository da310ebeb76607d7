/*
 * Serves the more-apps screen from a lazily built app list. getApps fills the cache through
 * AppListMapper the first time it finds the cache empty, and getApp indexes into that same list.
 * refresh clears the cache so that the next getApps builds it again with current install states.
 */
package com.dradario.moreapps.model;

import kotlin.jvm.internal.Intrinsics;

import com.dradario.core.settings.StoreConfig;
import com.dradario.moreapps.MoreAppsContract;
import com.dradario.moreapps.MoreAppsHost;
import com.dradario.moreapps.model.entity.AppModel;
import com.dradario.moreapps.model.entity.MoreAppsFeature;

import java.util.ArrayList;
import java.util.List;

public final class MoreAppsPresenter implements MoreAppsContract.Presenter {
    private List<AppModel> cachedApps;
    private final StoreConfig appConfig;
    private final MoreAppsHost host;

    public MoreAppsPresenter(MoreAppsHost host, StoreConfig appConfig) {
        Intrinsics.checkParameterIsNotNull(host, "resolver");
        Intrinsics.checkParameterIsNotNull(appConfig, "appConfig");
        this.host = host;
        this.appConfig = appConfig;
        cachedApps = new ArrayList<>();
    }

    @Override
    public String getTitle() {
        String title;
        MoreAppsFeature feature = host.getFeature();
        // Falls back to the fixed title when there is no feature or it has no screen title.
        if (feature != null && (title = feature.screenTitle) != null) {
            return title;
        } else {
            return "More Apps";
        }
    }

    @Override
    public List<AppModel> getApps() {
        // Emptiness is the cache test, so a mapping that yields no apps is run again on every
        // call.
        if (cachedApps.isEmpty()) {
            cachedApps.addAll(AppListMapper.instance.toEntities(host, appConfig));
        }
        // Returns the cache list itself, so a later refresh empties the very list a caller holds.
        return cachedApps;
    }

    @Override
    public void refresh() {
        cachedApps.clear();
    }

    @Override
    public AppModel getApp(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from List.get.
        return getApps().get(index);
    }

    public static final class Companion {
        public final String[] getAppNames() {
            return appNames;
        }
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
    /**
     * AppListMapper.toEntry checks app names against these entries to set the own-app flag.
     */
    private static final String[] appNames = new String[]{
            "drums",
            "guitar",
            "metronome",
            "piano",
            "toy_guitar",
            "tuner",
            "ukulele",
            "xylophone",
            "piano_tales",
            "beat_maker"
    };
}
