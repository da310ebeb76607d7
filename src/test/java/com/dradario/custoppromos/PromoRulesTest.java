package com.dradario.custoppromos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradario.custoppromos.campaign.placement.Placement;
import com.dradario.custoppromos.campaign.placement.PlacementFactoryKt;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromoRulesTest {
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
        if (fixture != null) {
            fixture.server.stop();
        }
    }

    @Test
    public void placementsFireOnTheListedNumbersOrFromTheStartEveryStep() throws Exception {
        Placement inSet = PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', event_numbers: '[1,3]'}"));
        assertEquals(List.of(true, false, true, false),
                List.of(inSet.check("e", null, 1), inSet.check("e", null, 2), inSet.check("e", null, 3), inSet.check("f", null, 1)));
        Placement spaced = PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', event_numbers: '[1, 3]'}"));
        assertTrue(spaced.check("e", null, 3));
        assertNull(PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', event_numbers: '[]'}")));

        Placement repeat = PlacementFactoryKt.getBuildPlacementFromJson().invoke(new JSONObject(
                "{id: 'p', name: 'n', slug: 's', event_name: 'e', starting_from: 2, repeat_every: 3, event_params: {level: 3}}"));
        Map<String, String> level3 = Map.of("level", "3", "mode", "x");
        assertEquals(List.of(false, true, false, true, false, false),
                List.of(repeat.check("e", level3, 1), repeat.check("e", level3, 2), repeat.check("e", level3, 4),
                        repeat.check("e", level3, 5), repeat.check("e", Map.of("level", "4"), 5), repeat.check("e", null, 5)));
    }

    @Test
    public void impressionsLimitStopsAPromoAndClicksAreCounted() throws Exception {
        fixture = new PromoFixture(CONFIG);
        ConfigHelper helper = fixture.start(new ConfigHelperTest.AppsFeature());
        fixture.awaitLoaded();
        helper.setAdapter(PromoType.INTERSTITIAL_STATIC, new PromoActionInterceptor() {
            @Override
            public boolean interceptEvent(InternalPromoAction action, FlowController flowController) {
                if (action == InternalPromoAction.PROMO_IMPRESSION) {
                    flowController.click();
                }
                return false;
            }
        });
        fixture.initSubject.onNext(new Object());

        helper.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        PromoFixture.await(() -> fixture.counter("impressions_counter_A") == 1);
        helper.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        PromoFixture.await(() -> fixture.counter("event_counter_onMainScreen") == 2);
        PromoFixture.settle();

        assertEquals(1, fixture.counter("impressions_counter_A"));
        assertEquals(1, fixture.counter("clicks_counter_A"));
        String click = fixture.analytics.stream().filter(e -> e.startsWith("PROMO_CLICKED")).findFirst().get();
        assertTrue(click, click.contains("campaign_slug=a") && click.contains("event_name=onMainScreen"));
    }

    @Test
    public void ofTwoDuePromosTheHigherPriorityOneShows() throws Exception {
        fixture = new PromoFixture(CONFIG);
        ConfigHelper helper = fixture.start(new ConfigHelperTest.AppsFeature());
        fixture.awaitLoaded();
        fixture.initSubject.onNext(new Object());

        helper.onEvent(PromoConstants.DefaultEvents.OnSettingsScreen.obtain());
        PromoFixture.await(() -> fixture.counter("impressions_counter_B") == 1);
        helper.onEvent(PromoConstants.DefaultEvents.OnSettingsScreen.obtain());
        PromoFixture.await(() -> fixture.counter("impressions_counter_B") == 2);
        PromoFixture.settle();

        assertEquals(0, fixture.counter("impressions_counter_C"));
    }
}
