package com.zaltatro.shortvideo.media.filter.costar;

import java.nio.ByteBuffer;

/**
 * Gets each camera frame, scaled down to width × height RGBA, for the costar (duet) view. The
 * buffer is reused for the next frame.
 */
public interface CostarDataCallback {
    void onCostarData(ByteBuffer rgbaBuffer, int width, int height);
}
