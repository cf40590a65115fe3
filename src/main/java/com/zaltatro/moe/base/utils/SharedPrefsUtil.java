package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltatro.moe.MyApplication;

/**
 * Reads and writes single values in the app's default shared preferences.
 */
public class SharedPrefsUtil {

    /**
     * Always the application's preferences; callers may pass a screen that is not attached yet
     * (a field initialiser), so the application context is taken first.
     */
    private static SharedPreferences prefs(Context context) {
        Context app = MyApplication.getContext();
        return PreferenceManager.getDefaultSharedPreferences(app != null ? app : context.getApplicationContext());
    }

    public static void putSharedString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * An absent key reads as the empty string.
     */
    public static String getSharedString(Context context, String key) {
        return getSharedString(context, key, "");
    }

    public static String getSharedString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putSharedInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /**
     * An absent key reads as 0.
     */
    public static int getSharedInt(Context context, String key) {
        return getSharedInt(context, key, 0);
    }

    public static int getSharedInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putSharedLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static long getSharedLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putSharedBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getSharedBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
