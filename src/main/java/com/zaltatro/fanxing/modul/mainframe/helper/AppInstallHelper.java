/*
 * Asks the package manager for the package's info: found means installed, and a null context or
 * package name counts as not installed.
 */
package com.zaltatro.fanxing.modul.mainframe.helper;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether another app is installed on the device.
 */
public class AppInstallHelper {

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Flag 0 asks for no extra details; only whether this lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
