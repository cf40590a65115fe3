/*
 * Static wrapper over one app-private SharedPreferences file named dk_app_config. init must run
 * before any getter or setter: the shared field stays null until then, and every accessor
 * dereferences it. Later init calls are ignored, so the first Context passed decides the file
 * instance.
 */
package com.zaltatro.shortvideo.common.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class PreferenceHelper {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("dk_app_config", Context.MODE_PRIVATE);
        }
    }

    public static boolean getBoolean(@NonNull String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        // apply updates the in-memory map at once and writes to disk asynchronously, so a
        // following get already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static long getLong(@NonNull String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void putLong(@NonNull String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static String getString(@NonNull String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(@NonNull String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
