package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (the JPush SDK is not served by a registry; a push service is
 * not rebuilt): tags and the alias are kept on the device in preferences, with no server behind them.
 */
public final class JPushInterface {
    private static final String PREFS = "jpush_stand_in";

    private JPushInterface() {
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> all = new HashSet<>(prefs.getStringSet("tags", new HashSet<String>()));
        if (tags != null) {
            all.addAll(tags);
        }
        prefs.edit().putStringSet("tags", all).apply();
    }

    public static void cleanTags(Context context, int sequence) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("tags").apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
    }
}
