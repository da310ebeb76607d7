/*
 * Promo configuration for the more-apps screen, filled through ConfigField names, plus
 * null-tolerant accessors over the nested app queue block. When that block is absent, the
 * accessors fall back to null, false or zero instead of failing.
 */
package com.dradario.moreapps.model.entity;

import com.dradario.custompromos.PromoFeature;
import com.dradario.custompromos.annotations.ConfigField;
import com.dradario.custompromos.annotations.Optional;

/**
 * Promo feature holding the more-apps screen title and the app list config.
 */
public class MoreAppsFeature implements PromoFeature {

    public static final String NAME = "moreapps";

    @ConfigField(value = "screen_title")
    @Optional
    public String screenTitle;

    @ConfigField(value = "more_apps_config")
    public DetailsQueue moreAppsConfig;

    @ConfigField(value = "crossPromoFreeApps")
    public Boolean crossPromoFreeApps;

    @ConfigField(value = "more_apps_version")
    public Integer moreAppsVersion;

    public MoreAppsFeature() {
        // Do nothing
    }

    /**
     * Returns null, not an empty array, when the config block is missing.
     */
    public AppInfo[] getAppsInfos() {
        return moreAppsConfig != null ? moreAppsConfig.queue : null;
    }

    public boolean hideInstalledApps() {
        // False when the block is missing, even though the block's own field starts as true.
        return moreAppsConfig != null && moreAppsConfig.hideInstalledApps;
    }

    public boolean moveInstalledToEnd() {
        return moreAppsConfig != null && moreAppsConfig.moveInstalledApps;
    }

    /**
     * Zero apps gives 0; otherwise a setting of 0 means the whole queue, e.g. 4 apps gives 4. A
     * non-zero setting is returned as is, e.g. 5 with a 3-app queue gives 5.
     */
    public int maxAppShown() {
        AppInfo[] apps = getAppsInfos();
        int size;
        if (apps == null || apps.length == 0) {
            size = 0;
        } else {
            int configMaxAppShown = moreAppsConfig.maxAppShown;
            size = configMaxAppShown == 0 ? apps.length : configMaxAppShown;
        }
        return size;
    }

    @Override
    public String getKey() {
        return NAME;
    }

    private static class DetailsQueue {

        @ConfigField(value = "queue")
        private AppInfo[] queue;

        /**
         * Initialised to true, unlike moveInstalledApps, which starts false.
         */
        @ConfigField(value = "hideInstalledApps")
        @Optional
        private boolean hideInstalledApps = true;

        @ConfigField(value = "moveInstalledApps")
        @Optional
        private boolean moveInstalledApps = false;

        @ConfigField(value = "maxAppShown")
        @Optional
        private int maxAppShown = 0;

        private DetailsQueue() {
            // Do nothing
        }

    }

}
