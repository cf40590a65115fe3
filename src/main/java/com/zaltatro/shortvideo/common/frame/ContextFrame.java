/*
 * Extends the frame-view contract with access to an Android Context and a liveness check.
 */
package com.zaltatro.shortvideo.common.frame;

import android.content.Context;

public interface ContextFrame<T> extends FrameView<T> {

    Context getContext();

    /**
     * 获取当前是否是存活状态
     *
     * @return boolean
     */
    boolean isAlive();
}
