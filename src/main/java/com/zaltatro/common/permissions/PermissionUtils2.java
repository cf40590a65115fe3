/*
 * Static helpers that check and request runtime permissions through PermissionManager, label
 * permission groups for display, and open system settings pages. The prompt flow runs from
 * showPermissionDialog to the tips dialog, optionally NoUserPermissionDialog, then
 * requestMissingPermissions, checkGrantedOrPrompt and optionally a settings dialog, and most of
 * its exits report through PermissionDeniedCallback.onDenied. showPermissionDialog stores a
 * timestamp in shared preferences that isWithin48HourWindow reads back. The missing set is read
 * and write storage plus, below Android 10, phone state.
 */
package com.zaltatro.common.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.PermissionCallback;
import com.zaltatro.common.permission.PermissionConfig;
import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.splash.dialog.NoUserPermissionDialog;
import com.zaltatro.moe.splash.dialog.StoragePermissionDialog;
import com.zaltatro.moe.splash.dialog.UserPermissionTipsDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 客户端需要的权限
 * 存储权限
 * 录音权限
 * 相机权限
 * 定位权限
 * 读取联系人权限
 * 读取手机状态权限
 * 短信权限
 */

public class PermissionUtils2 {
    /**
     * Public storage pair, with write listed before read; getMissingPermissions checks the same
     * two permissions one by one, read first.
     */
    public final static String[] storagePermissions = {
            // 读写存储卡权限
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    /**
     * 后台进程使用 PermissionActivity1
     */
    public static void initPermissionActivity() {
        // Only the background process gets a replacement class, and every other process leaves
        // PermissionConfig's activity class as it was.
        Class<? extends PermissionActivity> permissionActivityClass = getPermissionActivityClass();
        if (permissionActivityClass != null) {
            PermissionConfig.setPermissionActivityClass(permissionActivityClass);
        }
    }

    private static Class<? extends PermissionActivity> getPermissionActivityClass() {
        // Matched by the suffix of the current process name, so any process whose name ends with
        // that text counts.
        if (MyApplication.currentProcessName.endsWith("com.cosama.moe.background")) {
            return PermissionActivity1.class;
        }
        return null;
    }

    /**
     * 根据权限标签 获取权限label
     */
    public static String getPermissionLabel(String permission) {
        // Groups are tried in the order shown and the first group whose array holds the exact
        // string wins, so a permission listed in two groups gets the earlier label.
        String label = "";
        if (!TextUtils.isEmpty(permission)) {
            if (containsPermission(permission, PermissionConstants.STORAGE)) {
                label = "存储";
            } else if (containsPermission(permission, PermissionConstants.CAMERA)) {
                label = "相机";
            } else if (containsPermission(permission, PermissionConstants.CONTACTS)) {
                label = "读取联系人";
            } else if (containsPermission(permission, PermissionConstants.LOCATION)) {
                label = "位置";
            } else if (containsPermission(permission, PermissionConstants.PHONE)) {
                label = "手机";
            } else if (containsPermission(permission, PermissionConstants.MICROPHONE)) {
                label = "录音";
            } else if (containsPermission(permission, PermissionConstants.SMS)) {
                label = "短信";
            }
        }
        // A null or empty permission, or one found in no group, gets the generic label "相关".
        return TextUtils.isEmpty(label) ? "相关" : label;
    }

    private static boolean containsPermission(String permission, String[] permissions) {
        // Linear scan comparing with TextUtils.equals; an empty group array gives false.
        for (String p : permissions) {
            if (TextUtils.equals(p, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求权限
     */
    public static void requestPermissions(final Context context, String[] permissions, final PermissionResultListener listener) {
        // Below Android 6.0, and for an empty array, the listener receives onDenied without any
        // request being made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissions.length > 0) {
                // PermissionManager's granted list is passed straight to onGranted, and its denied
                // list is discarded, since onDenied takes no arguments.
                PermissionManager.with(context).runtime().permission(permissions)
                        .onGranted(new PermissionCallback<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 获取成功回调
                                if (listener != null) {
                                    listener.onGranted(data);
                                }
                            }
                        }).onDenied(new PermissionCallback<List<String>>() {

                    @Override
                    public void onAction(List<String> data) {
                        // 获取失败权限回调
                        if (listener != null) {
                            listener.onDenied();
                        }
                    }
                }).start();
            } else {
                if (listener != null) {
                    listener.onDenied();
                }
            }
        } else {
            if (listener != null) {
                listener.onDenied();
            }
        }
    }


    /**
     * 距上次提示权限是否未超过48小时
     */
    public static boolean isWithin48HourWindow() {
        // 48 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an int before it is widened to long.
        final long windowMs = 48 * 60 * 60 * 1000;
        long currentTime = System.currentTimeMillis();
        // The default of 0 stands for a prompt that was never shown, which the check below treats
        // as outside the window.
        long makeTime = SharedPrefsUtil.getSharedLong(MyApplication.getContext(), "KEY_PERMISSION_48_HOUR",
                0L);
        // Example: a stamp saved 47 hours ago gives a difference of 169,200,000, which is at most
        // the window, so true; one saved 49 hours ago gives false.
        if (makeTime > 0 && currentTime - makeTime <= windowMs) {
            return true;
        }
        return false;
    }

    public static void showPermissionDialog(final Activity activity, final PermissionDeniedCallback callback) {
        // With a null activity nothing is shown, no timestamp is stored and the callback is never
        // called.
        if (activity == null) {
            return;
        }

        // 显示权限提示dialog
        UserPermissionTipsDialog permissionTipsDialog = new UserPermissionTipsDialog(activity, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer type) {
                // If the activity is destroyed or finishing when the dialog answers, the flow
                // stops here and the callback is not called.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    // A positive type goes on to the request; zero or negative opens a second
                    // dialog, which again requests on a positive type and otherwise reports
                    // onDenied.
                    if (type > 0) {
                        // 请求权限
                        requestPermissionsAndCallback(activity, callback);
                    } else {
                        NoUserPermissionDialog noUserTipsDialog = new NoUserPermissionDialog(activity, new Function1<Integer, Unit>() {
                            @Override
                            public Unit invoke(Integer type) {
                                if (type > 0) {
                                    requestPermissionsAndCallback(activity, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onDenied();
                                    }
                                }
                                return null;
                            }
                        });
                        noUserTipsDialog.show();
                    }
                }
                return null;
            }
        });
        // The stamp is written before the dialog shows, so the 48-hour window starts whether or
        // not the user answers.
        SharedPrefsUtil.putSharedLong(MyApplication.getContext(), "KEY_PERMISSION_48_HOUR", System.currentTimeMillis());
        permissionTipsDialog.show();
    }



    /**
     * Asks only for the permissions still missing; a grant goes on to re-verification, and a
     * denial or nothing to request reports onDenied.
     */
    private static void requestPermissionsAndCallback(final Activity activity, final PermissionDeniedCallback callback) {
        requestMissingPermissions(activity, new PermissionResultListener() {
            @Override
            public void onGranted(List<String> data) {
                checkGrantedOrPrompt(data, activity, callback);
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
    }

    /**
     * Static state shared by every call, set only inside checkGrantedOrPrompt and reset to true
     * when it returns.
     */
    private static boolean allGranted;

    /**
     * Re-checks each permission that PermissionManager reported granted with checkSelfPermission,
     * and if any is still missing, offers the settings screen.
     */
    private static void checkGrantedOrPrompt(List<String> data, final Activity activity, final PermissionDeniedCallback callback) {
        allGranted = true;
        // The loop stops at the first permission not granted; an empty list leaves the flag true.
        for (String permission : data) {
            if (!isPermissionGranted(activity, permission)) {
                allGranted = false;
                break;
            }
        }

        if (!allGranted) {
            // A positive answer opens the permission settings screen and reports onDenied when it
            // returns; any other answer reports onDenied at once.
            StoragePermissionDialog dialog = new StoragePermissionDialog(activity, new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer type) {
                    if (type > 0) {
                        openPermissionSettingsWithCallback(activity, callback);
                    } else {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                    return null;
                }
            });
            dialog.show();
        } else {
            if (callback != null) {
                callback.onDenied();
            }
        }
        allGranted = true;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        // ActivityCompat.checkSelfPermission compares against PERMISSION_GRANTED, so any other
        // status counts as missing.
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取缺失的权限
     */
    public static String[] getMissingPermissions(Activity activity) {
        // The order is read storage, write storage, then phone state. Example: on Android 9 with
        // both storage permissions granted and phone state missing, the result is
        // {READ_PHONE_STATE}.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissions = new ArrayList<>();
            if (!PermissionManager.hasPermissions(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!PermissionManager.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            //Android 10.0 之前读取手机状态权限
            if (!PermissionUtils2.isAndroid10OrLater() && !PermissionManager.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE)) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            // toArray fills the array sized to the list and returns it, so clearing the list
            // afterwards leaves the returned array intact.
            String[] perArray = new String[permissions.size()];
            String[] array = permissions.toArray(perArray);
            permissions.clear();
            return array;
        }
        // Below Android 6.0 the result is an empty array.
        return new String[0];
    }

    /**
     * 缺失权限
     */
    public static void requestMissingPermissions(final Activity activity, final PermissionResultListener listener) {
        // Below Android 6.0, and when nothing is missing, the listener receives onDenied directly,
        // so "nothing missing" and "denied" look the same to the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getMissingPermissions(activity);
            if (permissions.length > 0) {
                // The request covers only the missing subset, so its granted list can be shorter
                // than the full storage and phone set.
                PermissionManager.with(activity).runtime().permission(permissions)
                        .onGranted(new PermissionCallback<List<String>>() {
                            @Override
                            public void onAction(List<String> data) {
                                // 获取成功，读写存储卡回调
                                if (listener != null) {
                                    listener.onGranted(data);
                                }
                            }
                        }).onDenied(new PermissionCallback<List<String>>() {

                    @Override
                    public void onAction(List<String> data) {
                        // 获取失败权限回调
                        if (listener != null) {
                            listener.onDenied();
                        }
                    }
                }).start();
            } else {
                if (listener != null) {
                    listener.onDenied();
                }
            }
        } else {
            if (listener != null) {
                listener.onDenied();
            }
        }
    }




    /**
     * 检查权限并发通知
     */
    public static boolean checkPermission(Context context, String permission, boolean postEvent) {
        // Wraps the single permission in an array so it shares the multi-permission check and its
        // event.
        String[] array = new String[]{permission};
        return checkPermissions(context, array, postEvent);
    }

    /**
     * 检查权限
     */
    public static boolean checkPermissions(Context context, String[] permissions, boolean postEvent) {
        // The event is posted on the default EventBus only when at least one permission is missing
        // and postEvent is true; the result is returned either way.
        boolean permitted = PermissionManager.hasPermissions(context, permissions);
        if (!permitted && postEvent) {
            PermissionDeniedEvent event = new PermissionDeniedEvent(permissions);
            EventBus.getDefault().post(event);
        }
        return permitted;
    }


    /**
     * Returning from settings reports onDenied without checking the permissions again.
     */
    private static void openPermissionSettingsWithCallback(Context context, final PermissionDeniedCallback callback) {

        PermissionActivity.permissionSetting(context, new PermissionActivity.SettingListener() {
            @Override
            public void onSettingReturned() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        });
    }

    /**
     * 设置页面跳转
     */
    public static void openPermissionSettings(Context context, PermissionActivity.SettingListener requestCallback) {
        // Passes the caller's listener straight to PermissionActivity, so the caller decides what
        // happens on return.
        PermissionActivity.permissionSetting(context, requestCallback);
    }

    /**
     * 打开设置页面
     */
    public static void openAppSettings(Context context) {
        // A null context returns without starting anything.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        //下面这种方案是直接跳转到当前应用的设置界面。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme URI with this app's package name selects this app's details page in
        // system settings.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * True on API 29 and above; getMissingPermissions uses it to stop asking for phone state.
     */
    public static boolean isAndroid10OrLater(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q;
    }

    /**
     * onGranted receives the granted list from PermissionManager; onDenied also covers the cases
     * where no request was made.
     */
    public interface PermissionResultListener {
        void onGranted(List<String> data);

        /**
         * 权限获取失败的回调
         */
        void onDenied();
    }


}
