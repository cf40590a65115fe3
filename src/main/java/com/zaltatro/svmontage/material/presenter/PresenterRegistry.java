/*
 * Keeps one presenter per contract class and relays integer events between them, so presenters can
 * reach each other without holding direct references.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.shortvideo.common.frame.FrameStateRestorer;

import java.util.HashMap;
import java.util.Map;

public class PresenterRegistry {
    private Map<Class<? extends FrameStateRestorer>, MaterialEventListener> presenters = new HashMap<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public void register(Class<? extends FrameStateRestorer> clazz, MaterialEventListener presenter) {
        // Registering the same class again replaces the earlier presenter.
        presenters.put(clazz, presenter);
    }

    public <T extends FrameStateRestorer> T get(Class<T> clazz) {
        // Unchecked cast that returns null when nothing is registered for the class.
        return (T)presenters.get(clazz);
    }

    public void broadcast(final MaterialEventListener sender, final int what, final Bundle extras) {
        for (Map.Entry<Class<? extends FrameStateRestorer>, MaterialEventListener> entry : presenters.entrySet()) {
            // The sender is skipped by identity, so a null sender reaches every presenter. The
            // calls run synchronously, in HashMap order, which is unspecified.
            if (entry.getValue() != sender) {
                entry.getValue().onEvent(what, extras);
            }
        }
    }
}
