/*
 * Fluent entry point for runtime permission and package-install requests, each of which runs
 * through the invisible PermissionActivity. A request object is built from a host and collects its
 * callbacks, and it acts only once start() is called. When the activity reports back, the
 * permission state is read again from the system instead of taken from what the activity passed
 * along. PermissionActivity holds a single listener of each kind, so starting a second request of
 * the same kind before the first returns drops the first one's callbacks.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.zaltatro.common.permission.host.ContextPermissionHost;
import com.zaltatro.common.permission.host.PermissionHost;
import com.zaltatro.common.permission.settings.PermissionSettingsRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point of the permission requests: {@code with(context).runtime().permission(...)} asks for
 * runtime permissions, {@code runtime().setting()} opens the settings page, and
 * {@code install().file(apk)} installs a package once the app may do so.
 */
public class PermissionManager {

    /** Authority of the FileProvider that shares the app's files with other apps. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.zaltatro.moe.permissions.fileProvider";

    private final PermissionHost host;

    private PermissionManager(PermissionHost host) {
        this.host = host;
    }

    public static PermissionManager with(Context context) {
        return new PermissionManager(new ContextPermissionHost(context));
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(host);
    }

    public InstallRequest install() {
        return new InstallRequest(host);
    }

    /** True when every permission is granted; always true below Android 6.0. */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0 permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** A content uri for the file on Android 7.0 and later, a file uri before. */
    public static Uri getUriForFile(Context context, File file) {
        // From Android 7.0 handing a file uri to another app throws, so the file goes out through
        // the FileProvider; the authority must match the provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    public static class RuntimeOption {
        private final PermissionHost host;

        RuntimeOption(PermissionHost host) {
            this.host = host;
        }

        public RuntimeRequest permission(String... permissions) {
            return new RuntimeRequest(host, permissions);
        }

        public SettingRequest setting() {
            return new PermissionSettingsRequest(host);
        }
    }

    /**
     * Asks for the permissions not yet granted. onGranted receives all the permissions when each
     * is granted in the end, onDenied the ones still refused.
     */
    public static class RuntimeRequest {
        private final PermissionHost host;
        private final String[] permissions;
        private PermissionCallback<List<String>> granted;
        private PermissionCallback<List<String>> denied;

        RuntimeRequest(PermissionHost host, String[] permissions) {
            this.host = host;
            this.permissions = permissions;
        }

        public RuntimeRequest onGranted(PermissionCallback<List<String>> granted) {
            this.granted = granted;
            return this;
        }

        public RuntimeRequest onDenied(PermissionCallback<List<String>> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            final Context context = host.getContext();
            // Only the permissions not yet held are put to the user; when none is missing,
            // onGranted fires at once without starting the activity, and an empty permission list
            // counts as all granted.
            List<String> missing = deniedOf(context);
            if (missing.isEmpty()) {
                dispatch(missing);
                return;
            }
            PermissionActivity.requestPermission(context, missing.toArray(new String[0]),
                    new PermissionActivity.RequestListener() {
                        @Override
                        public void onRequestPermissionsResult(String[] asked) {
                            // The result is read again through hasPermissions rather than from the
                            // activity, which passes no grant results below Android 6.0 or for an
                            // empty list; with CAMERA and RECORD_AUDIO asked and only CAMERA
                            // allowed, onDenied receives just RECORD_AUDIO.
                            dispatch(deniedOf(context));
                        }
                    });
        }

        private List<String> deniedOf(Context context) {
            List<String> list = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(context, permission)) {
                    list.add(permission);
                }
            }
            return list;
        }

        private void dispatch(List<String> stillDenied) {
            if (stillDenied.isEmpty()) {
                if (granted != null) {
                    // onGranted receives every permission of the request, including those already
                    // held before start(), not only the newly granted ones.
                    granted.onAction(Arrays.asList(permissions));
                }
            } else if (denied != null) {
                denied.onAction(stillDenied);
            }
        }
    }

    /**
     * Installs an apk. Where the app may not install packages yet, the user is first sent to the
     * settings page that allows it; onDenied is called if it is still not allowed on return.
     */
    public static class InstallRequest {
        private final PermissionHost host;
        private File file;
        private PermissionCallback<File> granted;
        private PermissionCallback<File> denied;

        InstallRequest(PermissionHost host) {
            this.host = host;
        }

        public InstallRequest file(File file) {
            this.file = file;
            return this;
        }

        public InstallRequest onGranted(PermissionCallback<File> granted) {
            this.granted = granted;
            return this;
        }

        public InstallRequest onDenied(PermissionCallback<File> denied) {
            this.denied = denied;
            return this;
        }

        public void start() {
            if (host.canRequestPackageInstalls()) {
                installAndNotify();
            } else {
                PermissionActivity.installSetting(host.getContext(), new PermissionActivity.SettingListener() {
                    @Override
                    public void onSettingReturned() {
                        // Checked again on return because the user may have left the page without
                        // allowing installs; in that case onDenied gets the file and nothing is
                        // installed.
                        if (host.canRequestPackageInstalls()) {
                            installAndNotify();
                        } else if (denied != null) {
                            denied.onAction(file);
                        }
                    }
                });
            }
        }

        private void installAndNotify() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getUriForFile(host.getContext(), file), "application/vnd.android.package-archive");
            // Lets the installer read the content uri handed out by the FileProvider; without it
            // the installer cannot open the package on Android 7.0 and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            host.startIntent(intent);
            // onGranted fires right after the installer is launched, not after the package is
            // installed, so it says nothing about whether the user went through with it.
            if (granted != null) {
                granted.onAction(file);
            }
        }
    }
}
