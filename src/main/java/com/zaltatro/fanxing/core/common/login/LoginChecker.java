package com.zaltatro.fanxing.core.common.login;

import android.os.SystemClock;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;

/**
 * The gates in front of the pages' actions: check() lets through one click in each short span, so
 * that a quick second tap does not run the action twice; checkLogin() tells whether a user is
 * logged in.
 */
public class LoginChecker {

    /** Clicks closer than this to the last accepted one are dropped. */
    static final long MIN_CLICK_INTERVAL_MS = 500;

    private static long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    public static synchronized boolean check() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean checkLogin() {
        return UserInfoManager.isLogin();
    }
}
