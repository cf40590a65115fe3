/*
 * Relays screen-on, screen-off and user-present broadcasts to a ScreenLockCallback held through a
 * weak reference, so the registered receiver does not keep the callback alive. register and
 * unregister are guarded by a flag, so repeated calls do nothing; once the callback has been
 * collected, onReceive only logs.
 */
package com.zaltatro.shortvideoapp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.fanxing.core.common.logger.Logger;

import java.lang.ref.WeakReference;

/**
 * 监听屏幕点亮,解锁.
 */
public class WeakScreenLockStateListener extends BroadcastReceiver {

    private WeakReference<ScreenLockCallback> callbackRef;

    private boolean registered = false;

    public WeakScreenLockStateListener(Context context, ScreenLockCallback callback) {
        callbackRef = new WeakReference<>(callback);

    }

    public void register(Context context) {
        // SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, as done here.
        if (context == null || registered) {
            return;
        }
        registered = true;
        Logger.debug("WeakScreenLockStateListener register" + context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag makes extra calls harmless; pass the same context that was used for register.
        if (context == null || !registered) {
            return;
        }
        registered = false;
        Logger.debug("WeakScreenLockStateListener unRegister" + context);
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched once per broadcast; it is null after the callback is collected, and then the
        // event is logged and dropped.
        ScreenLockCallback callback = callbackRef.get();

        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logger.debug("WeakScreenLockStateListener", "onReceive: ACTION_SCREEN_ON");
            if (callback != null) {
                callback.onScreenOn();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.debug("WeakScreenLockStateListener", "onReceive: ACTION_SCREEN_OFF");
            if (callback != null) {
                callback.onScreenOff();
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Logger.debug("WeakScreenLockStateListener", "onReceive: ACTION_USER_PRESENT");
            if (callback != null) {
                callback.onUserPresent();
            }
        }
    }

    public interface ScreenLockCallback {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
