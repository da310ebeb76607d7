/*
 * Exercises the promo config pipeline against a local config server through PromoFixture. The
 * tests cover posting device data, caching the answer as promos.json, falling back to the cache or
 * the bundled default, and parsing campaigns into per-event promos and typed features. CONFIG is
 * the served document, and AppsFeature with its nested Queue and App shows how @ConfigField maps
 * JSON keys onto fields of several shapes. Each test that needs a server creates its own fixture,
 * which the @After hook stops. The remaining tests cover the feature store on its own, the
 * activity and app-state observables, image loader errors and a wrapped function's default.
 */
package com.dradario.custoppromos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.dradario.custompromos.PromoFeature;
import com.dradario.custompromos.annotations.ConfigField;
import com.dradario.custompromos.annotations.Optional;
import com.dradario.custoppromos.compat.modules.FeaturesProvider;
import com.dradario.custoppromos.features.FeatureStore;
import com.dradario.custoppromos.features.FeatureStoreImpl;
import com.dradario.custoppromos.features.FeaturesProviderImpl;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.custoppromos.loader.ConfigLoader;
import com.dradario.custoppromos.loader.ConfigLoaderListener;
import com.dradario.custoppromos.loader.ImageLoader;
import com.dradario.custoppromos.logger.DefaultAndroidLogger;
import com.dradario.custoppromos.promos.cache.GsonDiskCache;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.rxbinding.ActivityObservable;
import com.dradario.custoppromos.rxbinding.ActivityState;
import com.dradario.custoppromos.rxbinding.AppStateObservable;
import com.dradario.custoppromos.utils.Functional;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.BehaviorSubject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import promoserver.PromoConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigHelperTest {
    /**
     * Campaigns Note and Cross both list placement p1 (onMainScreen), so that event yields two
     * promos whose asserted priorities, 1 and 2, match their cardinality values. Cross also lists
     * p2, giving onSettingsScreen one promo. Lost points at placement "gone", which no placement
     * has, so it is counted under neither event. The features block supplies the "moreapps" object
     * that AppsFeature is parsed from.
     */
    static final String CONFIG = """
            {"segments": [{"id": "s1", "name": "All", "slug": "all"}],
             "promo-templates": [
              {"id": "t1", "slug": "note", "name": "Note", "type": "notification", "creatives": [{"id": "c1",
               "name": "n", "language": "en", "type": "notification_alert", "title": "Hi", "body": "B", "close_button": "OK"}]},
              {"id": "t2", "slug": "cross", "name": "Cross", "type": "promo", "creatives": [{"id": "c2", "name": "x",
               "language": "en", "type": "system_alert", "title": "T", "body": "B", "close_button": "No", "action_button": "Go"}]}],
             "ad-placements": [
              {"id": "p1", "name": "Main", "slug": "main", "event_name": "onMainScreen", "event_numbers": "[2]"},
              {"id": "p2", "name": "Settings", "slug": "settings", "event_name": "onSettingsScreen", "starting_from": 3, "repeat_every": 2}],
             "campaigns": [
              {"id": "1", "name": "Note", "slug": "note", "type": "notification", "target_users": "all", "cardinality": 1,
               "ad_placements": [{"id": "p1"}], "segments": [{"id": "s1"}], "promo_template": {"id": "t1"}},
              {"id": "2", "name": "Cross", "slug": "cross", "type": "cross_promo", "target_users": "all", "cardinality": 2,
               "link": "market://details?id=x", "ad_placements": [{"id": "p1"}, {"id": "p2"}], "promo_template": {"id": "t2"}},
              {"id": "3", "name": "Lost", "slug": "lost", "type": "notification", "target_users": "all", "cardinality": 1,
               "ad_placements": [{"id": "gone"}], "promo_template": {"id": "t1"}}],
             "features": {"moreapps": {"screen_title": "More", "more_apps_version": 3, "shown": [{"appName": "Drums"}], "counts": [3, 5],
              "more_apps_config": {"queue": [{"appName": "Drums"}, {"appName": "Piano"}], "maxAppShown": 1}}}}
            """;

    /** Shaped like the app's MoreAppsFeature ("moreapps": title, a nested queue of apps, a version). */
    public static class AppsFeature implements PromoFeature {
        @ConfigField("screen_title") @Optional String screenTitle;
        /**
         * Filled from the nested "more_apps_config" object, whose keys are mapped by Queue's own
         * annotations.
         */
        @ConfigField("more_apps_config") Queue moreAppsConfig;
        /**
         * Boxed, so the test unboxes it with a cast before comparing with 3.
         */
        @ConfigField("more_apps_version") Integer moreAppsVersion;
        @ConfigField("shown") @Optional List<App> shown;
        /**
         * Filled from the JSON array [3, 5], so counts[1] is 5.
         */
        @ConfigField("counts") @Optional int[] counts;

        /**
         * The key selects the "moreapps" object under "features" in CONFIG.
         */
        @Override
        public String getKey() {
            return "moreapps";
        }
    }

    static class Queue {
        /**
         * An array of nested objects; CONFIG gives two entries, Drums then Piano.
         */
        @ConfigField("queue") App[] queue;
        @ConfigField("maxAppShown") @Optional int maxAppShown;
    }

    static class App {
        @ConfigField("appName") String appName;
    }

    private PromoFixture fixture;

    @After
    public void stopServer() {
        // The null check covers tests that never create a fixture.
        if (fixture != null) {
            fixture.server.stop();
        }
    }

    @Test
    public void loadPostsTheDeviceJsonThenParsesCachesAndReportsLoading() throws Exception {
        fixture = new PromoFixture(CONFIG);
        fixture.start(new AppsFeature());
        fixture.awaitLoaded();

        // The first post is the initial config request; its body is the device description as
        // JSON.
        PromoConfigServer.Post post = fixture.server.getPosts().get(0);
        JSONObject device = new JSONObject(post.body);
        assertEquals("android", device.getString("platform"));
        assertEquals("phone", device.getString("device"));
        assertEquals("1.0", device.getString("appVersion"));
        // These values depend on the test device, so only their presence is checked.
        for (String key : new String[]{"userID", "osVersion", "language", "region", "deviceModel"}) {
            assertTrue(key, device.has(key));
        }
        assertTrue(post.headers.get("Content-Type").get(0).startsWith("application/json"));
        // The User-Agent ends with the package name and version, here com.dradario.xylophonefree
        // and 1.0.
        assertTrue(post.headers.get("User-Agent").get(0).endsWith("/com.dradario.xylophonefree/1.0"));
        File cache = new File(fixture.app.getCacheDir(), "promos.json");
        // The cache file may appear only after loading has been reported, so the test polls for
        // it.
        PromoFixture.await(cache::exists);
        // The analytics events must arrive in exactly this order: download start and end, then
        // parsing start and end from the network.
        assertEquals(List.of("config_download_started", "config_download_completed {success=true}",
                "config_parsing_started", "config_parsing_completed {success=true, source=network}"), fixture.analytics);
    }

    @Test
    public void secondLoadSendsTheEtagAnd304GivesTheCachedConfig() throws Exception {
        fixture = new PromoFixture(CONFIG);
        fixture.start(new AppsFeature());
        fixture.awaitLoaded();
        // The second start has to find the first load's cached config, so the test waits for the
        // file.
        PromoFixture.await(new File(fixture.app.getCacheDir(), "promos.json")::exists);
        // Clearing the list leaves only the second load's events.
        fixture.analytics.clear();

        // The second start uses the same fixture and server, so it can send what the first load
        // stored.
        ConfigHelper helper = fixture.start(new AppsFeature());
        fixture.awaitLoaded();

        // The second request carries If-None-Match; the server's 304 answer makes the helper use
        // the cached config.
        assertNotNull(fixture.server.getPosts().get(1).headers.get("If-None-Match"));
        assertTrue(fixture.analytics.contains("config_parsing_completed {success=true, source=cache}"));
        // Both main-screen campaigns come back from the cached copy, as they did from the network.
        assertEquals(2, helper.getPromosForEvent("onMainScreen").blockingFirst().size());
    }

    @Test
    public void failingServerGivesTheCacheElseTheBundledDefault() throws Exception {
        fixture = new PromoFixture(CONFIG);
        fixture.start(new AppsFeature());
        fixture.awaitLoaded();
        File cache = new File(fixture.app.getCacheDir(), "promos.json");
        PromoFixture.await(cache::exists);

        // With the server stopped the request fails, so the cached promos.json must be used.
        fixture.server.stop();
        fixture.analytics.clear();
        ConfigHelper helper = fixture.start(new AppsFeature());
        fixture.awaitLoaded();
        assertTrue(fixture.analytics.contains("config_parsing_completed {success=true, source=cache}"));
        assertEquals(2, helper.getPromosForEvent("onMainScreen").blockingFirst().size());

        // Without the cache file, only the bundled default is left.
        assertTrue(cache.delete());
        fixture.analytics.clear();
        helper = fixture.start(new AppsFeature());
        fixture.awaitLoaded();
        assertTrue(fixture.analytics.contains("config_parsing_completed {success=true, source=default}"));
        // The bundled default yields no main-screen promos, which tells it apart from CONFIG.
        assertTrue(helper.getPromosForEvent("onMainScreen").blockingFirst().isEmpty());
    }

    @Test
    public void parseGivesCampaignPromosForTheirEventsAndTheFeatures() throws Exception {
        fixture = new PromoFixture(CONFIG);
        AppsFeature defaultFeature = new AppsFeature();
        ConfigHelper helper = fixture.start(defaultFeature);
        // Before any config has loaded, the very instance passed in comes back.
        assertSame(defaultFeature, helper.getPreParsedFeatureOrDefault(defaultFeature));
        fixture.awaitLoaded();

        List<String> names = new ArrayList<>();
        for (BasePromo promo : helper.getPromosForEvent("onMainScreen").blockingFirst()) {
            names.add(promo.getPromoName() + " " + promo.getPriority());
        }
        // Promos come in priority order: Note with 1, then Cross with 2.
        assertEquals(List.of("Note 1", "Cross 2"), names);
        assertEquals(1, helper.getPromosForEvent("onSettingsScreen").blockingFirst().size());
        // Features may be parsed after the promos are ready, so the test polls until a new
        // instance replaces the default.
        PromoFixture.await(() -> helper.getPreParsedFeatureOrDefault(defaultFeature) != defaultFeature);
        AppsFeature parsed = helper.getPreParsedFeatureOrDefault(defaultFeature);
        assertEquals("More", parsed.screenTitle);
        assertEquals(3, (int) parsed.moreAppsVersion);
        // Index 1 is the second queue entry, Piano.
        assertEquals("Piano", parsed.moreAppsConfig.queue[1].appName);
        assertEquals(1, parsed.moreAppsConfig.maxAppShown);
        assertEquals("Drums", parsed.shown.get(0).appName);
        assertEquals(5, parsed.counts[1]);
    }

    @Test
    public void eventsWaitForTheLatchThenReachTheController() throws Exception {
        fixture = new PromoFixture(CONFIG);
        ConfigHelper helper = fixture.start(new AppsFeature());
        fixture.awaitLoaded();
        // Events sent before initSubject emits are held back, so neither counter moves yet.
        helper.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        helper.onDayEvent(7);
        // settle lets pending work run, so the zero checks are not made too early.
        PromoFixture.settle();
        assertEquals(0, fixture.counter("event_counter_onMainScreen"));
        assertEquals(0, fixture.counter("event_counter_onLaunch"));

        // The first emission releases the held events to the controller.
        fixture.initSubject.onNext(new Object());
        PromoFixture.await(() -> fixture.counter("event_counter_onMainScreen") == 1);
        PromoFixture.await(() -> fixture.counter("event_counter_onLaunch") == 1);
        // The day value 7 lands in both the days counter and the onDay event counter, and onLaunch
        // is counted once.
        assertEquals(7, fixture.counter("days_counter"));
        assertEquals(7, fixture.counter("event_counter_onDay"));
    }

    @Test
    public void aLoaderThatFailsGivesItsCacheThroughTheRetry() throws Exception {
        fixture = new PromoFixture(CONFIG);
        // This loader fails every network load, so the result must come from its cache-or-default
        // path.
        fixture.loader = new ConfigLoader() {
            @Override
            protected void loadConfig(String url, long timeout, ConfigLoaderListener listener) {
                listener.onConfigUpdateFailed();
            }

            @Override
            protected String getUrl() {
                return "";
            }

            @Override
            public ConfigResponse getCacheOrDefault() {
                // The fallback is CONFIG itself, so the two main-screen campaigns remain visible
                // after the failure.
                return ConfigResponse.takeDefault(CONFIG);
            }

            @Override
            public ConfigResponse getDefault() {
                return getCacheOrDefault();
            }
        };
        ConfigHelper helper = fixture.start(new AppsFeature());
        fixture.awaitLoaded();
        // Two promos prove that the retry took the loader's fallback.
        assertEquals(2, helper.getPromosForEvent("onMainScreen").blockingFirst().size());
    }

    @Test
    public void aProviderWithoutTheFeatureLeavesTheStoreListening() throws Exception {
        // A BehaviorSubject gives its latest provider to any later subscriber as well as to
        // current ones.
        BehaviorSubject<FeaturesProvider> providers = BehaviorSubject.create();
        FeatureStore store = new FeatureStoreImpl(providers);
        AppsFeature defaultFeature = new AppsFeature();
        // The feature is registered before any provider arrives.
        store.processFeature(defaultFeature);
        // The empty provider has no "moreapps"; the store must keep listening for the next
        // provider.
        providers.onNext(FeaturesProvider.Companion.getEMPTY());
        // settle lets the empty provider be processed before the real one arrives.
        PromoFixture.settle();
        // This provider is built only from CONFIG's "features" object.
        providers.onNext(new FeaturesProviderImpl(new JSONObject(CONFIG).getJSONObject("features"),
                new HashMap<>(), new DefaultAndroidLogger()));
        // Parsing happens off the test thread, so the test polls until the stored feature is no
        // longer the default.
        PromoFixture.await(() -> store.getFeatureOrDefault(defaultFeature) != defaultFeature);
        assertEquals("More", store.getFeatureOrDefault(defaultFeature).screenTitle);
    }

    @Test
    public void disposingOneSubscriberLeavesTheOtherListening() {
        Application app = RuntimeEnvironment.getApplication();
        // Each observable gets two subscribers, and the first of each is disposed, to show that
        // disposing one does not stop the other.
        Observable<ActivityState> activities = ActivityObservable.create(app);
        Observable<AppState> states = AppStateObservable.ownImpl(app, new DefaultAndroidLogger());
        TestObserver<ActivityState> firstActivities = activities.test();
        TestObserver<ActivityState> secondActivities = activities.test();
        TestObserver<AppState> firstStates = states.test();
        TestObserver<AppState> secondStates = states.test();
        firstActivities.dispose();
        firstStates.dispose();

        // Building an activity fires the lifecycle callbacks both observables listen to.
        Robolectric.buildActivity(Activity.class).setup();
        firstActivities.assertNoValues();
        // The first state the remaining activity subscriber sees is CREATED.
        assertEquals(ActivityState.State.CREATED, secondActivities.values().get(0).state);
        firstStates.assertNoValues();
        // The remaining app-state subscriber receives exactly one value, FOREGROUND.
        secondStates.assertValue(AppState.FOREGROUND);
    }

    @Test
    public void anImageThatCannotLoadReportsOneError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Throwable> errors = new ArrayList<>();
        ImageLoader.LoaderCallback callback = new ImageLoader.LoaderCallback() {
            @Override
            public void onReceive(Bitmap result) {
            }

            @Override
            public void onError(Throwable error) {
                errors.add(error);
            }
        };
        GsonDiskCache cache = new GsonDiskCache(app, new DefaultAndroidLogger());
        // The address is expected to refuse connections, so the load fails.
        new ImageLoader(app, cache).load("http://127.0.0.1:1/icon.png", callback);
        PromoFixture.await(() -> !errors.isEmpty());
        // Waiting a little longer after the first error shows that no second report for the same
        // load arrives.
        PromoFixture.settle();
        assertEquals(1, errors.size());

        // With no active network, a second load must also report exactly one error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new ImageLoader(app, cache).load("http://127.0.0.1:1/icon.png", callback);
        PromoFixture.await(() -> errors.size() > 1);
        PromoFixture.settle();
        assertEquals(2, errors.size());
    }

    @Test
    public void aWrappedFuncGivesItsDefaultUntilItHasAnImpl() {
        // A wrapped function with no implementation returns the default it was built with.
        assertEquals("none", Functional.WrappedFunc.withDefault("none").call());
    }
}
