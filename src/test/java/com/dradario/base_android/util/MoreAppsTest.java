/*
 * Checks the more-apps helper under Robolectric: which sibling apps it offers depending on what is
 * installed, and which URI each open call starts. setUp builds a running activity and keeps its
 * shadow package manager so tests can install packages. It also registers one viewer activity for
 * the market, amzn and https schemes so that view intents for those schemes resolve. nextOpened
 * pops the started intents one at a time and in order, so each open call is followed by exactly
 * one read.
 */
package com.dradario.base_android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoreAppsTest {
    /**
     * Every call goes through this activity; its shadow records the intents it starts.
     */
    private Activity app;
    /**
     * Shared by setUp, which registers the viewer, and install, which adds packages.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the helper sees a live activity.
        app = Robolectric.buildActivity(Activity.class).setup().get();
        packages = shadowOf(app.getPackageManager());
        // a browser/store that opens the links below
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        // The component is added first so that the filter below has an activity to attach to.
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // startActivity adds the default category to implicit intents, so a filter without it
        // would not match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : new String[]{"market", "amzn", "https"}) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Returns the data URI of the oldest started intent not yet read; if nothing was started,
     * getNextStartedActivity gives null and this throws.
     */
    private String nextOpened() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /**
     * Only the package name is set, which is all these tests need to mark an app as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
    }

    @Test
    public void availableAppsComeFromTheArraysWithoutInstalledOnes() {
        // With Guitar installed, it drops out of the paid list checked below.
        install("com.dradario.guitar");
        List<String> names = new ArrayList<>();
        // Each entry is a display name and package name pair; both are joined so one comparison
        // checks them together.
        for (String[] pair : MoreApps.getAvailableApps(app, false, true)) names.add(pair[0] + " " + pair[1]);
        // paid list by priority; Guitar installed
        assertEquals(List.of("Ukulele com.dradario.ukulele", "Drums com.dradario.drums",
                "Piano com.dradario.piano", "Xylophone com.dradario.xylophone"), names);
        names.clear();
        // The flags are swapped here, and the result is the free list; only names are compared.
        for (String[] pair : MoreApps.getAvailableApps(app, true, false)) names.add(pair[0]);
        // free list: this app (xylophonefree) is installed, Guitar's paid version too
        assertEquals(List.of("Drums", "Piano", "Ukulele"), names);
    }

    @Test
    public void storeAndSocialLinksOpenWithTheReferrer() {
        // With the last flag true, a referrer is appended with its '=' URL-encoded, so
        // utm_source=xylophone_moreapps becomes referrer=utm_source%3Dxylophone_moreapps.
        MoreApps.openApp(app, "market://details?id=", "market://details?id=com.dradario.piano", "xylophone", true);
        assertEquals("market://details?id=com.dradario.piano&referrer=utm_source%3Dxylophone_moreapps", nextOpened());
        // With the flag false, the store URI is opened exactly as given.
        MoreApps.openApp(app, "amzn://apps/android?p=", "amzn://apps/android?p=com.dradario.drums", "xylophone", false);
        assertEquals("amzn://apps/android?p=com.dradario.drums", nextOpened());
        MoreApps.openUrl(app, "https://example.org/page");
        assertEquals("https://example.org/page", nextOpened());
        // The company's social links go out as a web URL and as an app-scheme URI, checked in that
        // order.
        MoreApps.openCompanyFacebook(app);
        assertEquals("https://www.facebook.com/sampleartist", nextOpened());
        MoreApps.openCompanyTwitter(app);
        assertEquals("twitter://user?screen_name=sampleartist", nextOpened());
    }

    @Test
    public void anInstalledAppIsLaunched() {
        // The requested package is this app's own, which counts as installed, so its launch
        // activity starts instead of the store page.
        MoreApps.openApp(app, "market://details?id=", "market://details?id=com.dradario.xylophonefree", "xylophone", true);
        Intent launched = shadowOf(app).getNextStartedActivity();
        // Only the class name is compared, so the package part of the component may differ.
        assertEquals("com.dradario.xylophone.android.GoogleFreeActivity", launched.getComponent().getClassName());
    }
}
