package com.dradario.android.advt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Rotation, retry and listener forwarding of the interstitials and banners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvtManagerTest {
    private final List<String> log = new ArrayList<>();
    private final AdvtManager manager = new AdvtManager();

    /** An interstitial that fills or fails at once, and on show is clicked and closed. */
    private class TestAd extends Interstitial<Object> {
        private final String name;
        private final boolean fills;

        TestAd(String name, boolean fills) {
            super(null, AdvtType.INTERSTITIAL_STATIC);
            this.name = name;
            this.fills = fills;
        }

        @Override
        protected void loadAd(AdvtParams advtParams) {
            log.add(name + " " + advtParams.getParams().get("for"));
            if (fills)
                onLoaded();
            else
                onFailedToLoad(AdvtError.NO_FILL);
        }

        @Override
        public void show(Activity activity) {
            onClicked();
            onClosed();
        }
    }

    @Test
    public void failedAdFallsToTheNextOfItsTypeAndADefaultOneRetriesWithItsParams() {
        TestAd fallback = new TestAd("fallback", true);
        fallback.setDefault(true);
        manager.addAllAdvt(new TestAd("first", false), fallback);
        Banner<View> banner = new Banner<View>(null) {
            @Override
            protected void loadAd(AdvtParams advtParams) {
                log.add("banner " + advtParams.getParams().get("for"));
                onFailedToLoad(AdvtError.NETWORK_ERROR);
            }
        };
        banner.setDefault(true);
        manager.addAdvt(banner);

        manager.loadAdvt(AdvtType.INTERSTITIAL_STATIC, new Advt.AdvtParams().add("for", "interstitial"));
        manager.loadAdvt(AdvtType.BANNER, new Advt.AdvtParams().add("for", "banner"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(List.of("first interstitial", "fallback interstitial", "banner banner", "banner banner"), log);
    }

    @Test
    public void shownInterstitialReportsClickAndCloseToTheListeners() {
        TestAd ad = new TestAd("ad", true);
        manager.addAdvt(ad);
        manager.addAdvtListenter(new AdvtListener() {
            @Override
            public void onAdClicked(Advt advt) {
                log.add("clicked");
            }

            @Override
            public void onAdClosed(Advt advt) {
                log.add("closed");
            }
        });
        manager.loadAdvt(AdvtType.INTERSTITIAL_STATIC, new Advt.AdvtParams());
        assertTrue(manager.isAdvtLoaded(AdvtType.INTERSTITIAL_STATIC));
        manager.showAdvt(AdvtType.INTERSTITIAL_STATIC, null);
        assertEquals(List.of("ad null", "clicked", "ad null", "closed"), log);
        assertTrue(manager.isAdvtLoaded(AdvtType.INTERSTITIAL_STATIC)); // precached again on close

        ad.setPrecacheOnClose(false);
        manager.showAdvt(AdvtType.INTERSTITIAL_STATIC, null);
        assertFalse(manager.isAdvtLoaded(AdvtType.INTERSTITIAL_STATIC));
    }

    @Test
    public void rotationEndsWhenNoAdCanLoad() {
        manager.addAllAdvt(new TestAd("first", false), new TestAd("second", false));
        manager.loadAdvt(AdvtType.INTERSTITIAL_STATIC, new Advt.AdvtParams());
        assertEquals(List.of("first null", "second null"), log);

        manager.setAdvtEnabled(AdvtType.INTERSTITIAL_STATIC, false);
        manager.loadAdvt(AdvtType.INTERSTITIAL_STATIC, new Advt.AdvtParams());
        assertEquals(2, log.size());
    }

    @Test
    public void rewardedVideoIsNotLoadedWhenNoneWasAdded() {
        manager.addAdvt(new TestAd("ad", true));
        assertFalse(manager.isRewardedVideoLoaded());
    }
}
