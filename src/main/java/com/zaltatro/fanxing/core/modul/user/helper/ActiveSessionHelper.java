/*
 * Tracks when the app became active and keeps a first-launch flag in shared preferences.
 * startActiveTimer records a start time only if none is set, while markActiveTime always
 * overwrites it. clearActiveTimer resets the time to 0 and drops pending handler messages. The
 * main-looper handler clears the timer on a TIMER_WHAT message once the app's process is no longer
 * in the foreground. A value of 0 in activeTime means no active session.
 */
package com.zaltatro.fanxing.core.modul.user.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;

import java.util.List;

/**
 * 记录应用活跃时间相关信息
 */
public class ActiveSessionHelper {

    private static final String KEY_FIRST_ACTIVE = "key.first.active";
    private static long activeTime = 0;
    private final static int TIMER_WHAT = 1001;
    /**
     * Monitor held by markActiveTime, clearActiveTimer and startActiveTimer while they update
     * activeTime.
     */
    private static final Object  lock= String.valueOf(1);
    protected static final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            if (AppContext.getContext() == null) {
                return;
            }
            if (msg.what == TIMER_WHAT) {
                // Clearing happens only for TIMER_WHAT, only when the process is backgrounded, and
                // only when a session is running (activeTime nonzero). Repeated messages after a
                // clear therefore do nothing.
                if (isInBackground(AppContext.getContext())) {
                    if (ActiveSessionHelper.activeTime != 0) {
                        clearActiveTimer(AppContext
                                .getContext());
                    }
                }
            }
            super.dispatchMessage(msg);
        }
    };

    public static void markActiveTime() {
        synchronized (lock) {
            activeTime = DisplayUtils.getCurrentTime();
        }
    }

    public static boolean isFirstActive(Context context) {
        // The default is true when the key was never written, and a null result also counts as
        // true. The app reads as first-active until setFirstActive(false) is stored.
        Object obj = SharedPreferencesUtil.get(context, KEY_FIRST_ACTIVE, true);
        return obj == null || (boolean) obj;
    }

    public static void setFirstActive(boolean isFirst) {
        SharedPreferencesUtil.put(AppContext.getContext(), KEY_FIRST_ACTIVE, isFirst);
    }

    public static void clearActiveTimer(Context context) {
        synchronized (lock) {
            if (messageHandler.hasMessages(TIMER_WHAT)) {
                messageHandler.removeMessages(TIMER_WHAT);
            }
            long interval = DisplayUtils.getCurrentTime() - activeTime;
            activeTime = 0;
        }

        // Runs outside the lock and removes every pending message and callback on the shared
        // handler, not only TIMER_WHAT ones.
        messageHandler.removeCallbacksAndMessages(null);
    }

    public static void startActiveTimer() {
        synchronized (lock) {
            if (messageHandler.hasMessages(TIMER_WHAT)) {
                messageHandler.removeMessages(TIMER_WHAT);
            }
            if (activeTime == 0) {
                activeTime = DisplayUtils.getCurrentTime();
            }
        }
    }

    public static boolean isInBackground(Context paramContext) {
        boolean isBackground = false;
        ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = localActivityManager.getRunningAppProcesses();
        // If the process list is unavailable, reports foreground (false). Only the entry whose
        // name equals the package name is examined; any importance other than FOREGROUND, such as
        // visible or service, counts as background.
        if (procList == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
            if (appProcess.processName.equals(paramContext.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isBackground = true;
                }
                break;
            }
        }
        return isBackground;
    }
}
