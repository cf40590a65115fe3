/*
 * Minimal presenter base with only an overridable main-thread event hook and its own lifecycle
 * enum, a type distinct from BaseCommonPresenter's.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.ShortVideoEvent;

public class BaseSplitPresenter<T, M>{

    public void onEventMainThread(ShortVideoEvent event){
    }

    // 状态控制
    public enum LifeStatus {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY
    }
}
