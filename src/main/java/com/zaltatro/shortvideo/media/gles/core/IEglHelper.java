package com.zaltatro.shortvideo.media.gles.core;

/**
 * Sets up and tears down an EGL context with an offscreen surface for the GL thread.
 */
public interface IEglHelper {

    EglContextWrapper start(EglContextWrapper shareContext);

    void createOffscreenSurface(int width, int height);

    void makeCurrent();

    void destroySurface();

    void finish();
}
