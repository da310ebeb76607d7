/*
 * Feeds libGDX's AndroidGraphics the renderer callbacks a device's GL thread would make. A surface
 * is set up once through onSurfaceCreated and onSurfaceChanged, then each frame is one onDrawFrame
 * followed by idling Robolectric's main looper, so work the frame posts to the main thread runs
 * before the next frame. Every call passes the same GL10 proxy.
 */
package com.dradario.xylophone.android;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Drives libGDX frames the way the device's GL thread does: the renderer callbacks of AndroidGraphics. */
public final class Frames {
    /**
     * A GL10 proxy whose methods all return null, except glGetString. For GL_VERSION glGetString
     * reports an OpenGL ES 2.0 string, and for any other name it returns a fixed text. The
     * argument is cast to Integer, so glGetString must be called with a boxed int name.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString")
                    ? ((Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "stand-in") : null);

    private Frames() {
    }

    public static void surface(AndroidApplication app, int width, int height) {
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        graphics.onSurfaceCreated(GL, null);
        graphics.onSurfaceChanged(GL, width, height);
    }

    public static void render(AndroidApplication app, int frames) {
        AndroidGraphics graphics = (AndroidGraphics) app.getGraphics();
        for (int i = 0; i < frames; i++) {
            graphics.onDrawFrame(GL);
            ShadowLooper.idleMainLooper();
        }
    }
}
