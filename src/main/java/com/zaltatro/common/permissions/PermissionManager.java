package com.zaltatro.common.permissions;

import android.app.Activity;

import java.util.List;

/**
 * Asks, at start, for the permissions the app needs and does not hold yet.
 */
public class PermissionManager {

    /** The needed permissions not granted yet; empty below Android 6.0. */
    public static String[] getNeedPermissions(Activity activity) {
        return PermissionUtils2.getMissingPermissions(activity);
    }

    public static void requestPermission(Activity activity, final PermissionEndListener listener) {
        PermissionUtils2.requestMissingPermissions(activity, new PermissionUtils2.PermissionResultListener() {
            @Override
            public void onGranted(List<String> data) {
                end();
            }

            @Override
            public void onDenied() {
                end();
            }

            private void end() {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }
}
