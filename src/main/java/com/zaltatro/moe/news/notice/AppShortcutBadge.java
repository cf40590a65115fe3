package com.zaltatro.moe.news.notice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.utils.BroadcastUtils;
import com.zaltatro.moe.utils.ReflectUtils;

import java.util.List;

public class AppShortcutBadge {
    private static volatile AppShortcutBadge instance;
    // Cached MIUI check: -1 not checked yet, 1 MIUI 6 or later, 0 older
    private static int miuiFlag = -1;
    public String launcherClassName = "";

    public static AppShortcutBadge getInstance() {
        if (instance == null) {
            instance = new AppShortcutBadge();
        }
        return instance;
    }

    private AppShortcutBadge() {
    }


    public void sendXiaomiBadge(Context context, int count) {
        try {
            if (miuiFlag == -1) {
                miuiFlag = (this.isMiuiV6OrLater() ? 1 : 0);
            }

            if (miuiFlag == 0) {
                if (KGLog.isDebug())
                    KGLog.e("AppShortCutUtil", "xiaoMiShortCut....MIUI6以下");
                Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                localIntent.putExtra("android.intent.extra.update_application_component_name", "com.zaltatro.android/.app.splash.SplashActivity");
                localIntent.putExtra("android.intent.extra.update_application_message_text", count > 0 ? String.valueOf(count) : "");

                BroadcastUtils.sendBroadcastIntent(localIntent);
            }
        } catch (Exception e) {
            if (KGLog.isDebug())
                KGLog.e("AppShortCut", "xiaoMiShortCut  get a  crash:" + e.toString());
        }
    }

    public boolean isMiuiV6OrLater() {
        boolean Result = false;
        String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

        String MIUI_MANUFACTURER = "Xiaomi";
        String manufacturer = Build.MANUFACTURER;

        if (!manufacturer.equalsIgnoreCase(MIUI_MANUFACTURER)) {
            return Result;
        }

        try {
            Class<?> spClazz = ReflectUtils.loadClass("android.os.SystemProperties");
            String property = ReflectUtils.invokeGetter(spClazz, KEY_MIUI_VERSION_NAME);
            if (KGLog.isDebug())
                KGLog.e("AppShortCutUtil", "miuiVer:" + property);
            if (!TextUtils.isEmpty(property)
                    && Integer.valueOf(property.substring(1)) >= 6) {
                Result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }

    public void sendSamsungBadge(Context context, int count) {
        try {
            String launcherClassName = getLauncherClassName(context);
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            BroadcastUtils.sendBroadcastIntent(intent);
        } catch (Exception e) {
            if (KGLog.isDebug())
                KGLog.e("AppShortCutUtil", "samsungShortCut get a  crash" + e.toString());
        }
    }

    public void clearBadge(Context context) {
        if (KGLog.isDebug())
            KGLog.e("AppShortCutUtil", "delete 0");
        updateBadge(context, 0);
    }

    public void updateBadge(Context context, int count) {

        if (KGLog.isDebug())
            KGLog.e("AppShortCutUtil", "manufacturer=" + Build.MANUFACTURER);

        if (count > 0) {
            if (KGLog.isDebug()) {
                KGLog.e("AppShortCutUtil", "add num = " + count);
            }
        }

        if (!AppUtils.isMoeApp()) {
            return;
        }

        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            sendXiaomiBadge(context, count);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            sendSamsungBadge(context, count);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            sendHuaweiBadge(context, count);
        } else if (Build.BRAND.equalsIgnoreCase("vivo")) {
            sendVivoBadge(context, count);
        } else if (Build.BRAND.equalsIgnoreCase("oppo")) {
            sendOppoBadge(context, count);

        }
    }

    public void setBadgeCount(int num) {
        if (num > 0) {
            updateBadge(MyApplication.getContext(), num);
        } else {
            clearBadge(MyApplication.getContext());
        }
    }

    public void sendVivoBadge(Context context, int num) {
        try {
            Intent intentNotification = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            intentNotification.putExtra("packageName", context.getPackageName());
            intentNotification.putExtra("className", getLauncherClassName(context));
            intentNotification.putExtra("notificationNum", num);
            intentNotification.addFlags(0x01000000);
            BroadcastUtils.sendBroadcastIntent(intentNotification);
        } catch (Exception e) {

        }
    }

    private static void sendOppoBadge(Context context, int num) {
        try {
            Bundle extras = new Bundle();
            extras.putInt("app_badge_count", num);
            context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
        } catch (Exception e) {

        }
    }

    public void sendHuaweiBadge(Context context, int num) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", getLauncherClassName(context));
            bundle.putInt("badgenumber", num);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {

        }
    }

    public String getLauncherClassName(Context context) {
        if (!TextUtils.isEmpty(launcherClassName)) {
            return launcherClassName;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo resolve : resolves) {
                if (resolve.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                    launcherClassName = resolve.activityInfo.name;

                    if (KGLog.isDebug())
                        KGLog.e("AppShortCutUtil", "getLaucherName:" + launcherClassName);
                    return launcherClassName;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
