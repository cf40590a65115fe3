package com.zaltatro.fanxing.core.session;

import android.content.Context;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;

/** Reports the start and end of a user's login session to the statistics service. */
public class SessionReporter {

    public static void onLogin(Context context, long kugouId) {
        StatisticsReporter.onEvent("session_login", String.valueOf(kugouId));
    }

    public static void onLogout(Context context, long kugouId) {
        StatisticsReporter.onEvent("session_logout", String.valueOf(kugouId));
    }
}
