package com.zaltatro.svplayer.api;

/**
 * The view a player draws into.
 */
public interface IPlayerView {

    /**
     * Surface events of the view: available, a new frame drawn, destroyed.
     */
    interface ISurfaceUpdateListener {

        void onSurfaceAvailable();

        void onSurfaceUpdate();

        void onSurfaceDestory();
    }

    void setSurfaceUpdateListener(ISurfaceUpdateListener listener);

    /**
     * Sets how the video fits the container (1 fit inside, 2 stretch, 3 crop to fill, 4 crop
     * portrait video and fit the rest) and the container's size.
     */
    void setContainerDimen(int fitMode, int width, int height);

    void updateVideoLayout(int containerWidth, int containerHeight, int videoWidth, int videoHeight);
}
