/*
 * Reports card-level analytics events. Each static method puts one or two ids, under "tz_id",
 * "xx_id" or both, into a small map. It then passes the map with a fixed event code and the action
 * "click" or "exposure" to BiDataReportUtil.reportEventWithParams. No state is kept, so the
 * methods can be called in any order, and each call sends one event.
 */
package com.zaltatro.moe.analytics;

import android.util.ArrayMap;

import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.Map;

public class CardTracker {

    public static void reportCardTzClick(String tzId) {
        // ArrayMap is Android's compact map for very small maps like these one- and two-entry
        // payloads; the report call accepts any Map<String, Object>.
        Map<String, Object> params = new ArrayMap<>();
        params.put("tz_id", tzId);
        BiDataReportUtil.reportEventWithParams("20132", "click", params);
    }
    
    public static void reportCardTzDetail(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tz_id", tzId);
        BiDataReportUtil.reportEventWithParams("20133", "click", params);
    }

    public static void reportCardTzShare(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tz_id", tzId);
        BiDataReportUtil.reportEventWithParams("20137", "click", params);
    }

    public static void reportCardTzFollow(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tz_id", tzId);
        BiDataReportUtil.reportEventWithParams("20195", "click", params);
    }
    
    public static void reportCardTzExposure(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("tz_id", tzId);
        BiDataReportUtil.reportEventWithParams("20194", "exposure", params);
    }
    
    public static void reportCardXxClick(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        // From here on the single id is sent under the "xx_id" key rather than "tz_id".
        params.put("xx_id", tzId);
        BiDataReportUtil.reportEventWithParams("20182", "click", params);
    }

    public static void reportCardXxExposure(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("xx_id", tzId);
        BiDataReportUtil.reportEventWithParams("20181", "exposure", params);
    }

    public static void reportCardXxShow(String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("xx_id", tzId);
        // Shares the "exposure" action with reportCardXxExposure and carries the same payload, so
        // only the event code tells the two apart.
        BiDataReportUtil.reportEventWithParams("20183", "exposure", params);
    }
    
    public static void reportCardXxTzExposure(String xxId,String tzId) {
        Map<String, Object> params = new ArrayMap<>();
        // Both ids go into one map, so a single event records the xx_id and tz_id together.
        params.put("xx_id", xxId);
        params.put("tz_id", tzId);
        BiDataReportUtil.reportEventWithParams("20184", "exposure", params);
    }
}
