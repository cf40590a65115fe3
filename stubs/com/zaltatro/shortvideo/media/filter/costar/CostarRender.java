/*
 * Stand-in: the costar (duet) GL renderer, which draws the partner's camera frames on a second
 * GLSurfaceView, is part of the native GL effect engine and is not rebuilt here. This plain class
 * takes the frames that the record renderer hands on and keeps the latest one, so the recorder's
 * costar mode can run.
 */
package com.zaltatro.shortvideo.media.filter.costar;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

public class CostarRender implements CostarDataCallback {

    private final GLSurfaceView surfaceView;
    private ByteBuffer frame;
    private int frameWidth;
    private int frameHeight;

    public CostarRender(Context context, GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    @Override
    public synchronized void onCostarData(ByteBuffer rgbaBuffer, int width, int height) {
        if (frame == null || frame.capacity() < rgbaBuffer.remaining()) {
            frame = ByteBuffer.allocateDirect(rgbaBuffer.remaining());
        }
        frame.clear();
        frame.put(rgbaBuffer.duplicate());
        frame.flip();
        frameWidth = width;
        frameHeight = height;
    }
}
