/*
 * Stand-in for the device's EGL context (the renderer), for Robolectric runs; see EGLImpl. It has no GL of its own:
 * the GL that libGDX draws with comes in through the renderer callbacks.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
