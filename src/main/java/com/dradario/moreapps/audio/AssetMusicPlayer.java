/*
 * Plays music through a libGDX AssetManager and keeps each loaded track in a map keyed by file
 * name. load must succeed before play can do anything, because play and stop only act on tracks
 * found in the map. currentFile remembers the last file passed to play so stop can halt it. unload
 * stops, releases and forgets one track, and dispose unloads every track in the map.
 */
package com.dradario.moreapps.audio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.dradario.core.assets.Asset;
import com.dradario.core.assets.loaders.MusicAsset;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AssetMusicPlayer implements MusicPlayer {
    private final AssetManager assetManager;
    private final Map<String, MusicAsset> tracks;
    private String currentFile;

    public AssetMusicPlayer(AssetManager assetManager) {
        this.assetManager = assetManager;
        this.tracks = new LinkedHashMap<>();
    }

    @Override
    public void load(String file, boolean preload) {
        MusicAsset track = tracks.get(file);
        // Reuses a known track, or else builds a new mp3 asset for the file.
        if (track == null) track = new MusicAsset(assetManager, file, Asset.mp3Ext);
        if (!track.isLoaded()) {
            track.load();
            try {
                // Blocks until this asset finishes loading; the track enters the map only on
                // success, so a missing file is logged and later play calls do nothing.
                assetManager.finishLoadingAsset(track.getPath());
                tracks.put(file, track);
            } catch (Exception e) {
                Gdx.app.log("MoreApps player", "Music " + file + " not found");
            }
        }
    }

    @Override
    public void play(String file) {
        playWithCallback(file, null);
    }

    public void playWithCallback(String file, final Function0<Unit> onCompletion) {
        // Set even when the file is not loaded, in which case a later stop finds no track and does
        // nothing.
        currentFile = file;
        MusicAsset track = tracks.get(file);
        if (track != null) {
            Music music = track.getAsset();
            if (music != null) {

                // With a null callback no listener is set, so a listener from an earlier call
                // stays on the Music object.
                if (onCompletion != null) {
                    music.setOnCompletionListener(new Music.OnCompletionListener() {
                        public final void onCompletion(Music it) {
                            onCompletion.invoke();
                        }
                    });
                }
                music.play();
                return;
            }
        }
    }

    @Override
    public void unload(String name) {
        MusicAsset track = tracks.get(name);
        if (track != null) {
            if (track.isLoaded()) {
                // Playback is stopped before the asset is released.
                track.getAsset().stop();
                track.release();
            }
            tracks.remove(name);
        }
    }

    @Override
    public void stop() {
        if (currentFile != null) {
            MusicAsset track;
            track = tracks.get(currentFile);
            if (track != null) {
                if (track.isLoaded()) {
                    track.getAsset().stop();
                }
            }
        }
    }

    @Override
    public void dispose() {
        for (Map.Entry<String, MusicAsset> entry : tracks.entrySet()) {
            entry.getValue().unload();
        }
    }
}
