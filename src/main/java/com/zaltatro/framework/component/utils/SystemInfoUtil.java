package com.zaltatro.framework.component.utils;

import android.os.Build;

/**
 * Facts about the device's system.
 */
public class SystemInfoUtil {

    /**
     * True on Xiaomi's MIUI, where the custom window toast is replaced by the platform one.
     */
    public static boolean getIsMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
