package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;

/**
 * Invisible activity that asks the system for runtime permissions, or opens the app's settings
 * page (or the install-unknown-apps page) and reports when the user comes back. Only one request
 * is carried at a time: the listener of a new one replaces the previous one.
 */
public class PermissionActivity extends Activity {

    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    private static final int TYPE_PERMISSION = 1;
    private static final int TYPE_SETTING = 2;
    private static final int TYPE_INSTALL = 3;
    private static final int REQUEST_CODE = 0x7311;

    private static RequestListener requestListener;
    private static SettingListener settingListener;

    /** Told once the system dialog is closed; read the grant state again there. */
    public interface RequestListener {
        void onRequestPermissionsResult(String[] permissions);
    }

    public interface SettingListener {
        void onSettingReturned();
    }

    public static void requestPermission(Context context, String[] permissions, RequestListener listener) {
        requestListener = listener;
        Intent intent = newIntent(context, TYPE_PERMISSION);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        context.startActivity(intent);
    }

    public static void permissionSetting(Context context, SettingListener listener) {
        settingListener = listener;
        context.startActivity(newIntent(context, TYPE_SETTING));
    }

    /** Opens the page where the user lets this app install packages (Android 8.0 and later). */
    public static void installSetting(Context context, SettingListener listener) {
        settingListener = listener;
        context.startActivity(newIntent(context, TYPE_INSTALL));
    }

    private static Intent newIntent(Context context, int type) {
        Intent intent = new Intent(context, PermissionConfig.getPermissionActivityClass());
        intent.putExtra(KEY_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated after the process or configuration changed: the request is already out.
            return;
        }
        int type = getIntent().getIntExtra(KEY_TYPE, 0);
        switch (type) {
            case TYPE_PERMISSION:
                String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
                if (permissions == null || permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    onRequestPermissionsResult(REQUEST_CODE, permissions == null ? new String[0] : permissions, new int[0]);
                } else {
                    requestPermissions(permissions, REQUEST_CODE);
                }
                break;
            case TYPE_SETTING:
                startSettings(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
                break;
            case TYPE_INSTALL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startSettings(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.fromParts("package", getPackageName(), null)));
                } else {
                    settingReturned();
                }
                break;
            default:
                finish();
                break;
        }
    }

    private void startSettings(Intent intent) {
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            // No settings screen on this device: fall back to the general settings page.
            try {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_CODE);
            } catch (Exception ignored) {
                settingReturned();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        RequestListener listener = requestListener;
        requestListener = null;
        if (listener != null) {
            listener.onRequestPermissionsResult(permissions);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            settingReturned();
        }
    }

    private void settingReturned() {
        SettingListener listener = settingListener;
        settingListener = null;
        if (listener != null) {
            listener.onSettingReturned();
        }
        finish();
    }
}
