package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins the edit screen's presenters. Each presenter is registered under one contract interface;
 * a message sent by one presenter reaches every other registered presenter through
 * {@link BasePresenter#handleMessage(int, Bundle)}, in registration order.
 */
public class EventDispatcher {
    private final Map<Class<? extends FrameStateRestorer>, BasePresenter> components = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Registering a key again replaces the earlier presenter. */
    public void register(Class<? extends FrameStateRestorer> key, BasePresenter presenter) {
        components.put(key, presenter);
    }

    /** The presenter registered under key, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findComponent(Class<T> key) {
        return (T) components.get(key);
    }

    public void sendEvent(BasePresenter sender, int id) {
        sendEventWithData(sender, id, null);
    }

    /** Runs at once on the calling thread; a null sender reaches every presenter. */
    public void sendEventWithData(BasePresenter sender, int id, Bundle data) {
        for (BasePresenter presenter : new ArrayList<>(components.values())) {
            if (presenter != sender) {
                presenter.handleMessage(id, data);
            }
        }
    }

    /** Like sendEventWithData, but runs on the main thread; for callers on other threads. */
    public void postEvent(final BasePresenter sender, final int id, final Bundle data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendEventWithData(sender, id, data);
            }
        });
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (BasePresenter presenter : new ArrayList<>(components.values())) {
            presenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchNetworkState(boolean connected) {
        for (BasePresenter presenter : new ArrayList<>(components.values())) {
            presenter.handleNetworkState(connected);
        }
    }
}
