/*
 * Stand-in: part of the native GL engine's EGL layer, which is not rebuilt here. It only wraps
 * the EGL context that a helper hands out.
 */
package com.zaltatro.shortvideo.media.gles.core;

import android.opengl.EGL14;
import android.opengl.EGLContext;

public class EglContextWrapper {

    public static final EglContextWrapper EGL_NO_CONTEXT_WRAPPER = new EglContextWrapper(EGL14.EGL_NO_CONTEXT);

    private final EGLContext mEglContext;

    public EglContextWrapper(EGLContext eglContext) {
        mEglContext = eglContext;
    }

    public EGLContext getEglContext() {
        return mEglContext;
    }
}
