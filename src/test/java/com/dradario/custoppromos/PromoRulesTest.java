/*
 * Tests the promo library's rules: how a placement decides whether an event number fires, how
 * impression limits and priority choose which campaign shows, whether the controller checks events
 * one at a time, and how a cross-promo config picks its variant. The integration tests build a
 * PromoFixture that serves CONFIG from a local server. They start a ConfigHelper, wait for it to
 * report a successful parse, and then emit on initSubject before sending events. Progress is read
 * from the SharedPreferences counters the library keeps per event and per campaign, such as
 * "event_counter_onMainScreen" and "impressions_counter_A".
 */
package com.dradario.custoppromos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.dradario.custoppromos.campaign.placement.Placement;
import com.dradario.custoppromos.campaign.placement.PlacementFactoryKt;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.PromoContainer;
import com.dradario.custoppromos.promos.PromoControllerImpl;
import com.dradario.custoppromos.promos.config.RotatorPromoConfig;
import com.dradario.custoppromos.promos.config.legacy.SimpleCrossPromoConfig;
import com.dradario.custoppromos.promos.counter.PreferencesCounterFactory;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.dradario.custoppromos.rxbinding.ActivityState;

import io.reactivex.subjects.BehaviorSubject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric runs with a plain Application, so the app's own application class does not start up
 * around these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromoRulesTest {
    /**
     * Placement "main" fires on every onMainScreen event from the first one on; "settings" fires
     * only on the first and second onSettingsScreen events. Campaign A is on main and is limited
     * to one impression. B and C share settings, and the tests expect B (cardinality 5) to win
     * over C (cardinality 2).
     */
    static final String CONFIG = """
            {"segments": [], "promo-templates": [],
             "ad-placements": [
              {"id": "main", "name": "Main", "slug": "main", "event_name": "onMainScreen", "starting_from": 1, "repeat_every": 1},
              {"id": "settings", "name": "Settings", "slug": "settings", "event_name": "onSettingsScreen", "event_numbers": [1, 2]}],
             "campaigns": [
              {"id": "1", "name": "A", "slug": "a", "type": "interstitial_static", "target_users": "all", "cardinality": 1,
               "impressions_limit": 1, "ad_placements": [{"id": "main"}]},
              {"id": "2", "name": "B", "slug": "b", "type": "interstitial_static", "target_users": "all", "cardinality": 5,
               "ad_placements": [{"id": "settings"}]},
              {"id": "3", "name": "C", "slug": "c", "type": "interstitial_video", "target_users": "all", "cardinality": 2,
               "ad_placements": [{"id": "settings"}]}]}
            """;

    private PromoFixture fixture;

    @After
    public void stopServer() {
        // Stays null in the tests that build placements or a controller directly, since they have
        // no server to stop.
        if (fixture != null) {
            fixture.server.stop();
        }
    }

    @Test
    public void placementsFireOnTheListedNumbersOrFromTheStartEveryStep() throws Exception {
        // event_numbers is a string holding a JSON array. The placement fires only for its own
        // event name and only on listed numbers: with [1,3] it gives true for 1 and 3, false for
        // 2, and false for event "f" even at number 1.
        Placement inSet = PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', event_numbers: '[1,3]'}"));
        assertEquals(List.of(true, false, true, false),
                List.of(inSet.check("e", null, 1), inSet.check("e", null, 2), inSet.check("e", null, 3), inSet.check("f", null, 1)));
        // A space after the comma must parse the same way, so number 3 still matches.
        Placement spaced = PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', event_numbers: '[1, 3]'}"));
        assertTrue(spaced.check("e", null, 3));
        // An empty list gives no placement at all: the factory returns null rather than a
        // placement that never fires.
        assertNull(PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', event_numbers: '[]'}")));

        // starting_from 2 with repeat_every 3 fires on 2, 5, 8 and so on. Number 1 comes before
        // the start, and 4 is only two steps past it. The event_params must match as well: level 3
        // passes, level 4 fails, and null params fail even on number 5.
        Placement repeat = PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', starting_from: 2, repeat_every: 3, event_params: {level: 3}}"));
        // The extra "mode" key does not stop a match; only the keys the placement names are
        // compared.
        Map<String, String> level3 = Map.of("level", "3", "mode", "x");
        assertEquals(List.of(false, true, false, true, false, false),
                List.of(repeat.check("e", level3, 1), repeat.check("e", level3, 2), repeat.check("e", level3, 4),
                        repeat.check("e", level3, 5), repeat.check("e", Map.of("level", "4"), 5), repeat.check("e", null, 5)));
    }

    @Test
    public void impressionsLimitStopsAPromoAndClicksAreCounted() throws Exception {
        fixture = new PromoFixture(CONFIG);
        // The single feature to parse is ConfigHelperTest's AppsFeature; awaitLoaded blocks until
        // the initialize observable has emitted true.
        ConfigHelper helper = fixture.start(new ConfigHelperTest.AppsFeature());
        fixture.awaitLoaded();
        // Set before initSubject fires. This adapter answers each impression with a click through
        // the flow controller and returns false for every action.
        helper.setAdapter(PromoType.INTERSTITIAL_STATIC, new PromoActionInterceptor() {
            @Override
            public boolean interceptEvent(InternalPromoAction action, FlowController flowController) {
                if (action == InternalPromoAction.PROMO_IMPRESSION) {
                    flowController.click();
                }
                return false;
            }
        });
        // Completes the Completable the fixture passed to ConfigHelper.instance; the events below
        // are sent only after it.
        fixture.initSubject.onNext(new Object());

        // First main-screen event: "main" fires from number 1, so A shows and its impression
        // counter reaches 1.
        helper.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        PromoFixture.await(() -> fixture.counter("impressions_counter_A") == 1);
        // The second event is still counted (the event counter reaches 2), but A's
        // impressions_limit of 1 keeps its impressions at 1. settle gives late background work
        // time to post and run before the counters are read.
        helper.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        PromoFixture.await(() -> fixture.counter("event_counter_onMainScreen") == 2);
        PromoFixture.settle();

        assertEquals(1, fixture.counter("impressions_counter_A"));
        assertEquals(1, fixture.counter("clicks_counter_A"));
        // Analytics entries have the form "name {params}", so the slug and event name are matched
        // as map entries inside the string.
        String click = fixture.analytics.stream().filter(e -> e.startsWith("PROMO_CLICKED")).findFirst().get();
        assertTrue(click, click.contains("campaign_slug=a") && click.contains("event_name=onMainScreen"));
    }

    @Test
    public void ofTwoDuePromosTheHigherPriorityOneShows() throws Exception {
        fixture = new PromoFixture(CONFIG);
        ConfigHelper helper = fixture.start(new ConfigHelperTest.AppsFeature());
        fixture.awaitLoaded();
        fixture.initSubject.onNext(new Object());

        // Both B and C are attached to "settings", which fires on events 1 and 2. B shows both
        // times and C never shows, so the higher cardinality wins.
        helper.onEvent(PromoConstants.DefaultEvents.OnSettingsScreen.obtain());
        PromoFixture.await(() -> fixture.counter("impressions_counter_B") == 1);
        helper.onEvent(PromoConstants.DefaultEvents.OnSettingsScreen.obtain());
        PromoFixture.await(() -> fixture.counter("impressions_counter_B") == 2);
        PromoFixture.settle();

        assertEquals(0, fixture.counter("impressions_counter_C"));
    }

    @Test
    public void eventChecksRunOneAfterAnotherAndAPromoListCompletes() throws Exception {
        // entered signals that the first check has reached the logger, and release lets it go on.
        // inside counts the checks inside the logger at any moment, and most keeps the highest
        // count seen.
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        AtomicInteger inside = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        // The first check of an event is held up inside the logger while a second event arrives.
        Logger logger = new Logger() {
            @Override
            public void v(String tag, String text) {
                // Only verbose lines starting with "counter for event" are held up; all other log
                // output passes straight through.
                if (text.startsWith("counter for event")) {
                    most.accumulateAndGet(inside.incrementAndGet(), Math::max);
                    entered.countDown();
                    try {
                        // The wait is capped at 5 seconds so a broken run cannot hang, and its
                        // result is ignored.
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                    inside.decrementAndGet();
                }
            }

            @Override
            public void d(String tag, String text) {
            }

            @Override
            public void e(String tag, String text) {
            }

            @Override
            public void e(String tag, Throwable throwable) {
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller gets an empty PromoContainer, a resumed activity state and a lambda that
        // returns true for every argument. With no promos to match, only event counting and
        // logging run.
        PromoControllerImpl controller = new PromoControllerImpl(new PromoContainer(), null, new PreferencesCounterFactory(app),
                logger, BehaviorSubject.createDefault(new ActivityState(activity, ActivityState.State.RESUMED)), a -> true);

        controller.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        // The second event arrives while the first check is still blocked. The 300 ms sleep gives
        // it time to reach the logger if checks ran side by side.
        controller.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        Thread.sleep(300);
        release.countDown();
        // Both events are counted once released, yet most stays 1: the second check never entered
        // the logger while the first was inside it.
        PromoFixture.await(() -> new PreferencesCounterFactory(app).create("event_counter_onMainScreen").get() == 2);
        assertEquals(1, most.get());

        // With nothing in the container, the stream emits one empty list and then completes
        // instead of staying open.
        controller.getPromosForEvent("onMainScreen").test().assertValue(List.of()).assertComplete();
    }

    @Test
    public void aCrossPromoReadsItsFirstVariantNotInstalledAndIndexesStayInTheArray() throws Exception {
        PreferencesCounterFactory counters = new PreferencesCounterFactory(RuntimeEnvironment.getApplication());
        // urlScheme and title are parallel arrays, one entry per variant.
        JSONObject json = new JSONObject("{promoName: 'cross', promoType: 'simple_cross_promo', handlers: [],"
                + " totalImpressionsLimit: -1, urlScheme: ['com.a', 'com.b'], title: ['A', 'B']}");
        // A first filter that nothing holds any more.
        SimpleCrossPromoConfig.PackageFilter first = "com.a"::equals;
        // The weak reference shows when the first filter has been collected. At most 50 gc calls
        // are made, and the test goes on either way.
        WeakReference<Object> firstRef = new WeakReference<>(first);
        SimpleCrossPromoConfig.createConfig(json, counters, first);
        first = null;
        for (int i = 0; i < 50 && firstRef.get() != null; i++) {
            System.gc();
        }

        // The filter accepts "com.a", so updateIndex(0) skips variant 0 and lands on variant 1,
        // whose title is "B".
        SimpleCrossPromoConfig config = SimpleCrossPromoConfig.createConfig(json, counters, "com.a"::equals);
        config.updateIndex(0);
        assertEquals("B", config.getTitle());
        // Asked for a position in a two-element array, with INVALID_ROTATOR_INDEX as the fallback,
        // it returns 0, which lies inside the array.
        assertEquals(0, RotatorPromoConfig.DefaultImpls.getIndexInArray(config, new JSONArray("['a', 'b']"),
                RotatorPromoConfig.INVALID_ROTATOR_INDEX));
    }
}
