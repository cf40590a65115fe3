/*
 * Base presenter that holds its view, records the lifecycle step it was last told about, and
 * subscribes itself to the default EventBus from construction until destroy. The recorded status
 * is only stored, never checked, so callers must drive start, resume, pause, stop and destroy in
 * order themselves. After destroy the view reference is cleared, so getView returns null.
 */
package com.zaltatro.shortvideo.common.frame.impl;

import com.zaltatro.shortvideo.common.event.ShortVideoEvent;

import de.greenrobot.event.EventBus;

public class BaseCommonPresenter<T> {

    private T view;

    private LifeStatus lifeStatus;

    public BaseCommonPresenter(T view) {
        this.view = view;
        setLifeStatus(LifeStatus.ON_CREATE);
        EventBus.getDefault().register(this);
    }

    public void start() {
        setLifeStatus(LifeStatus.ON_START);
    }

    public void resume() {
        setLifeStatus(LifeStatus.ON_RESUME);
    }

    public void pause() {
        setLifeStatus(LifeStatus.ON_PAUSE);
    }

    public void stop() {
        setLifeStatus(LifeStatus.ON_STOP);
    }

    public void destroy() {
        setLifeStatus(LifeStatus.ON_DESTROY);
        EventBus.getDefault().unregister(this);
        view = null;
    }

    void setLifeStatus(LifeStatus lifeStatus) {
        this.lifeStatus = lifeStatus;
    }

    public LifeStatus getLifeStatus() {
        return lifeStatus;
    }

    public T getView() {
        return view;
    }

    public void onMemoryLevel(int level) {
    }

    /**
     * Empty main-thread event handler for subclasses to override; EventBus delivers
     * ShortVideoEvent posts here while the presenter is registered.
     */
    public void onEventMainThread(ShortVideoEvent event) {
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
