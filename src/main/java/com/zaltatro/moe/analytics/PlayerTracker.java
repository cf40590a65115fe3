/*
 * Reports player-control analytics events. Each method is a single BiDataReportUtil.reportEvent
 * call with a fixed code, the "click" action and no parameters, so no position, speed or item id
 * is sent. The methods keep no state. The playback events that carry an xx_id or a progress value
 * are in ShareTracker.
 */
package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;

/**
 * 埋点上报
 */
public class PlayerTracker {
    
    public static void reportPlayerStart() {
        BiDataReportUtil.reportEvent("1301", "click");
    }

    public static void reportPlayerPause() {
        BiDataReportUtil.reportEvent("1303", "click");
    }

    public static void reportPlayerSeek() {
        BiDataReportUtil.reportEvent("1305", "click");
    }

    public static void reportPlayerSpeed() {
        BiDataReportUtil.reportEvent("1310", "click");
    }

    public static void reportPlayerQuality() {
        BiDataReportUtil.reportEvent("1311", "click");
    }

    public static void reportPlayerDanmaku() {
        BiDataReportUtil.reportEvent("1313", "click");
    }

    public static void reportPlayerFullscreen() {
        BiDataReportUtil.reportEvent("1314", "click");
    }

    public static void reportPlayerVolume() {
        BiDataReportUtil.reportEvent("1315", "click");
    }


    public static void reportPlayerNext() {
        BiDataReportUtil.reportEvent("1316", "click");
    }

    public static void reportPlayerPrevious() {
        BiDataReportUtil.reportEvent("1317", "click");
    }
    public static void reportPlayerShare() {
        BiDataReportUtil.reportEvent("1318", "click");
    }

    public static void reportPlayerLike() {
        BiDataReportUtil.reportEvent("1319", "click");
    }

    public static void reportPlayerVideoClick() {
        // The last two events use codes in the 20000 range with the same call shape.
        BiDataReportUtil.reportEvent("20005", "click");
    }

    public static void reportPlayerAudioClick() {
        BiDataReportUtil.reportEvent("20006", "click");
    }
}
