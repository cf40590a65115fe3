package com.zaltatro.shortvideo.common.frame;

/**
 * The view side of a frame; its presenter is handed in through setPresenter.
 */
public interface FrameView<T> {

    void setPresenter(T presenter);
}
