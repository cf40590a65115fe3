/*
 * Tracks whether the app is in the foreground by counting activities between onActivityStarted and
 * onActivityStopped, once this singleton is registered for lifecycle callbacks. Each start writes
 * KEY_APP_BACKED=false to shared preferences and tells every registered listener false; a stop
 * that brings the count to zero or below writes true and tells them true. Resume shows pending
 * chat popups for the activity and stop dismisses them.
 */
package com.zaltatro.moe.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.news.popup.ChatPopupManager;

import java.util.HashMap;
import java.util.Map;

public class BackHomeMonitor implements Application.ActivityLifecycleCallbacks {

    public interface BackHomeListener {
        void onBackHomeChanged(boolean isBackHome);
    }

    private static BackHomeMonitor instance;

    private BackHomeMonitor() {
    }

    /**
     * Activities started but not yet stopped; switching from A to B runs B's start before A's
     * stop, so the count stays above zero and no backgrounded event fires.
     */
    private int startedCount = 0;

    private Map<String, BackHomeListener> listeners = new HashMap<>();

    /**
     * One listener per key: a second registration with the same key replaces the first; an empty
     * key or null listener throws NullPointerException.
     */
    public void registerBackHomeListener(String key, BackHomeListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            throw new NullPointerException("key or appBackHomeListener is null ");
        }
        listeners.remove(key);
        listeners.put(key, listener);
    }

    public void unregisterBackHomeListener(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new NullPointerException("key or appBackHomeListener is null ");
        }
        listeners.remove(key);
    }

    private void notifyBackHomeChanged(boolean isBackHome) {
        // HashMap iteration order is unspecified, so listeners must not rely on being notified in
        // registration order.
        for (BackHomeListener listener : listeners.values()) {
            listener.onBackHomeChanged(isBackHome);
        }
    }

    public static synchronized BackHomeMonitor getInstance() {
        if (instance == null) {
            instance = new BackHomeMonitor();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++startedCount;
        // Always true after the increment unless the count had gone negative, so every activity
        // start, not just the first, reports foreground.
        if (startedCount > 0) {
            SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_APP_BACKED", false);
            notifyBackHomeChanged(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (KGLog.isDebug()) {
            KGLog.d("AppLogger", String.format("onActivityResumed : %s", activity.getClass().getSimpleName()));
        }
        ChatPopupManager.showPending(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        --startedCount;
        if (startedCount <= 0) {
            SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(), "KEY_APP_BACKED", true);
            notifyBackHomeChanged(true);
        }
        ChatPopupManager.dismissPopups(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (KGLog.isDebug()) {
            KGLog.d("AppLogger", String.format("onActivityDestroyed : %s", activity.getClass().getSimpleName()));
        }
    }
}
