package com.dradario.custoppromos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.dradario.custompromos.PromoFeature;
import com.dradario.custoppromos.campaign.configsettings.LogLevel;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.helper.ConfigHelper;
import com.dradario.custoppromos.loader.ConfigLoader;
import com.dradario.custoppromos.logger.Analytics;
import com.dradario.custoppromos.promos.counter.PreferencesCounterFactory;

import io.reactivex.subjects.PublishSubject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import promoserver.PromoConfigServer;

/**
 * The stand-in config server on a free port, and the promo library built the way
 * XylophoneAndroidApplication.initPromo builds it, with its URL pointed at that server.
 */
class PromoFixture {
    final Application app = RuntimeEnvironment.getApplication();
    final File folder;
    final PromoConfigServer server;
    /** What the analytics bridge received: "name" or "name {params}". */
    final List<String> analytics = Collections.synchronizedList(new ArrayList<String>());
    final PublishSubject<Object> initSubject = PublishSubject.create();
    /** The parse results of the helper started last. */
    final List<Boolean> loads = Collections.synchronizedList(new ArrayList<Boolean>());
    /** The config loader the next start uses in place of the library's own. */
    ConfigLoader loader;

    PromoFixture(String config) throws IOException {
        folder = Files.createTempDirectory("promos").toFile();
        Files.write(new File(folder, PromoConfigServer.CONFIG_FILE).toPath(), config.getBytes("UTF-8"));
        server = new PromoConfigServer(folder, 0);
        server.start();
    }

    /** A new process's ConfigHelper (the instance is process-wide), loading on its first activity. */
    ConfigHelper start(PromoFeature feature) throws Exception {
        Field instance = ConfigHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        List<PromoFeature> features = new ArrayList<>();
        features.add(feature);
        ConfigManager.Builder builder = ConfigManager.create(app, server.url("applications/15/config"));
        ConfigHelper helper = ConfigHelper.instance((loader == null ? builder : builder.loader(loader))
                        .logLevel(LogLevel.ERROR)
                        .analytics(new Analytics() {
                            @Override
                            public void send(String eventName) {
                                analytics.add(eventName);
                            }

                            @Override
                            public void send(String eventName, Map<String, String> params) {
                                analytics.add(eventName + " " + params);
                            }
                        })
                        .promoOrientation(PromoOrientation.LANDSCAPE)
                        .featuresToParse(features),
                initSubject.firstOrError().ignoreElement());
        loads.clear();
        helper.getInitializeObservable().subscribe(loads::add);
        Robolectric.buildActivity(Activity.class).setup();
        return helper;
    }

    int counter(String name) {
        return new PreferencesCounterFactory(app).create(name).get();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets background work post to the main thread, then runs what it posted. */
    static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void awaitLoaded() throws InterruptedException {
        await(() -> loads.contains(true));
    }
}
