/*
 * One shared instance writes push tokens and aliases as strings into a private SharedPreferences
 * file.
 */
package com.zaltatro.cx.common.pushmessage.core;

import android.content.Context;

/**
 * Keeps the tokens and aliases that the push channels receive.
 */
public class PushStore {

    private static final String PREFS = "cx_push_store";
    private static final PushStore INSTANCE = new PushStore();

    public static PushStore getInstance() {
        return INSTANCE;
    }

    public void save(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        // apply writes asynchronously; a null value removes the key.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
