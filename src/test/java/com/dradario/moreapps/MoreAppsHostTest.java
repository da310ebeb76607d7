/*
 * Tests that a BaseMoreAppsHost turns a "moreapps" feature into the app cards it offers, and that
 * MoreAppsPresenter plays sounds, opens the store or launches installed apps, and logs analytics
 * as the user moves through the cards. setUp registers a store activity that handles market: view
 * intents so store links have somewhere to resolve. The host helper parses a four-app queue with
 * Gson, splices the option text in ahead of it, and always passes "xylophone" as the current app
 * name. The music player, analytics sender and view are java.lang.reflect.Proxy objects; the first
 * two record their calls as strings.
 */
package com.dradario.moreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradario.analytics.Analytics;
import com.dradario.analytics.AnalyticsSender;
import com.dradario.core.settings.StoreConfig;
import com.dradario.moreapps.audio.MusicPlayer;
import com.dradario.moreapps.host.BaseMoreAppsHost;
import com.dradario.moreapps.model.entity.AppModel;
import com.dradario.moreapps.model.entity.MoreAppsFeature;
import com.dradario.moreapps.presenter.MoreAppsPresenter;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreAppsHostTest {
    private Activity activity;

    @Before
    public void setUp() {
        // Intents the presenter starts go through this activity, so shadowOf(activity) sees them
        // in order.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    // The "moreapps" feature as the promo config would give it (field names, not JSON keys).
    private BaseMoreAppsHost host(String options) {
        // The options text is placed directly before "queue", so each option string must end with
        // a comma. Drums is marked inactive.
        String json = "{screenTitle: 'Our apps', moreAppsConfig: {" + options + " queue: ["
                + "{appName: 'piano', appId: 'com.dradario.piano', title: 'Piano'},"
                + "{appName: 'drums', appId: 'com.dradario.drums', title: 'Drums', active: false},"
                + "{appName: 'xylophone', appId: 'com.dradario.xylophonefree', title: 'Xylophone'},"
                + "{appName: 'quiz', appId: 'org.example.quiz', title: 'Quiz'}]}}";
        MoreAppsFeature feature = new Gson().fromJson(json, MoreAppsFeature.class);
        StoreConfig config = new StoreConfig.Builder().market(StoreConfig.Market.GOOGLE_PLAY).build();
        // close is a no-op here; only the card list and the presenter are used.
        return new BaseMoreAppsHost(activity, config, feature, "xylophone") {
            @Override
            public void close() {
            }
        };
    }

    private static List<String> names(List<AppModel> apps) {
        List<String> names = new ArrayList<>();
        // Each card becomes its name, plus "*" if installed and "?" if not a default app, so whole
        // lists compare as strings.
        for (AppModel app : apps) names.add(app.getName() + (app.isInstalled() ? "*" : "") + (app.isDefault() ? "" : "?"));
        return names;
    }

    @Test
    public void theFeatureBecomesCards() {
        // Inactive drums is dropped every time. hideInstalledApps also removes the installed
        // xylophone, and quiz is the only card that is not a default app.
        assertEquals(List.of("piano", "quiz?"), names(host("hideInstalledApps: true,").getPresenter().getApps()));
        // With installed apps shown and moveInstalledApps set, xylophone moves to the end of the
        // list.
        assertEquals(List.of("piano", "quiz?", "xylophone*"),
                names(host("hideInstalledApps: false, moveInstalledApps: true,").getPresenter().getApps()));
        // maxAppShown 1 keeps only the first card.
        assertEquals(List.of("piano"), names(host("maxAppShown: 1,").getPresenter().getApps()));
        assertEquals("Our apps", host("").getPresenter().getTitle());
    }

    @Test
    public void thePresenterPlaysOpensLaunchesAndLogs() {
        List<String> played = new ArrayList<>();
        MusicPlayer player = (MusicPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MusicPlayer.class},
                (proxy, method, args) -> played.add(method.getName() + (args != null ? " " + args[0] : "")));
        List<String> events = new ArrayList<>();
        Analytics analytics = new Analytics().addSender((AnalyticsSender) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AnalyticsSender.class}, (proxy, method, args) -> events.add(method.getName() + " " + List.of(args))));
        MoreAppsContract.Listener view = (MoreAppsContract.Listener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MoreAppsContract.Listener.class}, (proxy, method, args) -> null);
        // Without moveInstalledApps the cards keep queue order: piano, xylophone, quiz.
        MoreAppsPresenter presenter = new MoreAppsPresenter(host("hideInstalledApps: false,"), player, analytics);

        presenter.onEnter(view);
        presenter.attach(view);
        // Selecting card 0 plays more_apps_piano and logs its impression. Piano is not installed,
        // so clicking it opens its store page with a referrer naming this app.
        presenter.onCardSelected(0);
        presenter.onCardClick(0);
        assertEquals("market://details?id=com.dradario.piano&referrer=utm_source%3Dxylophone_moreapps",
                shadowOf(activity).getNextStartedActivity().getDataString());
        presenter.onCardSelected(1);
        // Card 1 is the installed xylophone, so the click launches its package instead of the
        // store, and no click event is logged for it.
        presenter.onCardClick(1);
        assertEquals("com.dradario.xylophonefree", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        // Back logs exit_moreapps as the last event; the played list must also hold a stop call.
        presenter.onBackPressed();

        assertTrue(played.toString(), played.containsAll(List.of("stop", "play more_apps_piano", "play more_apps_xylophone")));
        assertEquals(List.of("logEvent [enter_moreapps]",
                "logEvent [more_apps_impression, {appname=piano, version=new}]",
                "logEvent [more_apps_click, {appname=piano, version=new}]",
                "logEvent [more_apps_impression, {appname=xylophone, version=new}]",
                "logEvent [exit_moreapps]"), events);
    }
}
