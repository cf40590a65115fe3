package com.zaltatro.shortvideo.media.record;

/**
 * Told when the camera render sets up its SenseTime beauty render and when it releases it.
 */
public interface ISTBeautyRenderLifecycle {

    /** enableBeauty: whether the beauty render was asked for. */
    void onCreateBeautyRender(boolean enableBeauty);

    void onReleaseBeautyRender();
}
