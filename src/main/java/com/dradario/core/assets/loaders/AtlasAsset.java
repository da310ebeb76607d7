/*
 * Texture atlas loaded through the AssetManager from the image folder; for example, the name ui
 * becomes gfx/ui.pack.
 */
package com.dradario.core.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class AtlasAsset extends ManagedAsset<TextureAtlas> {
	public AtlasAsset(final AssetManager manager, final String path) {
		super(manager, imageDir + path + packExt, TextureAtlas.class);
	}

    /**
     * Works only after the atlas has finished loading, since getAsset reads it from the manager.
     */
    public TextureAtlas.AtlasRegion findRegion(String name) {
        return getAsset().findRegion(name);
    }
}
