/*
 * Reports home-screen analytics events to BiDataReportUtil, mostly as bare code-and-action pairs
 * with "click" or "exposure". A few methods add a map. Numeric ids are turned into strings before
 * sending, and reportHomeShare uses ShareTracker.toShareTabIndex to turn a code into a tab index
 * string. No state is kept between calls.
 */
package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class HomeTracker {
    
    public static void reportHomeOpen() {
        BiDataReportUtil.reportEvent("1001", "click");
    }
    
    public static void reportHomeBannerClick() {
        BiDataReportUtil.reportEvent("1011", "click");
    }

    public static void reportHomeSearchClick() {
        BiDataReportUtil.reportEvent("1013", "click");
    }
    
    public static void reportHomeNoticeClick() {
        BiDataReportUtil.reportEvent("1015", "click");
    }

    public static void reportHomeMenuClick() {
        BiDataReportUtil.reportEvent("1020", "click");
    }
    
    public static void reportHomeTopicClick() {
        BiDataReportUtil.reportEvent("1021", "click");
    }

    public static void reportHomeItemClick(int tabType) {
        Map<String, Object> params = new HashMap<>();
        // The int is sent as text, so 12 becomes "12".
        params.put("id", String.valueOf(tabType));
        BiDataReportUtil.reportEventWithParams("1023", "click",params);
    }

    public static void reportHomeShare(int tabType,int chosenItem) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", String.valueOf(tabType));
        // chosenItem goes through toShareTabIndex, so 106 is sent as "2" and any unlisted code,
        // such as 103, as "0".
        params.put("tab", ShareTracker.toShareTabIndex(chosenItem));
        // The only home event sent with the "share" action.
        BiDataReportUtil.reportEventWithParams("1024", "share",params);
    }

    public static void reportHomeRecommendClick() {
        BiDataReportUtil.reportEvent("1025", "click");
    }

    /**
     * ids is a single String, sent unchanged under "bannerid".
     */
    public static void reportHomeBannerId(String ids) {
        Map<String, Object> params = new HashMap<>();
        params.put("bannerid", ids);
        BiDataReportUtil.reportEventWithParams("1028", "click", params);
    }
    
    public static void reportHomeIvarClick(String ids) {
        Map<String, Object> params = new HashMap<>();
        params.put("ivar1", ids);
        BiDataReportUtil.reportEventWithParams("1029", "click", params);
    }
    
    /**
     * Exposure events use the same reportEvent call with the "exposure" action in place of
     * "click".
     */
    public static void reportHomeFeedExposure() {
        BiDataReportUtil.reportEvent("1030", "exposure");
    }
    
    public static void reportHomeListExposure() {
        BiDataReportUtil.reportEvent("1031", "exposure");
    }

    public static void reportHomeGiftClick() {
        BiDataReportUtil.reportEvent("1032", "click");
    }

    public static void reportHomeEventClick() {
        BiDataReportUtil.reportEvent("1033", "click");
    }

    public static void reportHomeAdExposure() {
        BiDataReportUtil.reportEvent("1034", "exposure");
    }

    public static void reportHomeVipClick() {
        BiDataReportUtil.reportEvent("1035", "click");
    }
    
    /**
     * The only home exposure event that carries a value, a "type" string.
     */
    public static void reportHomeTypeExposure(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("1036", "exposure", params);
    }

    public static void reportHomeHelpClick() {
        BiDataReportUtil.reportEvent("1037", "click");
    }

    public static void reportHomeSettingClick() {
        BiDataReportUtil.reportEvent("1042", "click");
    }
}
