/*
 * Starts UmsManager reporting once per process. init sets the channel and a session interval of
 * 1,800,000 ms (30 minutes), enables crash reporting, reports event code 1, applies a stored
 * config value and starts reporting. Only after all of that does it set the flag that makes later
 * calls return at once, so a call that throws partway leaves the flag unset.
 */
package com.zaltatro.fanxing.core.common.base.helper;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fx.ums.UmsManager;
import com.zaltatro.fx.ums.util.UmsUtils;

/**
 * ums统计相关帮助类
 */
public class UmsHelper {
    private static boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        UmsManager.setChannel(AppConfig.getChannel());
        UmsManager.setSessionInterval(1800000L);
        UmsManager.enableCrashReport(context);
        UmsManager.reportEventCode(context, 1);
        UmsManager.getConfigValue(context, UmsUtils.readValue(context));
        UmsManager.startReporting(context);
        initialized = true;
    }

    /**
     * Only re-applies the channel.
     */
    public static void refreshUserInfo() {
        UmsManager.setChannel(AppConfig.getChannel());
    }
}
