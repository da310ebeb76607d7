/*
 * Loads, plays, stops, unloads and disposes music tracks by file name.
 */
package com.dradario.moreapps.audio;

public interface MusicPlayer {

    void load(String file, boolean preload);

    void play(String filename);

    void unload(String name);

    void stop();

    void dispose();
}
