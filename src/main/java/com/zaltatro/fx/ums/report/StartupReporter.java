/*
 * Keeps the session state of app starts in private preferences: the last start time, a random
 * session id, a session count and the channel.
 */
package com.zaltatro.fx.ums.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zaltatro.fx.ums.UmsConfig;
import com.zaltatro.fx.ums.common.UmsCommon;

import java.util.UUID;

/**
 * Records an app start on the device: a start after more than UmsConfig.sessionInterval without
 * one opens a new session. Nothing is sent.
 */
public class StartupReporter {
    private static final String PREFS = "ums_session";

    public static void onStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long lastStart = prefs.getLong("last_start", 0L);
        String sessionId = prefs.getString("session_id", null);
        SharedPreferences.Editor editor = prefs.edit();
        // A new id is drawn on the first start or when the gap exceeds the interval; e.g. with
        // 30000 ms, starts at 0 and 25000 share a session, while a start at 60000 opens the next
        // one and raises the count.
        if (sessionId == null || now - lastStart > UmsConfig.sessionInterval) {
            sessionId = UUID.randomUUID().toString();
            editor.putString("session_id", sessionId)
                    .putInt("session_count", prefs.getInt("session_count", 0) + 1);
        }
        // The last start is stored on every call, so the gap is measured from the previous start,
        // not from the session's first.
        editor.putLong("last_start", now)
                .putString("channel", UmsConfig.channel)
                .apply();
        Log.d(UmsCommon.TAG, "start, session " + sessionId + ", channel " + UmsConfig.channel);
    }
}
