/*
 * Drives the libGDX application lifecycle and forwards it to one current Screen and an optional
 * GameListener. create sets up the shared AssetManager and records launch data in AppSettings
 * before calling the subclass's onCreate. setScreen swaps screens in a fixed order, so a screen
 * builds its stage before it is shown. The design size is kept in static fields, so the last game
 * constructed sets it for all code.
 */
package com.dradario.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.dradario.core.settings.AppSettings;
import com.dradario.core.settings.BundleProvider;
import com.dradario.core.settings.PreferenceStore;
import com.dradario.core.settings.StoreConfig;

public abstract class BaseGame implements ApplicationListener {
    public static float designWidth;
    public static float designHeight;
    public AssetManager assetManager;
    protected AppSettings container;
    protected Screen screen;
    protected GameListener listener;
    protected StoreConfig settings;
    public BundleProvider actions;

    public BaseGame(BundleProvider actions, StoreConfig settings, float designWidth, float designHeight) {
        // A null settings falls back to a StoreConfig built with the builder's defaults, so later
        // calls such as isAnalyticsEnabled don't meet null.
        this.settings = settings != null ? settings : new StoreConfig.Builder().build();
        this.actions = actions;
        BaseGame.designHeight = designHeight;
        BaseGame.designWidth = designWidth;
    }

    @Override
    public void create() {
        if (settings.isAnalyticsEnabled()) {
            Gdx.app.setLogLevel(Application.LOG_DEBUG);
        }
        assetManager = new AssetManager();
        // Textures created as managed use this manager to reload after the GL context is lost.
        Texture.setAssetManager(assetManager);
        container = new AppSettings(PreferenceStore.getInstance());
        // The start count and version code are written and saved on each create, before onCreate
        // runs.
        container.incrementStartCount();
        container.setVersionCode(settings.getVersionCode());
        container.save();
        onCreate();
        if (listener != null) {
            listener.onCreate();
        }
    }

    public abstract void onStart();

    public abstract void onCreate();

    public abstract String getTitle();

    @Override
    public void pause() {
        if (screen != null) {
            screen.pause();
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void resume() {
        if (screen != null) {
            screen.resume();
            screen.show(); // show() registers the input processor again
        }
        if (listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void resize(int width, int height) {
        if (screen != null) {
            screen.resize(width, height);
        }
    }

    @Override
    public void render() {
        if (screen != null) {
            // Frame time is capped at 1/30 s, so a 0.1 s stall is passed on as about 0.033 s and
            // animations don't jump.
            screen.render(Math.min(Gdx.graphics.getDeltaTime(), 1.0f / 30.0f));
        }
    }

    @Override
    public void dispose() {
        if (screen != null) {
            screen.dispose();
            screen = null;
        }
        assetManager.dispose();
        if (listener != null) {
            listener.onDispose();
        }
    }

    public AppSettings getContainer() {
        return container;
    }

    public void setScreen(Screen newScreen) {
        if (newScreen == null) {
            return;
        }
        if (screen != null) {
            // The old screen is paused, hidden and disposed before the new one starts, so its
            // stage and assets are gone first.
            screen.pause();
            screen.hide();
            screen.dispose();
        }
        // resume must come before show, because BaseScreen creates its stage in resume and show
        // builds into that stage; resize then fits the stage to the current window.
        newScreen.resume();
        newScreen.show();
        newScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        screen = newScreen;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
