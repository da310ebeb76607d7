package com.dradario.xylophone.android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/** A finger on the started app's game view (MotionEvents, as a device sends them) and the current screen's actors. */
public final class Touches {
    private final AppStart app;

    public Touches(AppStart app) {
        this.app = app;
    }

    /** Before each test's app: a fresh process on a device whose media player opens each audio file as a short tone. */
    public static void freshProcess() throws ReflectiveOperationException {
        AppStart.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    public Stage stage() {
        return (Stage) AppStart.field(app.screen(), "stage");
    }

    /** The actors of the current screen of the type, in drawing order. */
    public <T extends Actor> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage().getRoot(), type, found);
        return found;
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, List<T> found) {
        if (type.isInstance(actor)) found.add(type.cast(actor));
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) collect(child, type, found);
    }

    /** Sends the finger's event at the stage point and renders a frame. */
    public void touch(int action, float x, float y) {
        Vector2 screen = stage().stageToScreenCoordinates(new Vector2(x, y));
        app.activity.gameView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, screen.x, screen.y, 0));
        Frames.render(app.activity, 1);
    }

    public Vector2 centre(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    public void tap(Actor actor) {
        Vector2 at = centre(actor);
        touch(MotionEvent.ACTION_DOWN, at.x, at.y);
        touch(MotionEvent.ACTION_UP, at.x, at.y);
    }

    /** The device's part: an app that opens ACTION_VIEW links of these schemes (a store, a browser). */
    public void viewerInstalled(String... schemes) {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        ShadowPackageManager packages = Shadows.shadowOf(app.activity.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(viewer, filter);
    }
}
