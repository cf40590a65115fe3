package com.zaltatro.moe.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class AppMarketUtils {

    public static boolean openAppMarket(Context context, String packageName, boolean allowBrowser) {
        if (DeviceBrandUtils.isVivoDevice()) {
            Intent intent = vivoDetailIntent(packageName);
            if (!allowBrowser) {
                intent.setPackage(null);
            }
            // When nothing resolves the vivo intent, control falls through to the Samsung, LeEco
            // and generic attempts below.
            if (startMarketIntent(context, intent, allowBrowser)) {
                return true;
            }
        }
        return openBrandMarket(context, packageName, allowBrowser);
    }

    public static boolean openBrandMarket(Context context, String packageName, boolean allowBrowser) {
        // The brand check short-circuits, so a store intent is built and tried only on a matching
        // device; a false result moves on to the next choice.
        if (DeviceBrandUtils.isSamsungDevice() && startMarketIntent(context, samsungDetailIntent(packageName), allowBrowser)) {
            return true;
        }
        if (DeviceBrandUtils.isLetvDevice() && startMarketIntent(context, letvDetailIntent(packageName), allowBrowser)) {
            return true;
        }
        return startMarketIntent(context, genericDetailIntent(packageName), allowBrowser);
    }

    private static Intent vivoDetailIntent(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName + "&th_name=need_comment");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.setPackage("com.bbk.appstore");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent genericDetailIntent(String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent samsungDetailIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        // Samsung's store is addressed by explicit component, with the package name carried in the
        // appId query parameter of the data URL.
        intent.setData(Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent letvDetailIntent(String packageName) {
        Intent intent = new Intent();
        intent.setClassName("com.letv.app.appstore", "com.letv.app.appstore.appmodule.details.DetailsActivity");
        intent.setAction("com.letv.app.appstore.appdetailactivity");
        // The LeEco store receives the package name through the "packageName" extra instead of a
        // URI.
        intent.putExtra("packageName", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean startMarketIntent(Context context, Intent intent, boolean allowBrowser) {
        // MATCH_DEFAULT_ONLY keeps only activities that startActivity can reach, so an empty or
        // null list returns false instead of starting an intent that would throw
        // ActivityNotFoundException.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.size() <= 0) {
            return false;
        }
        // Without allowBrowser the intent is started as given, leaving the choice among several
        // handlers to the system.
        if (!allowBrowser) {
            context.startActivity(intent);
            return true;
        }
        // The first system app in resolve order wins and the caller's intent is changed in place;
        // if none is a system app, the intent starts unpinned.
        for (ResolveInfo info : list) {
            String pkgName = info.activityInfo.packageName;
            if (isSystemApp(context, pkgName)) {
                intent.setPackage(pkgName);
                break;
            }
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * An empty name, or a package the PackageManager does not know, gives false rather than an
     * exception.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            android.content.pm.ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            return ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
