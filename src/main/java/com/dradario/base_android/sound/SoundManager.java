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

    private final SoundPool soundPool;
    private final Array<SoundPool> soundPools;
    private Array<String> sounds = new Array<>();
    private HashMap<String, Array<String>> soundsByGroup = new HashMap<>();
    private HashMap<String, VolumedSound> soundInfos = new HashMap<>();
    private String currentSound;

    private final SoundThread playerThread = new SoundThread();

    public SoundManager(boolean useMultipool) {
        playerThread.start();

        if (useMultipool && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            soundPool = null;
            soundPools = new Array<>();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
            soundPools = null;
        }
    }

    public void load(Context context, String... names) {
        loadedCount = 0;
        totalCount = 0;
        sounds = new Array<>(names);
        currentSound = names[0];

        totalCount = 0;
        for (String name : names) totalCount += Gdx.files.internal(name).list().length;

        if (soundPools != null) {
            while (Math.max(1, totalCount / 4) > soundPools.size) {
                soundPools.add(new SoundPool(1, AudioManager.STREAM_MUSIC, 95));
            }
        }
        int streamIndex = 0;

        for (String name : names) {
            FileHandle[] files = Gdx.files.internal(name).list();
            Array<String> filenames = new Array<>();
            for (FileHandle file : files) {
                String filename = name + file.name();
                filenames.add(filename);
                final SoundPool pool = soundPools == null ? soundPool : soundPools.get(streamIndex);
                try {
                    final int currentStreamIndex = streamIndex;
                    final int loadedSoundId = pool.load(context.getAssets().openFd(filename), 100);
                    pool.setOnLoadCompleteListener(this);
                    soundInfos.put(filename, new VolumedSound() {
                        {
                            this.soundId = loadedSoundId;
                            this.streamIndex = currentStreamIndex;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (soundPools != null) {
                    streamIndex++;
                    if (streamIndex >= soundPools.size) streamIndex = 0;
                }
            }
            soundsByGroup.put(name, filenames);
        }
    }

    public void selectGroup(int group) {
        if (group < 0 || group >= sounds.size) group = 0;
        currentSound = sounds.get(group);
    }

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
                SoundPool pool = soundPools.get(sound.streamIndex);
                pool.unload(sound.soundId);
            }
        }
    }

    public void unloadAll() {
        for (String group : sounds) unloadGroup(group);
        soundsByGroup.clear();
        soundInfos.clear();
        sounds.clear();
    }


    public void play(int id, int volumeFactor) {
        String filename = currentSound + id + ".ogg";

        VolumedSound sound = soundInfos.get(filename);

        float vol = 127 / (float) volumeFactor;

        playerThread.enqueue(sound, vol);
    }

    @Override
    public void release() {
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
                    VolumedSound sound = queue.take();
                    if (sound != null) {
                        if (soundPool != null) {
                            soundPool.play(sound.soundId, sound.volume, sound.volume, 10, 0, 1.0f);
                        } else if (soundPools != null) {
                            SoundPool pool = soundPools.get(sound.streamIndex);
                            pool.play(sound.soundId, sound.volume, sound.volume, 100, 0, 1.0f);
                        }
                        synchronized (this) {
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

        synchronized void enqueue(VolumedSound sound, float volume) {
            VolumedSound queued = pool.obtain();
            if (queued != null) {
                queued.soundId = sound.soundId;
                queued.volume = volume;
                queued.streamIndex = sound.streamIndex;
                queue.add(queued);
            }
        }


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


    class VolumedSound implements Pool.Poolable {
        int soundId;
        float volume;
        int streamIndex;

        @Override
        public void reset() {
            soundId = 0;
            volume = 0;
            streamIndex = 0;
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
