package com.dradario.xylophone.android;

import static org.junit.Assert.assertTrue;

import com.dradario.xylophone.settings.PlayScreen;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/** The README's start command: the app under Robolectric with the stand-in promo server, up to the play screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @BeforeClass
    public static void server() throws Exception {
        AppStart.startServer(new File(System.getProperty("promo.sample", "stubs/promoserver/sample")));
    }

    @Test
    public void theAppStartsUpToThePlayScreen() throws Exception {
        ShadowLog.stream = System.out;
        AppStart app = new AppStart();
        assertTrue(app.renderUntil(() -> app.screen() instanceof PlayScreen, 20000));
    }
}
