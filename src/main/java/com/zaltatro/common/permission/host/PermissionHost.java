/*
 * Base for objects that supply a Context and start intents, adding a check of whether the app may
 * install packages from unknown sources. Subclasses provide the context and the intent launching.
 * The target SDK, PackageManager and AppOpsManager are read from that context on first use and
 * then cached in fields.
 */
package com.zaltatro.common.permission.host;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

public abstract class PermissionHost {

    private int targetSdkVersion;
    private PackageManager packageManager;
    private AppOpsManager appOpsManager;

    private int getTargetSdkVersion() {
        // The field is zero until first read, and any stored value of 14 or more is kept, so the
        // application info is normally read only once.
        if (targetSdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            targetSdkVersion = getContext().getApplicationInfo().targetSdkVersion;
        }
        return targetSdkVersion;
    }

    private PackageManager getPackageManager() {
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
        }
        return packageManager;
    }

    private AppOpsManager getAppOpsManager() {
        if (appOpsManager == null) {
            appOpsManager = (AppOpsManager) getContext().getSystemService(Context.APP_OPS_SERVICE);
        }
        return appOpsManager;
    }

    /**
     * Android 8.0 安装未知应用来源权限判断
     */
    @SuppressLint("NewApi")
    public final boolean canRequestPackageInstalls() {
        // Below Android 6.0 no check is made and the answer is true, and 6.0 through 7.1 reach the
        // final else and also return true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Apps targeting below API 26 call AppOpsManager.checkOpNoThrow by reflection with
            // this process uid and package name, and pass only when the mode is MODE_ALLOWED; any
            // failure to find or invoke the method yields true.
            if (getTargetSdkVersion() < 26) {
                try {
                    Class clazz = AppOpsManager.class;
                    Method method = clazz.getDeclaredMethod("checkOpNoThrow", new Class[]{int.class,
                            int.class, String.class});
                    int model = AppOpsManager.MODE_ALLOWED;
                    int op = 66;
                    int uid = Process.myUid();
                    Object result = method.invoke(getAppOpsManager(), new Object[]{op, uid, getContext().getPackageName()});
                    int status = (Integer) result;
                    return status == model;
                } catch (Exception ex) {
                }
                return true;
            }
            return getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }
    

    public abstract Context getContext();

    public abstract void startIntent(Intent intent);

    public abstract void startIntentForResult(Intent intent, int requestCode);
}
