// Stand-in for the SenseTime SenseAR SDK class DeviceInfo (the SDK is not served by any
// registry): facts about this device and app that the SDK sends with its requests, read from the
// app's context. No hardware id is read: getImei answers empty.
package com.sensetime.sensear.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltatro.framework.component.utils.ContextProvider;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfo {

    /** One installed package. */
    public static class AppInfo {
        public String packageName;
        public String appName;
        public String version;
        public long firstInstallTime;
        public long lastUpdateTime;
    }

    private static Context context() {
        return ContextProvider.get().getContext();
    }

    public static String getPackageName() {
        Context context = context();
        return context == null ? "" : context.getPackageName();
    }

    /** "wifi", "mobile", another type name in lower case, or "none" when not connected. */
    public static String getNetworkType() {
        Context context = context();
        if (context == null) {
            return "none";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return String.valueOf(info.getTypeName()).toLowerCase();
    }

    public static String getImei() {
        return "";
    }

    public static List<AppInfo> getInstalledApps() {
        List<AppInfo> apps = new ArrayList<>();
        Context context = context();
        if (context == null) {
            return apps;
        }
        PackageManager pm = context.getPackageManager();
        for (PackageInfo pkg : pm.getInstalledPackages(0)) {
            AppInfo app = new AppInfo();
            app.packageName = pkg.packageName;
            app.appName = pkg.applicationInfo == null ? pkg.packageName
                    : String.valueOf(pkg.applicationInfo.loadLabel(pm));
            app.version = pkg.versionName;
            app.firstInstallTime = pkg.firstInstallTime;
            app.lastUpdateTime = pkg.lastUpdateTime;
            apps.add(app);
        }
        return apps;
    }
}
