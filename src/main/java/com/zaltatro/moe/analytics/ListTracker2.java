/*
 * Reports list-screen analytics events with fixed codes through BiDataReportUtil, either as bare
 * events, with a source string, or with a "tab" map. reportListTabTypeClick reuses
 * ShareTracker.toShareTabIndex, so its tab value follows that mapping.
 */
package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class ListTracker2 {
    
    
    public static void reportListOpen() {
        BiDataReportUtil.reportEvent("1101", "click");
    }
    
    public static void reportListTabClick(String tabType) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", tabType);
        BiDataReportUtil.reportEventWithParams("1102", "click", params);
    }
    
    public static void reportListSortClick() {
        BiDataReportUtil.reportEvent("1111", "click");
    }
    
    public static void reportListFilterClick() {
        BiDataReportUtil.reportEvent("1113", "click");
    }
    
    public static void reportListItemClick(String tabType) {
        // The tab type is passed as the source argument here and in reportListCategoryClick, not
        // as a "tab" map entry as in reportListTabClick.
        BiDataReportUtil.reportEventWithSource("1115", "click", tabType);
    }
    
    public static void reportListCategoryClick(String tabType) {
        BiDataReportUtil.reportEventWithSource("1121", "click", tabType);
    }
    
    public static void reportListMoreClick() {
        BiDataReportUtil.reportEvent("1122", "click");
    }
    
    public static void reportListTabTypeClick(int tabType) {
        Map<String, Object> params = new HashMap<>();
        // The int goes through toShareTabIndex: 102 gives "1", 107 gives "5", and anything
        // unlisted gives "0".
        params.put("tab", ShareTracker.toShareTabIndex(tabType));
        BiDataReportUtil.reportEventWithParams("1123", "click", params);
    }
}
