package com.dradario.xylophone.android.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradario.android.advt.AdvtManager;
import com.dradario.android.advt.AdvtType;
import com.dradario.android.advt.Banner;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdSize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The banner and consent jobs, with the banner set up as AdActivity.resumeGame does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdMobBannerTest {
    private final List<String> sizes = new ArrayList<>();
    private final AdvtManager manager = new AdvtManager();
    private Activity activity;
    private AdMobBanner banner;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout rootLayout = new RelativeLayout(activity);
        activity.setContentView(rootLayout);
        banner = new AdMobBanner(activity, AdSize.SMART_BANNER);
        banner.setPublisherId("banner-unit");
        banner.setDefault(true);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(-1, -2);
        adParams.addRule(10);
        adParams.addRule(14);
        rootLayout.addView(banner.getView(), adParams);
        manager.setBannerSizeListener(new Banner.OnSizeChangedListener() {
            @Override
            public <V extends View> void onSizeChanged(Banner<V> b, int width, int height) {
                sizes.add(width + "x" + height);
            }
        });
        manager.addAdvt(banner);
    }

    @Test
    public void bannerLoadsShowsWithItsSizeAndHides() {
        manager.loadAdvt(AdvtType.BANNER, null);
        manager.showAdvt(AdvtType.BANNER, activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("320x50"), sizes);

        manager.hideBanner();
        assertEquals(View.GONE, banner.getView().getVisibility());
        assertEquals(List.of("320x50", "0x0"), sizes);
    }

    @Test
    public void unknownConsentShowsTheFormAndARefusalRequestsNonPersonalisedAds() throws Exception {
        List<ConsentStatus> statuses = new ArrayList<>();
        ConsentInfoUpdateListener update = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                statuses.add(consentStatus);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        };
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[] {"pub"}, update);
        ConsentForm[] form = new ConsentForm[1];
        form[0] = new ConsentForm.Builder(activity, new URL("https://example.com/privacy")).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                form[0].show();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                banner.setConsent(status != ConsentStatus.NON_PERSONALIZED);
                manager.loadAdvt(AdvtType.BANNER, null);
            }
        }).withNonPersonalizedAdsOption().withPersonalizedAdsOption().build();
        form[0].load();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConsentInformation.getInstance(activity).requestConsentInfoUpdate(new String[] {"pub"}, update);

        assertEquals(List.of(ConsentStatus.UNKNOWN, ConsentStatus.NON_PERSONALIZED), statuses);
        TextView ad = (TextView) banner.getView().getChildAt(0);
        assertEquals("Ad (non-personalised) banner-unit", ad.getText().toString());
    }
}
