/*
 * Starts the app under Robolectric and checks its ads: the consent dialog, the banner placed at
 * the top of the root layout, and interstitial promos fired on the onMainScreen or onLaunch event.
 * A temporary folder served through AppStart holds config.json, which each test rewrites before it
 * starts the app. The server starts once for the class, and AppStart.reset after every test gives
 * the next one a fresh app. Helpers build the start in stages: loaded waits for the PlayScreen and
 * loads the sounds, start then waits for the consent alert, and startWithConsent answers it. Promo
 * tests record each promo action in order, and dialogs are checked by searching the shown dialogs'
 * view trees for a ProgressBar or a Button.
 */
package com.dradario.xylophone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dradario.android.advt.AdvtType;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoEventDetails;
import com.dradario.xylophone.android.ads.AdMobInterstitial;
import com.dradario.xylophone.android.promos.InterstitialInterceptor;
import com.dradario.xylophone.settings.PlayScreen;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The ads of the started app: consent, the banner, and interstitial promos (on onMainScreen or onLaunch). */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    /**
     * Synchronized because the listener in startPromos may be called from threads other than the
     * main one. Each entry is the action name, with " off the main thread" appended when the call
     * is not on the main looper, so an assertion on bare names also proves that every action
     * arrived on the main thread.
     */
    private final List<String> promoActions = Collections.synchronizedList(new ArrayList<>());

    /**
     * Shared by all tests: the server started in server() serves it, and write replaces the
     * config.json inside it.
     */
    private static File folder;

    @BeforeClass
    public static void server() throws Exception {
        folder = Files.createTempDirectory("ads").toFile();
        AppStart.startServer(folder);
    }

    /** The config: an interstitial_static campaign (2 s timeout) on every occurrence of the event. */
    private static void serve(String event) throws IOException {
        // The event name is the only value substituted by formatted, and it goes into the single
        // placement. The campaign's "timeout": 2 is what
        // theInterstitialPromoGivesUpAfterTheCampaignTimeout outlasts with its 2500 ms sleep.
        write("""
                {"segments": [], "promo-templates": [],
                 "ad-placements": [{"id": "p", "name": "P", "slug": "p", "event_name": "%s", "starting_from": 1, "repeat_every": 1}],
                 "campaigns": [{"id": "1", "name": "Inter", "slug": "inter", "type": "interstitial_static", "target_users": "all",
                   "cardinality": 1, "timeout": 2, "ad_placements": [{"id": "p"}]}]}
                """.formatted(event));
    }

    private static void write(String config) throws IOException {
        // Overwrites whatever config an earlier test left, so each test's app sees only the config
        // it wrote last.
        Files.writeString(new File(folder, "config.json").toPath(), config);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.server.stop();
    }

    @After
    public void newProcess() throws Exception {
        AppStart.reset();
    }

    /** Starts the app with a campaign on the event, up to the consent form, which shows once the sounds have loaded. */
    private static AppStart start(String event) throws Exception {
        serve(event);
        return start();
    }

    private static AppStart start() throws Exception {
        AppStart app = loaded();
        // getLatestAlertDialog stays null until an alert has been shown, so the wait ends at the
        // consent form; if the form does not show within the limit, the test fails here.
        assertTrue(app.renderUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        return app;
    }

    /** The app started, up to its sounds loaded. */
    private static AppStart loaded() throws Exception {
        AppStart app = new AppStart();
        // The larger limit covers reaching the first screen. soundsLoaded is called only
        // afterwards, and the consent form follows the loaded sounds.
        assertTrue(app.renderUntil(() -> app.screen() instanceof PlayScreen, 20000));
        app.soundsLoaded();
        return app;
    }

    private static AppStart startWithConsent(int button) throws Exception {
        AppStart app = start("onMainScreen");
        answer(button);
        return app;
    }

    private static void answer(int consentButton) {
        // idleMainLooper runs the work that the click posted, such as setting up the banner, so
        // callers can inspect the result straight after answer returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(consentButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String bannerText(AppStart app) {
        // The banner's first child is read as a TextView. Its text names the ad unit, and it
        // carries "(non-personalised)" when consent was refused.
        return ((TextView) AdActivity.getAdView(app.activity).getChildAt(0)).getText().toString();
    }

    @Test
    public void afterConsentTheBannerLoadsAtTheTopAndIsShownWithItsHeightAndHiddenWithThePlayScreen() throws Exception {
        AppStart app = startWithConsent(DialogInterface.BUTTON_POSITIVE);
        AdView banner = AdActivity.getAdView(app.activity);
        assertSame(app.activity.rootLayout, banner.getParent());
        // getRules holds 0 for a rule that is not set, so a non-zero entry means the banner is
        // aligned to the top of rootLayout.
        assertTrue(((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP] != 0);
        assertEquals("Ad ca-app-pub-0000000000000000/0000000001", bannerText(app));

        app.activity.hideBanner(); // the play screen hides
        // One frame is rendered so the game takes up the hidden banner before the top bar is
        // measured.
        Frames.render(app.activity, 1);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(85f, topBar(app), 0.01f); // no banner: the game's default bar

        app.activity.showBanner(); // the play screen shows again
        // Advances the main looper by 100 ms of simulated time, so any delayed work posted by
        // showBanner runs before the frame is rendered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Frames.render(app.activity, 1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(50 + 10f, topBar(app), 0.01f); // the banner's 50 px on a 640 px screen, and the bar's edge
    }

    @Test
    public void aRefusedConsentAsksForNonPersonalisedAds() throws Exception {
        AppStart app = startWithConsent(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ad (non-personalised) ca-app-pub-0000000000000000/0000000001", bannerText(app));
    }

    @Test
    public void theInterstitialPromoPrecachesThenShowsTheAdWithProgressWhileItLoadsAndReportsItsClose() throws Exception {
        AppStart app = startPromos();
        app.activity.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        // Stepping one task at a time catches the ProgressBar while the ad is still loading, which
        // is why the close Button must still be absent.
        runTasksUntil(() -> shown(ProgressBar.class) != null);
        assertNull(shown(Button.class));

        // Running the rest of the queued tasks lets the ad load. The progress bar then goes and
        // the interstitial's close Button appears.
        ShadowLooper.idleMainLooper();
        assertNull(shown(ProgressBar.class));
        shown(Button.class).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shown(Button.class));
        // The order matters, and none of these entries may carry the off-thread suffix.
        assertEquals(List.of("PROMO_PRECACHE", "PROMO_IMPRESSION", "PROMO_CLOSED"), promoActions);
    }

    @Test
    public void theInterstitialPromoGivesUpAfterTheCampaignTimeout() throws Exception {
        AppStart app = startPromos();
        // The static interstitial's InterstitialAd keeps in its listener field the callback that
        // the SDK answers; holding that callback lets the test deliver the load itself.
        InterstitialAd ad = ((AdMobInterstitial) app.activity.getAdvtManager().findByType(AdvtType.INTERSTITIAL_STATIC)).getView();
        AdListener sdk = (AdListener) AppStart.field(ad, "listener");
        List<Runnable> late = new ArrayList<>();
        // Swapping in this listener stops onAdLoaded from reaching the app until the held callback
        // in late is run.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                late.add(sdk::onAdLoaded); // the ad's answer, held back
            }
        });
        app.activity.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        runTasksUntil(() -> shown(ProgressBar.class) != null);
        Thread.sleep(2500); // the ad has not answered within the campaign's 2 s
        // Runs whatever the timeout posted to the main looper before the late load is delivered.
        ShadowLooper.idleMainLooper();
        late.forEach(Runnable::run); // now it loads, late
        ShadowLooper.idleMainLooper();
        assertNull(shown(ProgressBar.class));
        assertNull(shown(Button.class));
        // There is no PROMO_IMPRESSION: the load that arrives after the timeout shows nothing, and
        // the promo reports closed.
        assertEquals(List.of("PROMO_PRECACHE", "PROMO_CLOSED"), promoActions);
    }

    @Test
    public void offlineTheInterstitialPromoImpressionIsSwallowed() throws Exception {
        AppStart app = startPromos();
        ConnectivityManager connectivity = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to anything that asks
        // ConnectivityManager.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.activity.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        // Waits for the first action, then idles once more so that any later action could still
        // arrive. The single PROMO_PRECACHE then shows that nothing followed it.
        runTasksUntil(() -> !promoActions.isEmpty());
        ShadowLooper.idleMainLooper();
        assertNull(shown(ProgressBar.class));
        assertNull(shown(Button.class));
        assertEquals(List.of("PROMO_PRECACHE"), promoActions);
    }

    @Test
    public void theCurtainsWaitForTheOnLaunchInterstitialWhichShowsWithTheConsentGiven() throws Exception {
        AppStart app = start("onLaunch");
        // The condition is never true, so renderUntil renders for the whole 500 limit and returns
        // false. That result is not asserted; the call only gives the OnLaunch check time.
        app.renderUntil(() -> false, 500);
        assertTrue(loadingShown(app)); // the sounds are loaded, the OnLaunch check waits for its interstitial

        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.renderUntil(() -> !loadingShown(app), 5000));
        assertTrue(app.renderUntil(() -> shown(Button.class) != null, 5000));
        // The interstitial's text is taken as the second child of the group that holds the close
        // button.
        TextView ad = (TextView) ((ViewGroup) shown(Button.class).getParent()).getChildAt(1); // beside its close button
        assertEquals("Interstitial ad ca-app-pub-0000000000000000/0000000002", ad.getText().toString());
    }

    @Test
    public void forAReturningUserWhoseConfigArrivesAfterTheAdsAreSetUpTheOnLaunchCheckStillFindsItsInterstitial() throws Exception {
        serve("onLaunch");
        // A stored PERSONALIZED consent_status in consent_information makes this a returning user,
        // so no consent form is awaited.
        RuntimeEnvironment.getApplication().getSharedPreferences("consent_information", Context.MODE_PRIVATE)
                .edit().putString("consent_status", "PERSONALIZED").commit(); // no form this time
        AppStart app;
        // The app loads and its banner appears while the lock is held, so the config arrives only
        // after the ads are set up. That is the order under test.
        synchronized (AppStart.field(AppStart.server, "posts")) { // the server answers once this lock is released
            app = loaded();
            assertTrue(app.renderUntil(() -> AdActivity.getAdView(app.activity) != null, 5000));
        }
        // Loading ends only if the OnLaunch check was not left waiting.
        assertTrue(app.renderUntil(() -> !loadingShown(app), 5000));
    }

    @Test
    public void aConfigThatFailsToParseFallsBackToTheBundledOneAndTheCurtainsFadeAfterConsent() throws Exception {
        // Per the test's name this config fails to parse. The app is then expected to use its
        // bundled config, in which onMainScreen has no promo.
        write("""
                {"segments": [], "promo-templates": [],
                 "ad-placements": [{"id": "s", "name": "S", "slug": "s", "event_name": "onSettingsScreen", "starting_from": 1, "repeat_every": 1},
                  {"id": "m", "name": "M", "slug": "m", "event_name": "onMainScreen", "starting_from": 1, "repeat_every": 1}],
                 "campaigns": [{"id": "1", "name": "R", "slug": "r", "type": "interstitial_rewarded", "target_users": "all",
                   "cardinality": 1, "timeout": 2, "ad_placements": [{"id": "s"}]},
                  {"id": "2", "name": "V", "slug": "v", "type": "interstitial_video", "target_users": "all",
                   "cardinality": 1, "timeout": 2, "ad_placements": [{"id": "m"}]}]}
                """);
        AppStart app = start();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.renderUntil(() -> !loadingShown(app), 5000));
        // blockingFirst waits for the first list of promos that the helper emits for onMainScreen.
        assertEquals(0, app.activity.getConfigHelper() // the bundled config has no campaign
                .getPromosForEvent(PromoConstants.DefaultEvents.OnMainScreen.getName()).blockingFirst().size());
    }

    @Test
    public void workPostedBeforeTheNextStartRunsThereAndADestroyedActivityLeavesNoTrackerBehind() throws Exception {
        AppStart app = new AppStart();
        List<String> ran = new ArrayList<>();
        // Both runnables are posted before a stop and a start. Through restart's onStart they run
        // in the order they were posted.
        app.activity.post(() -> ran.add("first"));
        app.activity.post(() -> ran.add("second"));
        app.controller.pause().stop().restart().resume(); // restart includes onStart
        assertEquals(List.of("first", "second"), ran);

        // After destroy, no activity lifecycle callback still registered on the application may be
        // a class nested in InterstitialInterceptor.
        app.controller.pause().stop().destroy();
        for (Object callback : (List<?>) AppStart.field(app.activity.getApplication(), "mActivityLifecycleCallbacks"))
            assertNotSame(InterstitialInterceptor.class, callback.getClass().getEnclosingClass());
    }

    /** The app after consent, with the promo library's actions recorded. */
    private AppStart startPromos() throws Exception {
        AppStart app = startWithConsent(DialogInterface.BUTTON_NEGATIVE);
        // The listener is set after consent, so only the actions from then on are recorded.
        app.activity.getConfigHelper().setActionListener(new PromoActionListener() {
            @Override
            public void onEvent(PromoEventDetails details, PromoConfig config) {
                // Appends the action name, plus the off-thread suffix when this call is not on the
                // main looper.
                promoActions.add(details.getAction().name() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }
        });
        return app;
    }

    /** Runs the main looper's tasks one at a time (others post to it from their threads) until the condition holds. */
    private static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 1000 rounds. An idle looper sleeps 10 ms so other threads can post, so a
        // wait made only of sleeps lasts about 10 s. The assertion below fails if the condition
        // never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            if (!looper.isIdle()) looper.runOneTask();
            else Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The first view of the kind in a dialog on screen: the interstitial's close Button, the promo's ProgressBar. */
    private static <V extends View> V shown(Class<V> kind) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs keeps dialogs that were shown and later dismissed, so isShowing
            // filters those out.
            V view = dialog.isShowing() ? find(dialog.getWindow().getDecorView(), kind) : null;
            if (view != null) return view;
        }
        return null;
    }

    private static <V extends View> V find(View view, Class<V> kind) {
        if (kind.isInstance(view)) return kind.cast(view);
        // The search is depth-first, visiting children in index order. The loop condition also
        // checks for a ViewGroup, so a leaf that does not match ends the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    /** Whether the game still draws its loading stage (the curtains). */
    private static boolean loadingShown(AppStart app) {
        // Reads the game's stageVisible flag; it is true while the curtains are drawn.
        return (Boolean) AppStart.field(app.activity.game, "stageVisible");
    }

    /** The height of the play screen's top bar, which the game sizes to the banner. */
    private static float topBar(AppStart app) {
        // The height of the screen's topShade Image stands for the bar's height.
        return ((Image) AppStart.field(app.screen(), "topShade")).getHeight();
    }
}
