/*
 * Texture loaded through the AssetManager from the image folder, as PNG unless another extension
 * is given, so bg becomes gfx/bg.png. After loading, configure sets linear min and mag filtering
 * on it.
 */
package com.dradario.core.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

public class TextureAsset extends ManagedAsset<Texture> {
	private TextureFilter minFilter = TextureFilter.Linear;
	private TextureFilter magFilter = TextureFilter.Linear;

	public TextureAsset(final AssetManager manager, final String path) {
		this(manager, path, pngExt);
	}

	public TextureAsset(final AssetManager manager, final String path, final String extension) {
		super(manager, imageDir + path + extension, Texture.class);
	}

	@Override
	public void configure() {
		getAsset().setFilter(minFilter, magFilter);
	}
}
