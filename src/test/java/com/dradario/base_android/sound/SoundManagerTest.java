package com.dradario.base_android.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.media.SoundPool;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SoundManagerTest.NumberingSoundPool.class)
public class SoundManagerTest {

    /** The device's SoundPool: numbers the loaded samples (1, 2, ...) and records plays and unloads. */
    @Implements(SoundPool.class)
    public static class NumberingSoundPool {
        public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        private int loaded;

        @Implementation
        protected int _load(FileDescriptor fd, long offset, long length, int priority) {
            return ++loaded;
        }

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            calls.add("play " + soundId + " " + left);
            return 1;
        }

        @Implementation
        protected boolean unload(int soundId) {
            calls.add("unload " + soundId);
            return true;
        }
    }

    @Before
    public void clearCalls() {
        NumberingSoundPool.calls.clear();
    }

    @Test
    public void twoGroupsLoadWithProgressThenTheSelectedGroupPlaysAndAllIsReleased() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false);
        SoundManager sounds = new SoundManager(true);
        List<String> progress = new ArrayList<>();
        sounds.setListener(new SoundManager.SoundListener() {
            public void onProgress(int percentage) {
                progress.add(String.valueOf(percentage));
            }

            public void onAllLoaded() {
                progress.add("all");
            }
        });
        sounds.load(activity, "sfx/xylophone/0/", "sfx/xylophone/1/");
        int first = activity.getAssets().list("sfx/xylophone/0").length;
        int total = first + activity.getAssets().list("sfx/xylophone/1").length;
        for (int i = 1; i <= total; i++) sounds.onLoadComplete(null, i, 0); // the device reports each sample
        assertEquals(List.of("50", "all"), List.of(progress.get(first - 1), progress.get(progress.size() - 1)));
        assertEquals(total + 1, progress.size());

        sounds.selectGroup(1);
        sounds.play(5, 127);
        int note5 = first + 1 + Arrays.asList(activity.getAssets().list("sfx/xylophone/1")).indexOf("5.ogg");
        for (int i = 0; i < 100 && NumberingSoundPool.calls.isEmpty(); i++) Thread.sleep(20);
        assertEquals(List.of("play " + note5 + " 1.0"), NumberingSoundPool.calls);

        Field thread = SoundManager.class.getDeclaredField("playerThread");
        thread.setAccessible(true);
        Thread player = (Thread) thread.get(sounds);
        sounds.release();
        assertEquals(1 + total, NumberingSoundPool.calls.size());
        player.join(2000);
        assertFalse(player.isAlive());
    }

    @Test
    public void multipoolDeviceLoadsASmallPackAndUnloadsOnlyTheNamedGroup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gdx.files = new DefaultAndroidFiles(activity.getAssets(), activity, false) {
            @Override
            public FileHandle internal(String path) {
                final FileHandle[] files = super.internal(path).list();
                return new FileHandle(path) {
                    @Override
                    public FileHandle[] list() {
                        return Arrays.copyOf(files, 1); // a pack of one sound per group
                    }
                };
            }
        };
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        SoundManager sounds;
        try {
            sounds = new SoundManager(true);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        sounds.load(activity, "sfx/xylophone/0/", "sfx/xylophone/1/");
        sounds.unloadGroup("sfx/xylophone/0/");
        assertEquals(List.of("unload 1"), NumberingSoundPool.calls);
        sounds.release();
    }
}
