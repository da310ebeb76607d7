/*
 * Drives promos through to what the user sees: a notification dialog, a system alert with an
 * action, a banner activity and an HTML page activity. It also covers orientation, host
 * recreation, an interceptor's result and the image pre-cache. Setup writes CONFIG into the
 * fixture's served folder with $SERVER set to the server's base URL, next to page.html and
 * banner.png. It then starts the helper, waits for loading, builds Host and only then emits on
 * initSubject. Each event reaches one campaign through its own placement, and every campaign with
 * a link points at LINK. After each test the server stops and Glide is torn down.
 */
package com.dradario.custoppromos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.custoppromos.logger.DefaultAndroidLogger;
import com.dradario.custoppromos.promos.activities.BannerActivity;
import com.dradario.custoppromos.promos.activities.FullscreenOrientatedActivityKt;
import com.dradario.custoppromos.promos.activities.HtmlActivity;
import com.dradario.custoppromos.promos.cache.DiskPreCacheImpl;
import com.dradario.custoppromos.promos.cache.GsonDiskCache;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.config.legacy.BaseSimpleAlertPromoConfig;
import com.dradario.custoppromos.promos.counter.PreferencesCounterFactory;
import com.dradario.custoppromos.promos.interceptors.custom_action.ActivityPromoInterceptor;
import com.dradario.custoppromos.promos.promo.PromoType;
import com.dradario.custoppromos.promos.promo.promotypes.legacy.SimpleAlertPromo;
import com.dradario.custoppromos.utils.ActivityUtils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import promoserver.PromoConfigServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromoDisplayTest {
    /**
     * The URL that every action must open, as assertLinkOpened checks.
     */
    static final String LINK = "market://details?id=com.dradario.drums";
    /**
     * Every placement starts from 1 and repeats every 1, so the first event of each kind already
     * shows its promo. formatted fills each %1$s with LINK, while $SERVER is left for setup to
     * replace.
     */
    static final String CONFIG = """
            {"segments": [],
             "promo-templates": [
              {"id": "t1", "slug": "note", "name": "Note", "type": "notification", "creatives": [{"id": "c1",
               "name": "n", "language": "en", "type": "notification_alert", "title": "News", "body": "New songs", "close_button": "OK"}]},
              {"id": "t2", "slug": "cross", "name": "Cross", "type": "promo", "creatives": [{"id": "c2", "name": "x",
               "language": "en", "type": "system_alert", "title": "Drums", "body": "Try it", "close_button": "No", "action_button": "Get"}]},
              {"id": "t3", "slug": "banner", "name": "Banner", "type": "promo", "creatives": [{"id": "c3", "name": "b",
               "language": "en", "type": "banner", "banner_url": "$SERVER/banner.png"}]},
              {"id": "t4", "slug": "page", "name": "Page", "type": "promo", "creatives": [{"id": "c4", "name": "h",
               "language": "en", "type": "html", "html_url": "$SERVER/page.html"}]}],
             "ad-placements": [
              {"id": "p1", "name": "Main", "slug": "main", "event_name": "onMainScreen", "starting_from": 1, "repeat_every": 1},
              {"id": "p2", "name": "Settings", "slug": "settings", "event_name": "onSettingsScreen", "starting_from": 1, "repeat_every": 1},
              {"id": "p3", "name": "More", "slug": "more", "event_name": "onMoreScreen", "starting_from": 1, "repeat_every": 1},
              {"id": "p4", "name": "Push", "slug": "push", "event_name": "onPushScreen", "starting_from": 1, "repeat_every": 1}],
             "campaigns": [
              {"id": "1", "name": "Note", "slug": "note", "type": "notification", "target_users": "all", "cardinality": 1,
               "ad_placements": [{"id": "p1"}], "promo_template": {"id": "t1"}},
              {"id": "2", "name": "Cross", "slug": "cross", "type": "cross_promo", "target_users": "all", "cardinality": 1,
               "link": "%1$s", "ad_placements": [{"id": "p2"}], "promo_template": {"id": "t2"}},
              {"id": "3", "name": "Banner", "slug": "banner", "type": "cross_promo", "target_users": "all", "cardinality": 1,
               "link": "%1$s", "ad_placements": [{"id": "p3"}], "promo_template": {"id": "t3"}},
              {"id": "4", "name": "Page", "slug": "page", "type": "cross_promo", "target_users": "all", "cardinality": 1,
               "link": "%1$s", "ad_placements": [{"id": "p4"}], "promo_template": {"id": "t4"}}]}
            """.formatted(LINK);
    /**
     * The page holds a '#' and a '%', and its two buttons call the "Android" interface with
     * 'action' and 'close'.
     */
    static final String PAGE = "<html><body style=\"color:#336699\">100% free <button onclick=\"Android.clickHandler('action')\">Get</button>"
            + "<button onclick=\"Android.clickHandler('close')\">X</button></body></html>";

    /** A host activity that hands its results to the promo, as the app's activities do. */
    public static class Host extends AppCompatActivity implements ActivityResultHandler {
        /**
         * Set by the promo side; it stays null until a promo registers.
         */
        OnActivityResultListener listener;

        @Override
        public void setOnActivityResultListener(OnActivityResultListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results may come before any promo has registered, so a missing listener is skipped.
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private PromoFixture fixture;
    private ConfigHelper helper;
    private ActivityController<Host> hostController;
    private Host host;

    @Before
    public void showHostAfterLoading() throws Exception {
        // The fixture starts with an empty config; the real one is written once the server's URL
        // is known.
        fixture = new PromoFixture("{}");
        // The trailing slash is removed, so "$SERVER/banner.png" gets a single slash.
        String server = fixture.server.url("").replaceAll("/$", "");
        Files.write(new File(fixture.folder, PromoConfigServer.CONFIG_FILE).toPath(), CONFIG.replace("$SERVER", server).getBytes("UTF-8"));
        Files.write(new File(fixture.folder, "page.html").toPath(), PAGE.getBytes("UTF-8"));
        // banner.png is a test resource next to this class; it is copied into the served folder.
        try (InputStream png = getClass().getResourceAsStream("banner.png")) {
            Files.copy(png, new File(fixture.folder, "banner.png").toPath());
        }
        helper = fixture.start(new ConfigHelperTest.AppsFeature());
        fixture.awaitLoaded();
        // The host is built only after the config has loaded.
        hostController = Robolectric.buildActivity(Host.class).setup();
        host = hostController.get();
        // Init is signalled last, after the host is running, which releases the events the tests
        // send.
        fixture.initSubject.onNext(new Object());
    }

    @After
    public void stopServer() {
        fixture.server.stop();
        // Glide is process-wide; the next test's app has another cache folder.
        Glide.tearDown();
    }

    /**
     * Sends the event, polls until a dialog exists and returns it cast to the support AlertDialog.
     */
    private AlertDialog awaitDialog(PromoConstants.DefaultEvents event) throws InterruptedException {
        helper.onEvent(event.obtain());
        PromoFixture.await(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Sends the event and waits until the host has started a promo activity for result, then takes
     * that intent.
     */
    private ShadowActivity.IntentForResult awaitStarted(PromoConstants.DefaultEvents event) throws InterruptedException {
        helper.onEvent(event.obtain());
        PromoFixture.await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Hands a finished promo activity's result back to the host, as Android does. */
    private void returnResult(ShadowActivity.IntentForResult started, Activity promo) {
        // The promo activity must have finished itself before its result is handed back.
        assertTrue(promo.isFinishing());
        // Passes the started intent together with the promo's result code and data, which Android
        // would otherwise deliver.
        shadowOf(host).receiveResult(started.intent, shadowOf(promo).getResultCode(), shadowOf(promo).getResultIntent());
    }

    private void assertLinkOpened() {
        // Takes the next plain started intent, which is separate from the for-result queue used by
        // awaitStarted.
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
    }

    @Test
    public void notificationDialogShowsTheCreativeAndClosingCountsNoClick() throws Exception {
        AlertDialog dialog = awaitDialog(PromoConstants.DefaultEvents.OnMainScreen);
        // The title view is looked up by the support library's alertTitle id.
        assertEquals("News", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("New songs", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The OK button closes the notification; settle lets the counters and analytics update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PromoFixture.settle();

        assertFalse(dialog.isShowing());
        // The display counts as one impression, and closing adds no click.
        assertEquals(1, fixture.counter("impressions_counter_Note"));
        assertEquals(0, fixture.counter("clicks_counter_Note"));
        // The close is logged with the campaign slug, the event name and the event number 1.
        assertTrue(fixture.analytics.toString(), fixture.analytics.contains("PROMO_CLOSED {campaign_slug=note, event_name=onMainScreen, event_number=1}"));
    }

    @Test
    public void systemAlertActionOpensTheLinkAndCountsAClick() throws Exception {
        AlertDialog dialog = awaitDialog(PromoConstants.DefaultEvents.OnSettingsScreen);
        // The close label sits on the negative button, and the action label on the positive one.
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // Pressing the action closes the dialog, opens LINK and counts one click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PromoFixture.settle();

        assertFalse(dialog.isShowing());
        assertLinkOpened();
        assertEquals(1, fixture.counter("clicks_counter_Cross"));
    }

    @Test
    public void bannerShowsThePreCachedImageAndATapOpensTheLinkAndCountsAClick() throws Exception {
        // Glide's disk cache folder in the app's cache directory.
        File glideCache = new File(fixture.app.getCacheDir(), "image_manager_disk_cache");
        // The test waits for more than one file, meaning more than the cache's journal alone, so
        // the banner is on disk.
        PromoFixture.await(() -> glideCache.list() != null && glideCache.list().length > 1);
        // With the server stopped, the banner must come from the cache.
        fixture.server.stop();
        ShadowActivity.IntentForResult started = awaitStarted(PromoConstants.DefaultEvents.OnMoreScreen);
        assertEquals(BannerActivity.class.getName(), started.intent.getComponent().getClassName());

        // The banner activity is built from the started intent, as Android would launch it.
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, started.intent).setup().get();
        // The progress bar is hidden once the image has loaded.
        PromoFixture.await(() -> banner.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ImageView image = banner.findViewById(R.id.imageView);
        assertNotNull(image.getDrawable());
        // A tap on the image opens LINK.
        image.performClick();

        assertLinkOpened();
        // The click is counted only after the result reaches the host.
        returnResult(started, banner);
        assertEquals(1, fixture.counter("clicks_counter_Banner"));
    }

    @Test
    public void htmlShowsTheCachedPageWhoseActionOpensTheLinkAndCloseCloses() throws Exception {
        // The page is pre-cached as a file named "page" in the cache directory; the test waits for
        // it before stopping the server.
        PromoFixture.await(() -> new File(fixture.app.getCacheDir(), "page").exists());
        fixture.server.stop();
        ShadowActivity.IntentForResult started = awaitStarted(PromoConstants.DefaultEvents.OnPushScreen);
        assertEquals(HtmlActivity.class.getName(), started.intent.getComponent().getClassName());

        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, started.intent).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        // Given as it is, not as URL data, whose '#' and '%' would cut or garble the page.
        PromoFixture.await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertEquals(PAGE, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        // The JavaScript interface is registered as "Android", the name PAGE calls.
        HtmlActivity.WebAppInterface android = (HtmlActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        // Stands in for a press on the page's Get button.
        android.clickHandler("action");

        assertLinkOpened();
        returnResult(started, page);
        assertEquals(1, fixture.counter("clicks_counter_Page"));

        // A second page instance is opened to test the close button on its own.
        HtmlActivity again = Robolectric.buildActivity(HtmlActivity.class, started.intent).setup().get();
        PromoFixture.settle();
        ((HtmlActivity.WebAppInterface) shadowOf((WebView) again.findViewById(R.id.webView)).getJavascriptInterface("Android")).clickHandler("close");
        assertTrue(again.isFinishing());
        // Close finishes with a result of 0 under "PromoActivity.Result"; the default of -1 would
        // show that the extra is missing.
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("PromoActivity.Result", -1));
    }

    @Test
    public void aPortraitPromoOpensInSensorPortrait() {
        // The orientation extra comes from mapping PORTRAIT for the host.
        Intent intent = new Intent().putExtra(FullscreenOrientatedActivityKt.DEFAULT_ORIENTATION_KEY,
                ActivityUtils.mapOrientation(host, PromoOrientation.PORTRAIT));
        // Only create() is run; the requested orientation is already set by then.
        BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, intent).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, banner.getRequestedOrientation());
    }

    @Test
    public void aDialogIsNotShownAgainOnTheActivityThatReplacesItsHost() throws Exception {
        AlertDialog dialog = awaitDialog(PromoConstants.DefaultEvents.OnMainScreen);
        // Recreating the host destroys the activity the dialog belongs to, and the dialog must not
        // carry over.
        hostController.recreate();
        assertFalse(dialog.isShowing());

        PreferencesCounterFactory counters = new PreferencesCounterFactory(fixture.app);
        // The legacy alert config is built straight from JSON, with no handlers and an impression
        // limit of -1.
        SimpleAlertPromo alert = new SimpleAlertPromo(new BaseSimpleAlertPromoConfig(new JSONObject(
                "{promoName: 'alert', promoType: 'simple_alert', handlers: [], totalImpressionsLimit: -1,"
                        + " title: 'News', buttonAction: 'OK', buttonCancel: 'No'}"), counters));
        // hostController.get() now returns the recreated activity, so the alert is shown on the
        // new host.
        alert.show(hostController.get(), counters.create("alert_impressions"), new HashMap<String, String>());
        Dialog alertDialog = ShadowDialog.getLatestDialog();
        assertTrue(alertDialog.isShowing());
        // A second recreation must close this alert as well.
        hostController.recreate();
        assertFalse(alertDialog.isShowing());
    }

    @Test
    public void aCancelledResultForTheInterceptorsRequestClosesThePromo() throws Exception {
        // The interceptor is tied to request code 5, and checkResult is overridden to always pass.
        helper.setAdapter(PromoType.NOTIFICATION, new ActivityPromoInterceptor(host, 5) {
            @Override
            protected boolean checkResult(Intent data) {
                return true;
            }
        });
        helper.onEvent(PromoConstants.DefaultEvents.OnMainScreen.obtain());
        // The test waits until the interceptor has registered its listener on the host.
        PromoFixture.await(() -> host.listener != null);

        // A cancelled result for request code 5 must close the promo.
        host.onActivityResult(5, Activity.RESULT_CANCELED, null);
        PromoFixture.settle();

        assertTrue(fixture.analytics.toString(), fixture.analytics.contains("PROMO_CLOSED {campaign_slug=note, event_name=onMainScreen, event_number=1}"));
        // A cancelled result counts no click.
        assertEquals(0, fixture.counter("clicks_counter_Note"));
    }

    @Test
    public void aQueuedImageReachesItsCallerAFailedOneLetsTheNextOneKnowAndABrokenEntryReadsAsNone() throws Exception {
        GsonDiskCache cache = new GsonDiskCache(fixture.app, new DefaultAndroidLogger());
        DiskPreCacheImpl preCache = new DiskPreCacheImpl(fixture.app, cache, new DefaultAndroidLogger());
        List<Object> results = new ArrayList<>();
        PreCache.Callbacks callbacks = new PreCache.Callbacks() {
            @Override
            public void onReceive(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onError(Throwable e) {
                results.add(e);
            }
        };

        String banner = fixture.server.url("banner.png");
        // checkImage returns true for both URLs, including the missing one below.
        assertTrue(preCache.checkImage(banner));
        preCache.getImage(banner, callbacks);
        PromoFixture.await(() -> !results.isEmpty());
        // The existing banner arrives as a Bitmap.
        assertTrue(results.toString(), results.get(0) instanceof Bitmap);

        String missing = fixture.server.url("missing.png");
        assertTrue(preCache.checkImage(missing));
        preCache.getImage(missing, callbacks);
        // The missing image ends in an error; settle lets any late callback arrive before the list
        // is cleared.
        PromoFixture.await(() -> results.size() > 1);
        PromoFixture.settle();
        results.clear();
        // A repeat request for the failed URL is answered at once: one result arrives before
        // getImage returns, with no waiting.
        preCache.getImage(missing, callbacks);
        assertEquals(1, results.size());

        // A cache entry holding a truncated JSON string reads back as null instead of throwing.
        Files.write(new File(fixture.app.getCacheDir(), "broken").toPath(), "\"<html".getBytes("UTF-8"));
        assertNull(cache.get("broken", String.class));
    }
}
