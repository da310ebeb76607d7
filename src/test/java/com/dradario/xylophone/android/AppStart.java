package com.dradario.xylophone.android;

import com.badlogic.gdx.Screen;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.xylophone.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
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

    public static void startServer(File folder) throws Exception {
        server = new PromoConfigServer(folder, 0);
        server.start();
        reset();
        System.setProperty("promo.config.url", server.url("applications/15/config"));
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

    /** Renders until dispatch 7 has loaded the two sound groups, then reports their samples loaded (the device's part). */
    public void soundsLoaded() throws InterruptedException {
        Map<?, ?> groups = (Map<?, ?>) field(activity.soundPlayer, "soundsByGroup");
        if (!renderUntil(() -> groups.size() == 2, 20000)) throw new AssertionError("no sounds loading");
        for (int i = 1; i <= (Integer) field(activity.soundPlayer, "totalCount"); i++) {
            activity.soundPlayer.onLoadComplete(null, i, 0);
        }
    }

    /** A new process's statics (promo helper, settings store) for the next Application. */
    public static void reset() throws ReflectiveOperationException {
        for (Field field : new Field[]{ConfigHelper.class.getDeclaredField("mInstance"),
                AppPreferences.class.getDeclaredField("preferences")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A field's value, private or inherited. */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError(name);
    }

    /** The game's current screen. */
    public Screen screen() {
        return (Screen) field(activity.game, "screen");
    }
}
