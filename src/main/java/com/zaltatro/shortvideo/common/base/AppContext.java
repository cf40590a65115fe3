package com.zaltatro.shortvideo.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.zaltatro.shortvideo.common.c.ImageLoaderFacade;
import com.zaltatro.shortvideo.core.login.LoginModeController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Static access to the process's {@link AppDelegate}, set once by {@link #init(AppDelegate)}.
 */
public final class AppContext {

    /** Name of a page's JS function to call back once the browser comes back; empty for none. */
    public static String pendingJsCallback;

    /** The platform's id for this app, sent with logins and upgrade checks (as SignedProtocol's appId). */
    private static final int APP_ID = 2881;

    private static AppDelegate delegate;

    private AppContext() {
    }

    public static void init(AppDelegate appDelegate) {
        delegate = appDelegate;
    }

    public static Application getApplication() {
        return delegate.getApplication();
    }

    public static Context getContext() {
        return delegate.getApplication();
    }

    public static Handler getMainHandler() {
        return delegate.getMainHandler();
    }

    public static ImageLoaderFacade getImageLoader() {
        return delegate.getImageLoader();
    }

    public static List<WeakReference<Activity>> getActivityRefs() {
        return delegate.getActivityRefs();
    }

    /** Number of activities of this process that are alive. */
    public static int getActivityCount() {
        int count = 0;
        for (WeakReference<Activity> ref : delegate.getActivityRefs()) {
            if (ref.get() != null) {
                count++;
            }
        }
        return count;
    }

    public static Activity getTopActivity() {
        return delegate.getTopActivity();
    }

    public static boolean isAppRunning(Context context) {
        return delegate != null && getActivityCount() > 0;
    }

    /** Drops what the destroyed delegate still has queued on the main handler. */
    public static void onDelegateDestroyed(Object delegateHost) {
        delegate.getMainHandler().removeCallbacksAndMessages(delegateHost);
    }

    /** The share targets of the given activity. */
    public static com.zaltatro.shortvideo.core.share.ShareManager getShareManager(Activity activity) {
        return new com.zaltatro.fanxing.common.share.ActivityShareManager(activity);
    }

    /** True when the top page has no share target to offer, so share entries are hidden. */
    public static boolean isShareHidden() {
        return getShareManager(getTopActivity()).getAllShareTargets().isEmpty();
    }

    /** The third-party sign-ins of the login page. */
    public static LoginModeController getLoginModeController(Activity activity) {
        return new LoginModeController(activity);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static int getAppId() {
        return APP_ID;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo packageInfo() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    /** The client version sent to the servers: the version code. */
    public static int getClientVersion() {
        return getVersionCode();
    }

    private static int versionPart(int index) {
        PackageInfo info = packageInfo();
        if (info == null || info.versionName == null) {
            return 0;
        }
        String[] parts = info.versionName.split("\\.");
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Integer.parseInt(parts[index].replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The second number of the version name (x.MINOR.z). */
    public static int getMinorVersion() {
        return versionPart(1);
    }

    /** The third number of the version name (x.y.PATCH). */
    public static int getPatchVersion() {
        return versionPart(2);
    }

    /** The device id used when no IMEI can be read: the ANDROID_ID. */
    @SuppressLint("HardwareIds")
    public static String getFallbackDeviceId() {
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static void onLowMemory() {
        if (delegate != null) {
            delegate.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    }

    public static void onTrimMemory(int level) {
        if (delegate != null) {
            delegate.onTrimMemory(level);
        }
    }
}
