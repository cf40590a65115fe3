/*
 * Static entry points for analytics. Setters write UmsConfig fields, and report and lookup calls
 * go to UmsCommon. startReporting and enableCrashReport pass to UmsDispatcher only when the
 * matching AppConfig flag is on.
 */
package com.zaltatro.fx.ums;

import android.content.Context;

import com.zaltatro.fanxing.core.common.config.AppConfig;
import com.zaltatro.fx.ums.common.UmsCommon;

public class UmsManager
{
    static
    {
        // Touching the dispatcher here creates it, and starts its worker thread, when UmsManager
        // is first used.
        UmsDispatcher.getInstance();
    }

    public static void setChannel(String paramString)
    {
        UmsConfig.channel = paramString;
    }

    public static void setSessionInterval(long paramLong)
    {
        // Zero or negative values are ignored, so the previous interval stays in effect.
        if (paramLong > 0L)
            UmsConfig.sessionInterval = paramLong;
    }

    public static void reportEventCode(Context paramContext, int paramInt)
    {
        UmsCommon.reportEventCode(paramContext, paramInt);
    }

    public static String getConfigValue(Context paramContext, String paramString)
    {
        return UmsCommon.getConfigValue(paramContext, paramString);
    }

    public static void startReporting(Context paramContext)
    {
        if (AppConfig.isUmsReportEnabled())
            UmsDispatcher.getInstance().start(paramContext);
    }

    public static void enableCrashReport(Context paramContext)
    {
        if (AppConfig.isCrashReportEnabled())
            UmsDispatcher.getInstance().enableCrashHandler(paramContext);
    }
}
