/*
 * Stand-in for the device's GLES 2.0 driver (the renderer), for Robolectric runs (registered in
 * robolectric.properties). GLES20's natives do nothing there; this hands out object ids and reports shaders and
 * programs as compiled and linked, so libGDX's ShaderProgram, SpriteBatch and textures can be built. Nothing is drawn.
 */
package com.google.android.gles_jni;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger lastId = new AtomicInteger();

    private static void fill(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++) ids.put(ids.position() + i, lastId.incrementAndGet());
    }

    private static void fill(int n, int[] ids, int offset) {
        for (int i = 0; i < n; i++) ids[offset + i] = lastId.incrementAndGet();
    }

    @Implementation
    protected static int glCreateShader(int type) {
        return lastId.incrementAndGet();
    }

    @Implementation
    protected static int glCreateProgram() {
        return lastId.incrementAndGet();
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        fill(n, textures);
    }

    @Implementation
    protected static void glGenTextures(int n, int[] textures, int offset) {
        fill(n, textures, offset);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        fill(n, buffers);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        fill(n, buffers, offset);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer framebuffers) {
        fill(n, framebuffers);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
        fill(n, framebuffers, offset);
    }

    /** Compiled, linked; no active attributes or uniforms. */
    private static int status(int pname) {
        return pname == GLES20.GL_COMPILE_STATUS || pname == GLES20.GL_LINK_STATUS ? GLES20.GL_TRUE : 0;
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), status(pname));
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), status(pname));
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
    }

    /** A GLES 2.0 driver with no extensions. */
    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_VERSION ? "OpenGL ES 2.0" : "";
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
