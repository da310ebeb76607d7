/*
 * Drives the more-apps screen. It reads apps and a title from the host's presenter, pushes them to
 * an attached view, and plays each app's sound when its card is selected. When the selected card
 * is tapped, it opens the app, its store page or a product. Card callbacks reach the view only
 * between attach and detach; detach unloads the sounds, disposes the player and drops the view.
 * selectedIndex outlives detach, so a later attach restores the same card while it is still in
 * range, and events go to analytics only when one was given.
 */
package com.dradario.moreapps.presenter;

import com.dradario.analytics.Analytics;
import com.dradario.moreapps.MoreAppsContract;
import com.dradario.moreapps.MoreAppsHost;
import com.dradario.moreapps.audio.MusicPlayer;
import com.dradario.moreapps.model.entity.AppModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoreAppsPresenter {

    public static final Companion Companion = new Companion();

    @NotNull
    private final MoreAppsContract.Presenter repository;
    /**
     * Set by attach and cleared by detach; calls made while detached still play sounds and log
     * events but update no view.
     */
    @Nullable
    private MoreAppsContract.Listener view;
    @NotNull
    private final MoreAppsHost host;
    @NotNull
    private final MusicPlayer player;
    @Nullable
    private Analytics analytics;
    /**
     * The index last passed to onCardSelected; only that card reacts in onCardClick.
     */
    private int selectedIndex;

    private static final String MORE_APPS_CLICK = "more_apps_click";
    private static final String MORE_APPS_IMPRESSION = "more_apps_impression";
    private static final String PARAM_VERSION = "version";
    private static final String PARAM_VERSION_NEW = "new";
    private static final String ENTER = "enter_moreapps";
    private static final String EXIT = "exit_moreapps";

    public MoreAppsPresenter(@NotNull MoreAppsHost host, @NotNull MusicPlayer player, @Nullable Analytics analytics) {
        this.host = host;
        this.player = player;
        this.analytics = analytics;
        this.repository = host.getPresenter();
    }

    /**
     * Logs entry and starts the given view without keeping it, so later callbacks do not reach
     * that view.
     */
    public void onEnter(@NotNull MoreAppsContract.Listener view) {
        trackEvent(ENTER);
        view.onStart();
    }

    public void attach(@NotNull MoreAppsContract.Listener view) {
        this.view = view;
        // refresh runs before sounds are loaded and apps are read, so both of those happen after
        // the refresh.
        repository.refresh();
        loadCardSounds();
        view.onStart();
        List<AppModel> apps = repository.getApps();
        if (!apps.isEmpty()) {
            view.onAppsLoaded(apps);
            // Example: a stored index of 5 with three apps falls back to 0; with an empty list
            // this block is skipped and nothing is selected, but the title is still sent.
            selectedIndex = clampIndex(selectedIndex, apps.size());
            view.onAppSelected(selectedIndex);
            view.onProgress(selectedIndex);
        }
        view.onTitleLoaded(repository.getTitle());
    }

    public void onCardClick(int index) {
        // Only the currently selected card reacts to a click
        if (index == selectedIndex) {
            AppModel app = repository.getApp(index);
            if (app != null) {
                // An app with a non-empty product id is handed to the view as a product click and
                // never opened.
                if (app.getProductId().length() > 0) {
                    MoreAppsContract.Listener v = view;
                    if (v != null) {
                        v.onProductClicked(app.getProductId());
                    }
                    return;
                }
                // Installed apps are launched by package name; any other app opens marketUrlPrefix
                // + packageName, which also logs a click event.
                if (app.isInstalled()) {
                    launchApp(app.getPackageName());
                } else
                    openStoreLink(app.getName(), app.getPackageName(), app.getMarket().getUrlPrefix());
            }
        }
    }

    public void onCardSelected(int index) {
        // The sound switches before selectedIndex changes; the impression is logged only when the
        // repository has an app at that index.
        playCardSound(index);
        selectedIndex = index;
        AppModel app = repository.getApp(selectedIndex);
        if (app != null) {
            trackEventWithParam(MORE_APPS_IMPRESSION, "appname", app.getName());
        }
        MoreAppsContract.Listener v = view;
        if (v != null) {
            v.onProgress(index);
        }
    }


    public void detach() {
        unloadCardSounds();
        player.dispose();
        view = null;
    }

    /**
     * Always returns true, so the back press counts as handled; an attached view is asked to
     * finish.
     */
    public boolean onBackPressed() {
        trackEvent(EXIT);
        MoreAppsContract.Listener v = view;
        if (v != null) {
            v.onFinish();
        }
        return true;
    }

    private void playCardSound(int index) {
        // Stops whatever is playing before the new card's sound starts.
        player.stop();
        AppModel app = repository.getApp(index);
        if (app != null) {
            player.play(app.getMoreAppsKey());
        }
    }

    private void openStoreLink(@NotNull String appName, @NotNull String packageName, @NotNull String marketUrlPrefix) {
        trackEventWithParam(MORE_APPS_CLICK, "appname", appName);
        host.openUrl(marketUrlPrefix + packageName);
    }

    private void launchApp(@NotNull String packageName) {
        host.launchApp(packageName);
    }

    private void trackEvent(@NotNull String event) {
        if (analytics != null) {
            analytics.logEvent(event);
        }
    }

    /**
     * Every event with parameters also carries version = new alongside the given key.
     */
    private void trackEventWithParam(@NotNull String event, @NotNull String key, @NotNull String value) {
        if (analytics != null) {
            Map<String, String> params = new HashMap<>();
            params.put(key, value);
            params.put(PARAM_VERSION, PARAM_VERSION_NEW);
            analytics.logEventWithParams(event, params);
        }
    }

    /**
     * Loads one sound per app, keyed by its moreAppsKey; unloadCardSounds walks the repository
     * list again with the same keys.
     */
    private void loadCardSounds() {
        for (AppModel app : repository.getApps()) {
            player.load(app.getMoreAppsKey(), true);
        }
    }

    private void unloadCardSounds() {
        for (AppModel app : repository.getApps()) {
            player.unload(app.getMoreAppsKey());
        }
    }

    /**
     * Keeps an index that is in range and otherwise returns 0; for example, index 2 with size 3
     * stays 2, while −1 or 3 becomes 0.
     */
    private int clampIndex(int index, int size) {
        if (index >= 0 && index <= size - 1) {
            return index;
        }
        return 0;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
