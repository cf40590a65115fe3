/*
 * Stand-in: the EGL configuration of the native GL engine, which is not rebuilt here. The
 * factories only keep the settings they are made with.
 */
package com.zaltatro.shortvideo.media.gles.core;

public class GLBuilder {

    public interface EGLConfigChooser {
    }

    public interface EGLContextFactory {
    }

    public interface EGLWindowSurfaceFactory {
    }

    public static class SimpleEGLConfigChooser implements EGLConfigChooser {
        final boolean withDepthBuffer;
        final int contextClientVersion;

        public SimpleEGLConfigChooser(boolean withDepthBuffer, int contextClientVersion) {
            this.withDepthBuffer = withDepthBuffer;
            this.contextClientVersion = contextClientVersion;
        }
    }

    public static class DefaultContextFactory implements EGLContextFactory {
        final int contextClientVersion;

        public DefaultContextFactory(int contextClientVersion) {
            this.contextClientVersion = contextClientVersion;
        }
    }

    public static class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {
    }
}
