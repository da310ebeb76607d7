/*
 * Starts the app the way Robolectric does and checks the jobs of its start. These cover the
 * application's crash reporting, promo manager and analytics switch, the loading curtains and
 * sound groups, and consent leading to ads and a promo. They also cover the back dialog's two
 * answers, the work done on each start, and launch counting. A server serves CONFIG once for the
 * class, and AppStart.reset after each test gives the next a fresh start. Analytics reach Flurry,
 * which logs each event it receives, so flurry() reads those logs to assert exactly what was sent.
 */
package com.dradario.xylophone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dradario.analytics.Analytics;
import com.dradario.android.advt.AdvtType;
import com.dradario.custoppromos.ConfigManager;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.moreapps.model.entity.MoreAppsFeature;
import com.dradario.xylophone.XylophoneScreen;
import com.dradario.xylophone.settings.PlayScreen;
import com.dradario.xylophone.utils.GameSettings;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.reactivex.subjects.BehaviorSubject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** The jobs of the app's start, through the app as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The onLaunch placement shows the "Welcome" notification that is checked after consent. The
     * moreapps feature's screen_title "More" is what the first test waits to see parsed.
     */
    static final String CONFIG = """
            {"segments": [], "promo-templates": [{"id": "t1", "slug": "note", "name": "Note", "type": "notification",
              "creatives": [{"id": "c1", "name": "n", "language": "en", "type": "notification_alert", "title": "Welcome",
              "body": "New songs", "close_button": "OK"}]}],
             "ad-placements": [{"id": "p1", "name": "Launch", "slug": "launch", "event_name": "onLaunch", "starting_from": 1, "repeat_every": 1}],
             "campaigns": [{"id": "1", "name": "Note", "slug": "note", "type": "notification", "target_users": "all",
              "cardinality": 1, "ad_placements": [{"id": "p1"}], "promo_template": {"id": "t1"}}],
             "features": {"moreapps": {"screen_title": "More", "crossPromoFreeApps": true, "more_apps_version": 3,
              "more_apps_config": {"queue": [{"appName": "Drums", "appDescription": "Beats", "appId": "com.dradario.drums",
              "title": "Drums"}]}}}}
            """;

    @BeforeClass
    public static void server() throws Exception {
        File folder = Files.createTempDirectory("promos").toFile();
        // Written once before the server starts and never changed, so every test is served the
        // same config.
        Files.write(new File(folder, "config.json").toPath(), CONFIG.getBytes("UTF-8"));
        AppStart.startServer(folder);
    }

    @AfterClass
    public static void stopServer() {
        AppStart.server.stop();
    }

    @After
    public void newProcess() throws Exception {
        AppStart.reset();
    }

    /** What reached Flurry, the analytics sender that logs what it gets. */
    static List<String> flurry() {
        // Keeps only messages beginning with "event", such as "event while_on {session=0}", and
        // drops the tag's other log lines.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("event")).collect(Collectors.toList());
    }

    @Test
    public void theApplicationSetsUpCrashReportingThePromoManagerAndSwitchedOffAnalytics() throws Exception {
        XylophoneAndroidApplication app = (XylophoneAndroidApplication) RuntimeEnvironment.getApplication();
        assertTrue(Fabric.isInitialized());
        ConfigHelper helper = app.getConfigHelper();
        ConfigManager manager = (ConfigManager) AppStart.field(helper, "mManager");
        assertEquals(PromoOrientation.LANDSCAPE, manager.getDependencies().getPromoOrientation());
        Robolectric.buildActivity(Activity.class).setup(); // the first activity loads the config
        MoreAppsFeature none = new MoreAppsFeature();
        // Polls at most 250 times, sleeping 20 ms and idling the main looper each time, for about
        // 5 s in all. The check is by identity: while nothing has been parsed,
        // getPreParsedFeatureOrDefault hands back the same none object.
        for (int i = 0; i < 250 && helper.getPreParsedFeatureOrDefault(none) == none; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("More", helper.getPreParsedFeatureOrDefault(none).screenTitle);

        // Analytics starts switched off, so only the event logged after setEnabled(true) reaches
        // Flurry.
        Analytics.getInstance().logEvent("while_off");
        Analytics.getInstance().setEnabled(true);
        Analytics.getInstance().logEvent("while_on");
        assertEquals(List.of("event while_on {session=0}"), flurry());
    }

    @Test
    public void loadingDrawsTheCurtainsLoadsBothSoundGroupsThenConsentAdsAndPromos() throws Exception {
        AppStart app = new AppStart();
        GoogleFreeActivity activity = app.activity;
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Root layout children: the game view at index 0 and the progress bar at index 1. The
        // banner is added later at index 2.
        assertSame(activity.gameView, activity.rootLayout.getChildAt(0));
        ProgressBar bar = (ProgressBar) activity.rootLayout.getChildAt(1);
        Stage stage = (Stage) AppStart.field(activity.game, "stage");
        Frames.render(activity, 1);
        assertEquals(3, ((SpriteBatch) stage.getBatch()).renderCalls); // black, top and bottom curtain

        Map<?, ?> groups = (Map<?, ?>) AppStart.field(activity.soundPlayer, "soundsByGroup");
        assertTrue(app.renderUntil(() -> groups.size() == 2, 20000)); // dispatch 7, the default instrument
        assertTrue(app.screen() instanceof PlayScreen);
        assertEquals(Set.of("sfx/toy/0/", "sfx/toy/1/"), groups.keySet());
        int total = (Integer) AppStart.field(activity.soundPlayer, "totalCount");
        // Reports the sounds loaded with ids 1 to total/2 and status 0. Half the sounds gives
        // progress 50, and the bar stays visible until the remaining ids are reported.
        for (int i = 1; i <= total / 2; i++) activity.soundPlayer.onLoadComplete(null, i, 0); // the device's part
        assertEquals(List.of(View.VISIBLE, 50), List.of(bar.getVisibility(), bar.getProgress()));
        for (int i = total / 2 + 1; i <= total; i++) activity.soundPlayer.onLoadComplete(null, i, 0);
        assertEquals(View.GONE, bar.getVisibility());

        BehaviorSubject<?> latch = (BehaviorSubject<?>) AppStart.field(activity.getConfigHelper(), "promoEventsLatch");
        // The promo events latch is empty before consent and holds TRUE once the consent button
        // has been clicked.
        assertFalse(latch.hasValue());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // consent
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("AppLovinSdk").size());
        assertSame(AdActivity.getAdView(activity), activity.rootLayout.getChildAt(2));
        assertNotNull(activity.getAdvtManager().findByType(AdvtType.INTERSTITIAL_STATIC));
        assertNotNull(activity.getAdvtManager().findByType(AdvtType.INTERSTITIAL_VIDEO));
        assertEquals(Boolean.TRUE, latch.getValue());

        // The curtains are gone once topCurtain has no stage. The latest dialog is then the
        // onLaunch notification promo from CONFIG.
        assertTrue(app.renderUntil(() -> ((Actor) AppStart.field(activity.game, "topCurtain")).getStage() == null, 5000));
        android.support.v7.app.AlertDialog promo = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Welcome", ((TextView) promo.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void backShowsTheCloseDialogNoRebuildsTheMainScreenYesReleasesAndExits() throws Exception {
        AppStart app = new AppStart();
        XylophoneScreen game = app.activity.game;
        Stage stage = (Stage) AppStart.field(game, "stage");
        app.soundsLoaded();
        assertTrue(app.renderUntil(() -> !(Boolean) AppStart.field(game, "stageVisible"), 5000)); // curtains gone
        android.support.v7.app.AlertDialog close = (android.support.v7.app.AlertDialog) AppStart.field(app.activity, "closeDialog");
        Screen played = app.screen();

        game.actions.dispatch(4, null);
        ShadowLooper.idleMainLooper();
        assertTrue(close.isShowing());
        // "No" dismisses the dialog, and the game draws its loading stage again with a new
        // PlayScreen: two render calls, for black and the loading label.
        close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(close.isShowing());
        Frames.render(app.activity, 2);
        assertSame(stage, ((Actor) AppStart.field(game, "loadingLabel")).getStage());
        assertEquals(2, ((SpriteBatch) stage.getBatch()).renderCalls); // black and "Loading..."
        assertNotSame(played, app.screen());
        assertTrue(app.screen() instanceof PlayScreen);

        game.actions.dispatch(4, null);
        ShadowLooper.idleMainLooper();
        // "Yes" empties the sound groups, clears the game's subscription, finishes the activity
        // and kills the process.
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Frames.render(app.activity, 1);
        assertTrue(((Map<?, ?>) AppStart.field(app.activity.soundPlayer, "soundsByGroup")).isEmpty());
        assertNull(AppStart.field(game, "subscription"));
        assertTrue(app.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void everyStartChecksTheSaleLogsHeadsetPlugsAndStartsOneSignalAndAppIndexing() throws Exception {
        AppStart app = new AppStart();
        // Switched on so that the headphones event is sent to Flurry.
        Analytics.getInstance().setEnabled(true);
        assertTrue(OneSignal.isStarted());
        GoogleApiClient client = (GoogleApiClient) AppStart.field(app.activity, "apiClient");
        assertNotNull(AppIndex.AppIndexApi.getStarted(client));
        app.soundsLoaded();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // consent
        ShadowLooper.idleMainLooper();
        // A headset plug with state 1 is logged as the headphones event with parameter on.
        app.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        ShadowLooper.idleMainLooper();
        assertTrue(flurry().contains("event headphones {parameter=on, session=1}"));

        // Stopping ends app indexing and disconnects the API client. The restart that follows
        // starts indexing again and runs another sale check.
        app.controller.pause().stop();
        assertNull(AppIndex.AppIndexApi.getStarted(client));
        assertFalse(client.isConnected());
        app.controller.restart().resume(); // restart includes onStart
        // Waits for the second Sale log line, the one from the restart's check, and expects the
        // message "no success".
        assertTrue(app.renderUntil(() -> ShadowLog.getLogsForTag("Sale").size() == 2, 5000));
        assertEquals("no success", ShadowLog.getLogsForTag("Sale").get(1).msg);
        Frames.render(app.activity, 1);
        assertFalse(new GameSettings().isBannerHidden());
        assertEquals(1, AdActivity.getAdView(app.activity).getChildCount()); // the banner's ad
        assertNotNull(AppIndex.AppIndexApi.getStarted(client));
    }

    @Test
    public void eachLaunchIsCountedAndTheInstallDayLoggedOnce() throws Exception {
        // The first launch counts session 1 and stores an install date.
        AppStart first = new AppStart();
        Analytics.getInstance().setEnabled(true);
        Frames.render(first.activity, 1);
        GameSettings settings = new GameSettings();
        assertEquals(1, settings.getSessionCount());
        assertTrue(settings.getInstallDate() > 0);
        first.controller.pause().stop().destroy();

        // The second activity raises the count to 2, yet day_0 is sent only once across both
        // launches.
        AppStart second = new AppStart();
        Frames.render(second.activity, 1);
        assertEquals(2, settings.getSessionCount());
        assertEquals(List.of("event day_0 {session=1}"), flurry().stream().filter(e -> e.startsWith("event day_")).collect(Collectors.toList()));
    }
}
