package com.dradario.xylophone.android;

import com.badlogic.gdx.Screen;
import com.dradario.core.BaseGame;
import com.dradario.custoppromos.helper.ConfigHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import promoserver.PromoConfigServer;

/**
 * Starts the app as Android does, with the stand-in promo server: the Application from the manifest (its config URL
 * pointed at the server through the promo.config.url setting), then GoogleFreeActivity, with frames driven as the
 * device's GL thread drives them. Call startServer before Robolectric creates the Application (@BeforeClass).
 */
public final class AppStart {
    public static PromoConfigServer server;
    public final ActivityController<GoogleFreeActivity> controller;
    public final GoogleFreeActivity activity;

    public static void startServer(File folder) throws IOException {
        newProcess();
        server = new PromoConfigServer(folder, 0);
        server.start();
        System.setProperty("promo.config.url", server.url("applications/15/config"));
    }

    /** Forgets the process-wide ConfigHelper, so the next Application builds its own as a new process does. */
    public static void newProcess() {
        try {
            Field instance = ConfigHelper.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public AppStart() {
        controller = Robolectric.buildActivity(GoogleFreeActivity.class).setup();
        activity = controller.get();
        Frames.surface(activity, 1136, 640);
    }

    /** Renders frames (with the main looper idled between them) until the condition holds; false after the timeout. */
    public boolean renderUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Frames.render(activity, 1);
            ShadowLooper.idleMainLooper();
            Thread.sleep(16);
        }
        return true;
    }

    /** Plays the device's part once the sounds are queued: SoundPool reports each sample of both groups loaded. */
    public void soundsLoaded() throws IOException {
        Frames.render(activity, 2); // the launch sequence queues the sounds a frame after the play screen
        int samples = activity.getAssets().list("sfx/xylophone/0").length + activity.getAssets().list("sfx/xylophone/1").length;
        for (int i = 1; i <= samples; i++) activity.soundPlayer.onLoadComplete(null, i, 0);
    }

    /** The game's current screen. */
    public Screen screen() {
        try {
            Field field = BaseGame.class.getDeclaredField("screen");
            field.setAccessible(true);
            return (Screen) field.get(activity.game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
