package com.dradario.assets;

import com.badlogic.gdx.assets.AssetManager;
import com.dradario.core.assets.loaders.TextureAsset;

/**
 * Loads and unloads textures by name (gfx/<name>.png) through one shared AssetManager.
 */
public class AssetLoader {
    private static AssetLoader instance;
    private final AssetManager manager = new AssetManager();

    public static synchronized AssetLoader getInstance() {
        if (instance == null) {
            instance = new AssetLoader();
        }
        return instance;
    }

    /**
     * With finish set, the call returns once the texture is loaded.
     */
    public void load(String name, boolean finish) {
        new TextureAsset(manager, name).load();
        if (finish) {
            manager.finishLoading();
        }
    }

    public void unload(String name) {
        new TextureAsset(manager, name).unload();
    }
}
