/*
 * Reads, writes and removes single values in the private "share_data" SharedPreferences file,
 * picking the typed getter or putter from the runtime class of the value or default. Writes go
 * through EditorCompat. It applies them asynchronously when Editor.apply can be found by
 * reflection, and commits them synchronously when asked to or when apply is missing or fails.
 */
package com.zaltatro.fanxing.allinone.base.log.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsHelper {

    /**
     * Asynchronous by default whenever apply is available.
     */
    public static void putValue(Context context, String key, Object value) {
        putValueSync(context, key, value, false);
    }

    public static void putValueSync(Context context, String key, Object value, boolean sync) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types fall back to their string form, so a Double 1.5 is stored as "1.5" and
            // must be read back with a String default.
            editor.putString(key, value.toString());
        }
        EditorCompat.applyOrCommit(editor, sync);
    }

    /**
     * The default picks the getter, so it must match the stored type. SharedPreferences throws
     * ClassCastException when, say, an int key is read with a Long default.
     */
    public static Object getValue(Context context, String key, Object def) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (def == null || def instanceof String) {
            return preferences.getString(key, (String) def);
        } else if (def instanceof Integer) {
            return preferences.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return preferences.getFloat(key, (Float) def);
        } else if (def instanceof Long) {
            return preferences.getLong(key, (Long) def);
        }
        // A default of any other type reads nothing and yields null.
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorCompat.apply(editor);
    }

    private static class EditorCompat {
        /**
         * Looked up once when the class loads; null means the runtime has no apply method.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        public static void apply(SharedPreferences.Editor editor) {
            applyOrCommit(editor, false);
        }

        public static void applyOrCommit(SharedPreferences.Editor editor, boolean sync) {
            try {
                // commit writes synchronously, while apply queues the write and returns at once.
                if (sync || APPLY_METHOD == null) {
                    editor.commit();
                } else {
                    APPLY_METHOD.invoke(editor);
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException unused) {
                editor.commit();
            }
        }
    }
}
