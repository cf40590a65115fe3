package com.zaltatro.cx.common.pushmessage.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Which vendor push service the device offers, told by its maker.
 */
public class PushConfig {

    private static final String[] OPPO_PUSH_PACKAGES = {"com.coloros.mcs", "com.heytap.mcs"};

    /** Push is on; a channel skips its work when it is off. */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isXiaomi() {
        return isMaker("xiaomi");
    }

    public static boolean isHuawei() {
        return isMaker("huawei") || isMaker("honor");
    }

    public static boolean isOppo() {
        return isMaker("oppo");
    }

    public static boolean isOnePlus() {
        return isMaker("oneplus");
    }

    public static boolean isRealme() {
        return isMaker("realme");
    }

    /** True when the OPPO push service is installed. */
    public static boolean isOppoPushSupported(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String pkg : OPPO_PUSH_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private static boolean isMaker(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(name)
                || Build.BRAND != null && Build.BRAND.equalsIgnoreCase(name);
    }
}
