package com.zaltatro.shortvideo.common.frame;

/**
 * Lifecycle calls that FrameDispatcher hands on to each added frame.
 */
public interface FrameLifecycle {

    void start();

    void resume();

    void pause();

    void stop();

    void destroy();

    void onMemoryLevel(int level);
}
