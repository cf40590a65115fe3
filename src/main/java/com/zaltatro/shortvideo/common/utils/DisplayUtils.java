package com.zaltatro.shortvideo.common.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Screen sizes, unit conversion, soft input, the status bar, and a few device facts.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Height of the display cutout at the top, 0 when there is none. */
    public static int getNotchHeight(Activity activity) {
        if (Build.VERSION.SDK_INT < 28) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
        return cutout != null ? cutout.getSafeInsetTop() : 0;
    }

    /**
     * Moves the view's content below a translucent status bar: adds the bar's height to its top
     * padding and to a fixed height.
     */
    public static void fitStatusBar(View view, Activity activity) {
        if (view == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            view.setLayoutParams(lp);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Hides the status bar: the page is shown full screen. */
    public static void updateStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, focus);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the soft input for the focused view of the activity. */
    public static void showSoftInput(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            showSoftInput(activity, activity.getCurrentFocus());
        }
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** A drag of the page closes the soft input. */
    public static void onViewDragged(Activity activity, View draggedView) {
        hideSoftInput(activity, draggedView);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Removes from newItems, in place, what oldItems already holds, and returns newItems (an
     * empty list for null).
     */
    public static <T> List<T> removeDuplicates(List<T> oldItems, List<T> newItems) {
        if (newItems == null) {
            return new java.util.ArrayList<>();
        }
        if (oldItems == null || oldItems.isEmpty()) {
            return newItems;
        }
        Set<T> old = new HashSet<>(oldItems);
        Iterator<T> it = newItems.iterator();
        while (it.hasNext()) {
            if (old.contains(it.next())) {
                it.remove();
            }
        }
        return newItems;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Total RAM in bytes. */
    public static long getTotalMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free space of the external storage (the data folder when none is mounted) in MB. */
    public static long getFreeSpace() {
        File dir = isSdCardMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() / 1024L / 1024L;
    }

    /** The folder for saved photos: the public Pictures folder. */
    public static String getPhotoSavePath(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir.getAbsolutePath() + File.separator : "";
    }

    /** A string resource of another installed package, or "" when it cannot be read. */
    public static String readPackageString(Context context, String packageName, String name) {
        try {
            Context other = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            int id = other.getResources().getIdentifier(name, "string", packageName);
            return id != 0 ? other.getResources().getString(id) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** A key that stays the same for this app on this device: the package name and the Android id. */
    public static String getAppKey(Context context) {
        String androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return context.getPackageName() + (androidId == null ? "" : androidId);
    }

    /** A new number for each request. */
    public static String generateReqNo() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
