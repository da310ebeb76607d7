/*
 * Loads every file under one or more asset folders into Android SoundPool instances, plays them by
 * number within the selected folder, and reports loading progress to a listener. The first folder
 * passed to load becomes the active group, and selectGroup switches groups by position. Each play
 * request is copied into a pooled object and handed to a background thread that calls
 * SoundPool.play, so the caller does not wait on playback. When multipool is requested on API
 * 21–22, sounds are spread round-robin over several single-stream pools, and each sound remembers
 * its pool. Call release last: it unloads everything, frees the pools and stops the thread.
 */
package com.dradario.base_android.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundManager extends com.dradario.core.sound.SoundPlayer implements SoundPool.OnLoadCompleteListener {

    /**
     * The constructor makes exactly one of soundPool and soundPools non-null. Every load, unload
     * and play path branches on which one is set.
     */
    private final SoundPool soundPool;
    private final Array<SoundPool> soundPools;
    private Array<String> groups = new Array<>();
    private HashMap<String, Array<String>> soundsByGroup = new HashMap<>();
    private HashMap<String, VolumedSound> soundInfos = new HashMap<>();
    /**
     * This is the folder prefix that play puts before the id. Sound keys are the folder name
     * followed by the file name.
     */
    private String currentGroup;

    private final SoundThread playerThread = new SoundThread();

    public SoundManager(boolean useMultipool) {
        // The playback thread runs from construction until clearAndStop.
        playerThread.start();

        // Multipool applies only from API 21 up to but not including 23.
        if (useMultipool && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            soundPool = null;
            soundPools = new Array<>();
        } else {
            // A single pool allowing ten simultaneous streams.
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            soundPools = null;
        }
    }

    /**
     * Precondition: names is non-empty, because names[0] is read. Each name is used directly as a
     * key prefix, so it needs its own trailing separator for the asset path to be valid. The
     * counters are reset so that progress restarts at zero.
     */
    public void load(Context context, String... names) {
        loadedCount = 0;
        totalCount = 0;
        groups = new Array<>(names);
        currentGroup = names[0];

        totalCount = 0;
        // The total sets both the number of pools and the divisor for the progress percentage.
        for (String name : names) totalCount += Gdx.files.internal(name).list().length;

        if (soundPools != null) {
            // There is one pool per four sounds, with at least one. For example, 10 sounds gives
            // 10/4 = 2 pools, and 3 sounds gives max(1, 0) = 1. Pools are only ever added, so a
            // later load reuses the ones that already exist.
            while (Math.max(1, totalCount / 4) > soundPools.size) {
                soundPools.add(new SoundPool(1, AudioManager.STREAM_MUSIC, 95));
            }
        }
        int poolIndex = 0;

        for (String name : names) {
            FileHandle[] files = Gdx.files.internal(name).list();
            Array<String> filenames = new Array<>();
            for (FileHandle file : files) {
                String filename = name + file.name();
                filenames.add(filename);
                // In multipool mode, files go to pools round-robin: with two pools, the first file
                // goes to pool 0, the second to pool 1, the third to pool 0, and so on.
                final SoundPool pool = soundPools == null ? soundPool : soundPools.get(poolIndex);
                try {
                    final int currentPoolIndex = poolIndex;
                    final int loadedSoundId = pool.load(context.getAssets().openFd(filename), 100);
                    // This instance is registered on each pool, so onLoadComplete counts
                    // completions across all pools.
                    pool.setOnLoadCompleteListener(this);
                    // The anonymous subclass's initializer records the sample id and pool slot,
                    // which unload and the playback thread need later.
                    soundInfos.put(filename, new VolumedSound() {
                        {
                            this.soundId = loadedSoundId;
                            this.poolIndex = currentPoolIndex;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (soundPools != null) {
                    poolIndex++;
                    if (poolIndex >= soundPools.size) poolIndex = 0;
                }
            }
            soundsByGroup.put(name, filenames);
        }
    }

    public void selectGroup(int group) {
        // An out-of-range index falls back to the first group. For example, selectGroup(5) with
        // two groups selects group 0.
        if (group < 0 || group >= groups.size) group = 0;
        currentGroup = groups.get(group);
    }

    /**
     * groupName must be one of the folder names passed to load.
     */
    public void unloadGroup(String groupName) {
        Array<String> soundsList = soundsByGroup.get(groupName);
        if (soundPool != null) {
            for (int i = 0; i < soundsList.size; i++) {
                String key = soundsList.get(i);
                soundPool.unload(soundInfos.get(key).soundId);
            }
        } else {
            if (soundPools == null) return;

            for (String key : soundsList) {
                VolumedSound sound = soundInfos.get(key);
                SoundPool pool = soundPools.get(sound.poolIndex);
                pool.unload(sound.soundId);
            }
        }
    }

    public void unloadAll() {
        // The maps are cleared after unloading, so later play lookups find nothing until load is
        // called again.
        for (String group : groups) unloadGroup(group);
        soundsByGroup.clear();
        soundInfos.clear();
        groups.clear();
    }


    public void play(int id, int volumeFactor) {
        // For example, id 3 in group "sfx/" looks up the key "sfx/3.ogg".
        String filename = currentGroup + id + ".ogg";

        VolumedSound sound = soundInfos.get(filename);

        // volumeFactor is a divisor of 127: 254 gives 0.5 and 127 gives 1.0.
        float vol = 127 / (float) volumeFactor;

        playerThread.enqueue(sound, vol);
    }

    @Override
    public void release() {
        // Samples are unloaded while their pools are still valid, before the pools are released.
        unloadAll();
        if (soundPool != null) {
            soundPool.release();
        }
        if (soundPools != null && soundPools.size > 0) {
            for (SoundPool pool : soundPools)
                pool.release();
            soundPools.clear();
        }

        if (playerThread != null && playerThread.isAlive())
            playerThread.clearAndStop();
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }

    private volatile int loadedCount;
    private volatile int totalCount;
    private SoundListener listener;

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        loadedCount++;
        if (listener != null)
            listener.onProgress((int) (loadedCount * 100f / totalCount));
        // Uses >=, so onAllLoaded fires once the count reaches the total.
        if (loadedCount >= totalCount) {
            if (listener != null)
                listener.onAllLoaded();
        }
    }

    public interface SoundListener {

        void onProgress(int percentage);

        void onAllLoaded();

    }

    public final class SoundThread extends Thread {
        /**
         * run consumes this queue of requests, and the pool recycles the request objects after
         * each one plays.
         */
        final BlockingQueue<VolumedSound> queue = new LinkedBlockingQueue<VolumedSound>();
        final Pool<VolumedSound> pool = new Pool<VolumedSound>() {
            @Override
            protected VolumedSound newObject() {
                return create();
            }

            protected VolumedSound create() {
                return new VolumedSound();
            }
        };

        volatile boolean running = true;

        @Override
        public void run() {

            while (running) {
                try {
                    // take blocks until a request arrives or the thread is interrupted. After an
                    // interrupt the loop simply checks running again.
                    VolumedSound sound = queue.take();
                    if (sound != null) {
                        if (soundPool != null) {
                            // Arguments are: both channels at the same volume, priority 10 (100 in
                            // multipool mode), no looping, normal rate.
                            soundPool.play(sound.soundId, sound.volume, sound.volume, 10, 0, 1.0f);
                        } else if (soundPools != null) {
                            SoundPool pool = soundPools.get(sound.poolIndex);
                            pool.play(sound.soundId, sound.volume, sound.volume, 100, 0, 1.0f);
                        }
                        // free and obtain both lock this thread object, so they never touch the
                        // Pool at the same time.
                        synchronized (this) {
                            // Freeing calls reset, which zeroes the fields before the object is
                            // reused.
                            pool.free(sound);
                        }
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }

        public void wake() {
            interrupt();
        }

        /**
         * The caller's values are copied into a pooled object, so the entry stored in soundInfos
         * is never queued or reset.
         */
        synchronized void enqueue(VolumedSound sound, float volume) {
            VolumedSound queued = pool.obtain();
            if (queued != null) {
                queued.soundId = sound.soundId;
                queued.volume = volume;
                queued.poolIndex = sound.poolIndex;
                queue.add(queued);
            }
        }


        /**
         * Drops pending requests, clears running and interrupts, so a blocked take returns and the
         * loop exits.
         */
        public synchronized void clearAndStop() {
            try {
                queue.clear();
                pool.clear();
            } catch (Exception ignore) {
            }
            running = false;
            wake();
        }
    }


    /**
     * poolIndex has meaning only in multipool mode and stays 0 otherwise.
     */
    class VolumedSound implements Pool.Poolable {
        int soundId;
        float volume;
        int poolIndex;

        @Override
        public void reset() {
            soundId = 0;
            volume = 0;
            poolIndex = 0;
        }

        @Override
        public String toString() {
            return "VolumedSound{" +
                    "sound=" + soundId +
                    ", volume=" + volume +
                    '}';
        }
    }
}
