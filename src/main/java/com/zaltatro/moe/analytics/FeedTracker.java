/*
 * Reports feed-screen analytics events with fixed codes. Each method sends either a bare code and
 * action, the tab as a source string, or the tab in a one-entry "tab" map. The class holds no
 * state, and each call builds its own map and sends one event.
 */
package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class FeedTracker {
    
    public static void reportFeedEntryClick() {
        BiDataReportUtil.reportEvent("1501", "click");
    }

    public static void reportFeedTabClick(String tabType) {
        // Here the tab goes under the "tab" key, while reportFeedItemClick, reportFeedLikeClick
        // and reportFeedSearchClick pass the same kind of value as the source argument instead.
        Map<String, Object> params = new HashMap<>();
        params.put("tab", tabType);
        BiDataReportUtil.reportEventWithParams("1502", "click", params);
    }

    public static void reportFeedItemClick(String tabType) {
        BiDataReportUtil.reportEventWithSource("1503", "click", tabType);
    }

    public static void reportFeedBackClick() {
        BiDataReportUtil.reportEvent("1504", "click");
    }

    public static void reportFeedShareClick() {
        BiDataReportUtil.reportEvent("1505", "click");
    }

    public static void reportFeedFollowClick() {
        BiDataReportUtil.reportEvent("1506", "click");
    }

    public static void reportFeedCommentClick() {
        BiDataReportUtil.reportEvent("1507", "click");
    }

    public static void reportFeedLikeClick(String tabType) {
        BiDataReportUtil.reportEventWithSource("1508", "click", tabType);
    }

    public static void reportFeedFilterClick(String tabType) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", tabType);
        BiDataReportUtil.reportEventWithParams("1509", "click", params);
    }

    public static void reportFeedSearchClick(String tabType) {
        BiDataReportUtil.reportEventWithSource("1510", "click", tabType);
    }

    public static void reportFeedRefreshClick() {
        BiDataReportUtil.reportEvent("1511", "click");
    }

    /**
     * The only event in this class sent with the "slide" action rather than "click".
     */
    public static void reportFeedSlideTab(String tab) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", tab);
        BiDataReportUtil.reportEventWithParams("1512", "slide", params);
    }

    public static void reportFeedPublishClick() {
        BiDataReportUtil.reportEvent("1513", "click");
    }

    public static void reportFeedMoreClick() {
        BiDataReportUtil.reportEvent("1514", "click");
    }

    public static void reportFeedReplyClick() {
        BiDataReportUtil.reportEvent("1515", "click");
    }

    /**
     * Payload matches reportFeedTabClick and reportFeedFilterClick; the event code is what
     * separates them.
     */
    public static void reportFeedSortClick(String tab) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", tab);
        BiDataReportUtil.reportEventWithParams("1516", "click", params);
    }
}
