/*
 * Adds asset loading to a screen's lifecycle. The first resume builds the asset list through
 * createAssets. Every resume while unloaded queues those assets, waits until all are loaded and
 * then configures them. Every pause releases them. The loaded flag keeps resume and pause from
 * loading or releasing twice.
 */
package com.dradario.core;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.dradario.core.assets.Asset;
import com.dradario.core.assets.loaders.AtlasAsset;
import com.dradario.core.assets.loaders.TextureAsset;

public abstract class AssetScreen<T extends BaseGame, G extends Viewport> extends BaseScreen<T, G> {
    protected TextureAsset background;
    protected AtlasAsset atlas;
    protected Asset<?>[] assets;
    protected boolean loaded;

    public AssetScreen(T game, G viewport) {
    	super(game, viewport);
	}

    @Override
    public void resume() {
        super.resume();
        if (!loaded) {
            loadAssets(assets);
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Runs from BaseScreen.resume on its first call, before the load check in resume above, so
        // assets is already set when loadAssets needs it.
        assets = createAssets();
    }

    protected void loadAssets(final Asset[] assets) {
        for (Asset asset : assets) {
            asset.load();
        }
        finishLoading(assets);
    }

    protected void finishLoading(Asset[] assets) {
        // Blocks until every queued file is ready; configure must run after this because it reads
        // the loaded objects.
        game.assetManager.finishLoading();
        for (Asset asset : assets) {
            asset.configure();
        }
        loaded = true;
    }

    @Override
    public void pause() {
        super.pause();
        if (loaded) {
            unloadAssets(assets);
        }
    }

    protected void unloadAssets(Asset[] assets) {
        loaded = false;
        for (Asset asset : assets) {
            asset.release();
        }
    }

    protected abstract Asset[] createAssets();
}
