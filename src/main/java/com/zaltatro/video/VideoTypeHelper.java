/*
 * Stores the debug screen's video type: each public setter passes its fixed value through setType
 * to one key of a private preferences file, so the last call wins.
 */
package com.zaltatro.video;

import android.content.Context;

/**
 * The debug screen's video type switch (0, 1 or 2), kept in the app's preferences.
 */
public class VideoTypeHelper {
    private static final String PREFS = "sv_debug";
    private static final String KEY_TYPE = "video_type";

    public static void setType0(Context context) {
        setType(context, 0);
    }

    public static void setType1(Context context) {
        setType(context, 1);
    }

    public static void setType2(Context context) {
        setType(context, 2);
    }

    private static void setType(Context context, int type) {
        // apply() updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_TYPE, type).apply();
    }
}
