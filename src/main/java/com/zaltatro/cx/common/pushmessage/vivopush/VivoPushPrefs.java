/*
 * Stores the PushClient registration ID under RegisterId in a private preference file, committing
 * synchronously under the class lock.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import android.content.Context;
import android.content.SharedPreferences;

class VivoPushPrefs {
    private static String PREFS_NAME = "VivoPush_extra";

    synchronized static void saveRegisterId(Context con, String id) {
        SharedPreferences prefs = con.getSharedPreferences(PREFS_NAME, 0);
        prefs.edit().putString("RegisterId", id).commit();
    }
}
