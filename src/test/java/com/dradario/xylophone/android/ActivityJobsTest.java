/*
 * Drives the whole app through AppStart against a promo server started once per class from a
 * sample folder. Results are checked through SharedPreferences, started intents, dialogs and the
 * decor view. start() resets process state with Touches.freshProcess, builds the app and renders
 * for up to 20 s until PlayScreen appears. It returns the game's BundleProvider, whose
 * dispatch(code, params) triggers the action codes. The tests idle the main looper after a
 * dispatch so posted work, such as a dialog, runs before it is inspected.
 */
package com.dradario.xylophone.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dradario.analytics.Analytics;
import com.dradario.analytics.AnalyticsSender;
import com.dradario.carousel.Carousel;
import com.dradario.core.settings.ParamBundle;
import com.dradario.core.settings.BundleProvider;
import com.dradario.xylophone.android.utils.PrefsKt;
import com.dradario.xylophone.objects.buttons.SlideButton;
import com.dradario.xylophone.settings.PlayScreen;
import com.dradario.xylophone.settings.SettingsScreen;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** From the app's start: the rate dialog (dispatch 12), the inactivity timer and the action codes. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        AppStart.startServer(new File("stubs/promoserver/sample"));
    }

    @AfterClass
    public static void stopServer() {
        AppStart.server.stop();
    }

    private AppStart app;

    private BundleProvider start() throws Exception {
        Touches.freshProcess();
        app = new AppStart();
        assertTrue(app.renderUntil(() -> app.screen() instanceof PlayScreen, 20000));
        return app.activity.game.actions;
    }

    private String opened() {
        // Each call takes the next activity started from the app's activity, so successive calls
        // read intents in the order they were started.
        return shadowOf(app.activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void rateYesStoresNotifiesSettingsAndOpensTheStoreNoLogsTheRefusal() throws Exception {
        BundleProvider actions = start();
        Touches touches = new Touches(app);
        // A handler for market links is installed so the rate flow can open the store; each sender
        // call is recorded as its method name and first argument.
        touches.viewerInstalled("market");
        List<String> events = new ArrayList<>();
        Analytics.getInstance().addSender((AnalyticsSender) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{AnalyticsSender.class}, (proxy, method, args) -> events.add(method.getName() + " " + args[0])));
        // Analytics is reached through getInstance; it is enabled so that events reach the added
        // sender.
        Analytics.getInstance().setEnabled(true);
        // Tapping the first child of the first SlideButton leads to SettingsScreen. The carousel
        // found there is kept so the test can later check that it was replaced.
        touches.tap(touches.find(SlideButton.class).get(0).getChildren().first());
        assertTrue(app.renderUntil(() -> app.screen() instanceof SettingsScreen, 5000));
        Carousel wheel = touches.find(Carousel.class).get(0);

        // Code 12 with true raises the rate dialog. Idling the looper lets it appear before its
        // positive button is pressed.
        actions.dispatch(12, new ParamBundle().putBool(true));
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After two rendered frames the settings screen still holds one Carousel, but it is a new
        // instance, built after the rating was stored.
        Frames.render(app.activity, 2);
        SharedPreferences prefs = PrefsKt.getPrefs(app.activity);
        assertTrue(prefs.getBoolean("rate", false));
        assertTrue(prefs.getBoolean("rate_from_close", false));
        assertEquals(1, touches.find(Carousel.class).size());
        assertNotSame(wheel, touches.find(Carousel.class).get(0));
        // Yes also opens the store page for the app's own package, with no referrer.
        assertEquals("market://details?id=com.dradario.xylophonefree", opened());

        // A second dispatch with false, answered No, must log Rate_no last, while Rate_yes from
        // the first answer stays in the list.
        actions.dispatch(12, new ParamBundle().putBool(false));
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("logEvent Rate_yes"));
        assertEquals("logEvent Rate_no", events.get(events.size() - 1));
    }

    /**
     * Polls every 20 ms, idling the main looper each time, until the condition holds or ms have
     * passed. It returns the condition's final value, so callers can assert either outcome.
     */
    private boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    @Test
    public void aTouchRestartsTheInactivityTimerWhoseViewHidesAfterTheStoredTime() throws Exception {
        start();
        PrefsKt.getPrefs(app.activity).edit().putInt("inactivity_shown_ms", 58000).commit();
        View view = app.activity.getWindow().getDecorView();
        // The same ACTION_DOWN at (10, 10) is reused for every touch below.
        MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);

        app.activity.dispatchTouchEvent(down);
        // The test reads the timer's state from keep-screen-on on the decor view; a touch sets it.
        assertTrue(waitFor(view::getKeepScreenOn, 1000));
        // shown for 60 s less the stored 58 s: hidden 2 s after the last touch
        Thread.sleep(600);
        app.activity.dispatchTouchEvent(down);
        // The second touch, 600 ms later, restarts the 2 s timer. The flag must still be set 1.5 s
        // later, 2.1 s after the first touch, and clear within the next 4 s.
        assertFalse(waitFor(() -> !view.getKeepScreenOn(), 1500));
        assertTrue(waitFor(() -> !view.getKeepScreenOn(), 4000));

        // stopping the activity hides it at once
        app.activity.dispatchTouchEvent(down);
        assertTrue(waitFor(view::getKeepScreenOn, 1000));
        // Pausing and stopping clears the flag without waiting for the timer.
        app.controller.pause().stop();
        assertTrue(waitFor(() -> !view.getKeepScreenOn(), 1000));
    }

    @Test
    public void actionCodesOpenLinksAndPagesAndAnswerPackagesAndCounts() throws Exception {
        BundleProvider actions = start();
        new Touches(app).viewerInstalled("market", "https");
        // Code 17 answers the app's own package name.
        assertEquals("com.dradario.xylophonefree", actions.dispatch(17, null).getString());

        // Code 1 reports whether a package is installed: false for piano, and true for drumsfree
        // once it has been added to the package manager.
        assertFalse(actions.dispatch(1, new ParamBundle().putString("com.dradario.piano")).getBool());
        PackageInfo piano = new PackageInfo();
        piano.packageName = "com.dradario.drumsfree";
        shadowOf(app.activity.getPackageManager()).installPackage(piano);
        assertTrue(actions.dispatch(1, new ParamBundle().putString("com.dradario.drumsfree")).getBool());
        // guitar, piano and ukulele (free), and the toy guitar; not drums (installed) nor this app
        assertEquals(4, actions.dispatch(16, null).getInt());

        // Code 2 opens a store page with the more-apps referrer.
        actions.dispatch(2, new ParamBundle().putString("com.dradario.piano"));
        assertEquals("market://details?id=com.dradario.piano&referrer=utm_source%3Dxylophone_moreapps", opened());
        // Code 130 opens the given URL and returns false.
        assertFalse(actions.dispatch(130, new ParamBundle().putString("https://example.org/com.dradario.xylophonefree")).getBool());
        assertEquals("https://example.org/com.dradario.xylophonefree", opened());
        // Code 8 opens any URL it is given. Codes 133 and 134 take no parameters and open preset
        // profile links, one over https and one in an app scheme.
        actions.dispatch(8, new ParamBundle().putString("https://example.org/news"));
        assertEquals("https://example.org/news", opened());
        actions.dispatch(133, null);
        assertEquals("https://www.facebook.com/sampleartist", opened());
        actions.dispatch(134, null);
        assertEquals("twitter://user?screen_name=sampleartist", opened());
    }
}
