/*
 * Streamed music loaded through the AssetManager from the sound folder; for example, theme with
 * .ogg becomes sfx/theme.ogg.
 */
package com.dradario.core.assets.loaders;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;

public class MusicAsset extends ManagedAsset<Music> {

	public MusicAsset(final AssetManager manager, final String path, final String extension) {
		super(manager, soundDir + path + extension, Music.class);
	}
}
