/*
 * Persists push state in one private preference file: an alias, the register ID and one
 * timestamped entry per tag. Every method is synchronized on the class and commits synchronously,
 * so concurrent callers write one after another.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.SharedPreferences;

class OppoPushPrefs {
    private static String PREFS_NAME = "oppoPush_extra";

    synchronized static void addTag(Context con, String tag) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        // A tag is stored as a key rather than a value, e.g. tag news becomes tags_news holding
        // the current time in milliseconds; adding it again only refreshes the time.
        prefs.edit().putLong("tags_" + tag, System.currentTimeMillis()).commit();
    }

    synchronized static void removeTag(Context con, String tag) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().remove("tags_" + tag).commit();
    }

    synchronized static void setAlias(Context con, String alias) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().putString("alias", alias).commit();
    }

    synchronized static void removeAlias(Context con) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().remove("alias").commit();
    }

    synchronized static void saveRegisterId(Context con, String id) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().putString("RegisterId", id).commit();
    }

    synchronized static void clearAll(Context con) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().clear().commit();
    }

}
