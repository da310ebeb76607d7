/*
 * Keeps one shared libGDX Preferences store, named after the running ApplicationListener's class,
 * behind a lazily created singleton that reads and writes boolean, integer and long values.
 * getInstance opens the store from Gdx.app on first use. Every setter flushes right away, so each
 * write reaches storage at once.
 */
package com.dradario.xylophone.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class AppPreferences {

    private static volatile AppPreferences instance;

    private static Preferences preferences;

    /**
     * init and getInstance call each other, but init assigns preferences before it calls back, so
     * the nested call skips init. localInstance was read before that nested call, so it is read
     * again under the lock and the instance the nested call made is reused.
     */
    public static AppPreferences getInstance() {
        AppPreferences localInstance = instance;

        if (preferences == null) {
            init(Gdx.app);
        }

        if (localInstance == null) {
            synchronized (AppPreferences.class) {
                localInstance = instance;

                if (localInstance == null) {
                    localInstance = new AppPreferences();
                    instance = localInstance;
                }
            }
        }

        return localInstance;
    }

    public static AppPreferences init(Application app) {
        if (app == null) {
            throw new IllegalArgumentException("app can not be null");
        }
        if (preferences == null) {
            preferences = app.getPreferences(app.getApplicationListener().getClass().getName());
        }
        return getInstance();
    }

    public void setBoolean(String key, boolean flag) {
        getPreferences().putBoolean(key, flag);
        flush();
    }

    public void setInteger(String key, int value) {
        getPreferences().putInteger(key, value);
        flush();
    }

    public void setLong(String key, long value) {
        getPreferences().putLong(key, value);
        flush();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return getPreferences().getInteger(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);
    }

    public void flush() {
        getPreferences().flush();
    }

    public Preferences getPreferences() {
        return preferences;
    }
}
