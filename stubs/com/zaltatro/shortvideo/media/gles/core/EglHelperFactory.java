/*
 * Stand-in: the native GL engine's EGL helper is not rebuilt here. The helper made below keeps
 * the shared context and surface size and makes no GL calls.
 */
package com.zaltatro.shortvideo.media.gles.core;

public class EglHelperFactory {

    public static IEglHelper create(GLBuilder.EGLConfigChooser configChooser,
                                    GLBuilder.EGLContextFactory contextFactory,
                                    GLBuilder.EGLWindowSurfaceFactory surfaceFactory) {
        return new IEglHelper() {
            private EglContextWrapper context = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

            @Override
            public EglContextWrapper start(EglContextWrapper shareContext) {
                context = shareContext;
                return context;
            }

            @Override
            public void createOffscreenSurface(int width, int height) {
            }

            @Override
            public void makeCurrent() {
            }

            @Override
            public void destroySurface() {
            }

            @Override
            public void finish() {
                context = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            }
        };
    }
}
