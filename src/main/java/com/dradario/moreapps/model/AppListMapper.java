/*
 * Turns the host's feature configuration into the list of app models for the more-apps screen.
 * toEntities keeps the active app infos and maps each through toEntry, which asks the host whether
 * the package is installed and marks apps whose name is in the presenter's fixed name list.
 * filterAndSort then either hides installed apps or moves them to the end, and cuts the list to
 * the feature's maximum. The mapper has no fields besides its shared instance, so every call works
 * only on its arguments.
 */
package com.dradario.moreapps.model;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.dradario.core.settings.StoreConfig;
import com.dradario.moreapps.MoreAppsHost;
import com.dradario.moreapps.model.entity.AppInfo;
import com.dradario.moreapps.model.entity.AppModel;
import com.dradario.moreapps.model.entity.MoreAppsFeature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

final class AppListMapper {
    public static final AppListMapper instance = new AppListMapper();

    /**
     * With no feature the result is an empty list and no filtering runs; with a feature whose info
     * array is null the empty list still goes through filterAndSort.
     */
    public final List<AppModel> toEntities(MoreAppsHost host, StoreConfig appConfig) {
        Intrinsics.checkParameterIsNotNull(host, "resolver");
        Intrinsics.checkParameterIsNotNull(appConfig, "appConfig");
        List<AppModel> result = new ArrayList<>();
        MoreAppsFeature feature = host.getFeature();
        if (feature != null) {
            AppInfo[] appInfos = feature.getAppsInfos();
            if (appInfos != null) {
                for (final AppInfo appInfo : appInfos) {
                    // Inactive entries are dropped before mapping, so the host is never asked
                    // about their install state.
                    if (appInfo.getActive()) {
                        result.add(toEntry(appInfo, host, appConfig));
                    }
                }
            }
        }
        if (feature != null) {
            result = filterAndSort(result, feature);
        }
        return result;
    }

    public final AppModel toEntry(AppInfo appInfo, MoreAppsHost host, StoreConfig appConfig) {
        Intrinsics.checkParameterIsNotNull(appInfo, "appInfo");
        Intrinsics.checkParameterIsNotNull(host, "resolver");
        Intrinsics.checkParameterIsNotNull(appConfig, "appConfig");
        final StoreConfig.Market market = appConfig.getMarket();
        Intrinsics.checkExpressionValueIsNotNull(market, "appConfig.market");
        final String name = appInfo.getAppName();
        final String appTitle = appInfo.getTitle();
        final String packageName = appInfo.getAppId();
        final String iconUrl = appInfo.getIconImageUrl();
        // The install state is read from the host at mapping time, so it stays fixed in the model
        // until the list is built again.
        final boolean installed = host.isAppInstalled(appInfo.getAppId());
        final boolean free = appInfo.getFree();
        final boolean recent = appInfo.getNew();
        final String portUrl = appInfo.getBackPortImageUrl();
        final String landUrl = appInfo.getBackLandImageUrl();
        final String text = appInfo.getAppDescription();
        // True when the app name equals one of the presenter's fixed names, e.g. "piano".
        final boolean ownApp = ArraysKt.contains(MoreAppsPresenter.Companion.getAppNames(), appInfo.getAppName());
        final String productId = appInfo.getProductId();
        return new AppModel(
                market,
                name,
                appTitle,
                text,
                iconUrl,
                portUrl,
                landUrl,
                packageName,
                free,
                installed,
                recent,
                ownApp,
                productId
        );
    }

    /**
     * Hiding installed apps and moving them to the end are exclusive: when hideInstalledApps is
     * set, moveInstalledToEnd is never consulted. Both paths end by keeping at most maxAppShown
     * entries.
     */
    public final List<AppModel> filterAndSort(List<AppModel> apps, MoreAppsFeature feature) {
        Intrinsics.checkParameterIsNotNull(apps, "apps");
        Intrinsics.checkParameterIsNotNull(feature, "feature");
        List<AppModel> list = apps;
        boolean hideInstalledApps = feature.hideInstalledApps();
        if (hideInstalledApps) {
            // An empty list also counts as all installed, so nothing is filtered from it.
            boolean allInstalled = true;
            Iterator<AppModel> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isInstalled()) {
                    allInstalled = false;
                    break;
                }
            }
            // Installed apps are hidden only when something else is left; those with a product id stay.
            if (!allInstalled) {
                List<AppModel> destination = new ArrayList<>();
                for (AppModel app : list) {
                    boolean keep = true;
                    // Example: an installed app with an empty product id is dropped, while an
                    // installed app with a non-empty product id and any app that is not installed
                    // are kept.
                    if (app.isInstalled() &&
                            app.getProductId().length() <= 0) keep = false;
                    if (keep) {
                        destination.add(app);
                    }
                }
                list = destination;
            }
        }
        else {
            if (hideInstalledApps) {
                throw new NoWhenBranchMatchedException();
            }
            if (feature.moveInstalledToEnd()) {
                // sortedWith is stable and returns a new list, so each group keeps its order, e.g.
                // [A installed, B, C installed, D] becomes [B, D, A, C].
                list = CollectionsKt.sortedWith(list, (Comparator<? super AppModel>)InstalledOrderComparator.instance);
            }
        }
        // take returns the whole list when the maximum exceeds its size, and throws
        // IllegalArgumentException when the maximum is negative.
        return CollectionsKt.take(list, feature.maxAppShown());
    }

    private AppListMapper() {
    }

    // Orders apps that are not installed before installed ones.
    static final class InstalledOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareInstalled((AppModel) o1, (AppModel) o2);
        }

        public final int compareInstalled(AppModel entry1, AppModel entry2) {
            // Returns 0 when both apps have the same state, 1 when only the first is installed and
            // -1 when only the second is.
            return entry1.isInstalled() == entry2.isInstalled() ? 0 : (entry1.isInstalled() ? 1 : -1);
        }
        static final InstalledOrderComparator instance = new InstalledOrderComparator();
    }
}
