package com.dradario.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dradario.analytics.flurry.FlurrySender;
import com.dradario.xylophone.android.utils.analytics.FirebaseAnalyticsSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        new Analytics()
                .addSender(new FlurrySender(app, "key"))
                .addSender(new FirebaseAnalyticsSender(app)).build();
        ShadowLog.clear();
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            messages.add(item.tag + ": " + item.msg);
        }
        return messages;
    }

    @Test
    public void anEnabledEventReachesEverySenderWithItsParameters() {
        Analytics.getInstance().logEvent("headphones", Collections.singletonMap("state", "plugged"));
        assertEquals(List.of("FlurryAgent: event headphones {state=plugged}",
                "FirebaseAnalytics: event headphones state=plugged"), logged());
    }

    @Test
    public void aTimedEventEnds() {
        Analytics.getInstance().logEvent("Play", true);
        Analytics.getInstance().endTimedEvent("Play");
        assertTrue(logged().get(2), logged().get(2).startsWith("FlurryAgent: end Play after "));
    }

    @Test
    public void nothingReachesASenderWhileDisabled() {
        Analytics.getInstance().setEnabled(false);
        Analytics.getInstance().logEvent("Rate_yes");
        Analytics.getInstance().logEvent("Play", true);
        Analytics.getInstance().endTimedEvent("Play");
        assertEquals(List.of(), logged());
    }
}
