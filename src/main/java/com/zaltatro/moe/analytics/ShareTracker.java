/*
 * Reports app-wide analytics events: startup, login, and clicks, shares and playback tied to a
 * qz_id, tz_id, xx_id or topic. It also holds the two share-channel lookups that other trackers
 * call. Most methods build a HashMap and send it with reportEventWithParams, or with
 * reportEventWithSourceAndParams when a source is given. toShareTabIndex turns a channel code into
 * a numeric tab string and is used by reportQzShare, reportTzShare, HomeTracker and ListTracker2.
 * shareChannelName turns the same codes into display labels for UserTracker, and both lookups
 * return a default instead of failing on unknown codes.
 */
package com.zaltatro.moe.analytics;

import android.text.TextUtils;

import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class ShareTracker {
    
    
    public static void reportStartup() {
        BiDataReportUtil.reportEvent("1","startup");
    }

    public static void reportLogin(String loginType,String page) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", loginType);
        params.put("tab", page);
        // Two entries: the login type under "type" and the page under "tab".
        BiDataReportUtil.reportEventWithParams("2","login",params);
    }

    public static void reportQzClick(String source,String id) {
        // TextUtils.isEmpty is true for both null and "", so a click without a source is dropped
        // and no event is sent.
        if(TextUtils.isEmpty(source)){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("qz_id", id);
        BiDataReportUtil.reportEventWithSourceAndParams("11", "click", source, params);
    }

    public static void reportQzShare(int channel,String id,String shareName) {
        Map<String, Object> params = new HashMap<>();
        // The channel code is reported as a tab index, so 104 becomes "4"; shareName goes into the
        // map under "source" rather than through the source argument.
        params.put("tab", toShareTabIndex(channel));
        params.put("qz_id", id);
        params.put("source", shareName);
        BiDataReportUtil.reportEventWithParams("13", "share", params);
    }
    
    public static void reportTzClick(String source,String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("tz_id", id);
        BiDataReportUtil.reportEventWithSourceAndParams("21", "click", source, params);
    }
    
    public static void reportTzShare(String source,String id,int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("tz_id", id);
        // type goes through toShareTabIndex, so 102 is sent as "1" and an unlisted value as "0".
        params.put("tab", toShareTabIndex(type));
        BiDataReportUtil.reportEventWithSourceAndParams("23", "share", source, params);
    }

    /**
     * A click on a topic; source is the code of the place it was clicked, e.g. "4" in a post's
     * detail, "7" on the recommended circle tab.
     */
    public static void reportTopicClick(String source,String topic) {
        Map<String, Object> params = new HashMap<>();
        params.put("topic", topic);
        BiDataReportUtil.reportEventWithSourceAndParams("41", "click", source, params);
    }
    
    public static void reportXxClick(String source,String xxId) {
        Map<String, Object> params = new HashMap<>();
        params.put("xx_id", xxId);
        BiDataReportUtil.reportEventWithSourceAndParams("31", "click", source, params);
    }
    
    public static void reportXxDetailClick(String source,String xxId) {
        Map<String, Object> params = new HashMap<>();
        params.put("xx_id", xxId);
        BiDataReportUtil.reportEventWithSourceAndParams("32", "click", source, params);
    }
    
    public static void reportXxPlay(String source,String status,int xxId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        // xxId is converted to text, so 57 is sent as "57", while status is sent as given under
        // "type".
        params.put("xx_id", String.valueOf(xxId));
        BiDataReportUtil.reportEventWithSourceAndParams("33", "play", source, params);
    }
    
    public static void reportPlayProgress(int progress,int xxId) {
        Map<String, Object> params = new HashMap<>();
        // The progress int becomes a percent string, so 45 is sent as "45%"; no range check is
        // made, so values outside 0 to 100 pass through as they are.
        params.put("position", progress + "%");
        params.put("xx_id",String.valueOf(xxId));
        BiDataReportUtil.reportEventWithParams("34", "play",params);
    }

    /**
     * Same payload as reportPlayProgress, but sent with the "click" action under its own code.
     */
    public static void reportProgressClick(int progress,int xxId) {
        Map<String, Object> params = new HashMap<>();
        params.put("position", progress + "%");
        params.put("xx_id",String.valueOf(xxId));
        BiDataReportUtil.reportEventWithParams("35", "click",params);
    }

    /**
     * Both ints are turned into strings, so (8, 2) sends xx_id "8" and type "2".
     */
    public static void reportTypeClick(int xxId,int type) {
        Map<String, Object> params = new HashMap<>();
        params.put("xx_id", String.valueOf(xxId));
        params.put("type", String.valueOf(type));
        BiDataReportUtil.reportEventWithParams("36", "click",params);
    }
    
    public static void reportPlayStart(int xxId) {
        Map<String, Object> params = new HashMap<>();
        params.put("xx_id",String.valueOf(xxId));
        BiDataReportUtil.reportEventWithParams("37", "play",params);
    }
    
    /**
     * typeId goes into the map as a boxed Integer under "xx_id", while the play methods above send
     * xx_id as a String.
     */
    public static void reportStatistics(String id,int typeId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ehc", id);
        params.put("xx_id", typeId);
        BiDataReportUtil.reportEventWithParams("38", "statistics",params);
    }

    /**
     * Sends only the id under "ehc", with the "svplayer" action.
     */
    public static void reportSvPlayer(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("ehc", id);
        BiDataReportUtil.reportEventWithParams("39", "svplayer",params);
    }

    public static void reportVarClick(String ivar1,String svar1) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ivar1);
        params.put("svar1", svar1);
        BiDataReportUtil.reportEventWithParams("20202", "click",params);
    }
    
    /**
     * Maps channel codes to tab indexes: 102 to 1, 106 to 2, 105 to 3, 104 to 4 and 107 to 5. Any
     * other code, 103 included, leaves tab at 0.
     */
    public static String toShareTabIndex(int platform) {
        int tab = 0;
        switch (platform) {
            case 102:
                tab = 1;
                break;
            case 106:
                tab = 2;
                break;
            case 105:
                tab = 3;
                break;
            case 104:
                tab = 4;
                break;
            case 107:
                tab = 5;
                break;
        }
        // The result is always a one-digit string from "0" to "5" and never null.
        return String.valueOf(tab);
    }
    
    /**
     * Returns a fixed Chinese label for each code from 102 to 107, or the empty string for any
     * other code, so callers get "" rather than null.
     */
    public static String shareChannelName(int channel) {
        String name = "";
        switch (channel) {
            case 102:
                name = "微信好友";
                break;
            case 103:
                name = "朋友圈";
                break;
            case 104:
                name = "qq好友";
                break;
            case 105:
                name = "qq空间";
                break;
            case 106:
                name = "微博";
                break;
            case 107:
                // As the last case, 107 needs no break to leave the switch.
                name = "复制链接";
        }
        return name;
    }
    

}
