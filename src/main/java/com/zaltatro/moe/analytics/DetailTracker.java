/*
 * Sends detail-page analytics events, choosing one of three BiDataReportUtil calls by what each
 * event carries. reportEvent takes a bare code and action, reportEventWithSource adds one source
 * string, and reportEventWithParams takes a HashMap of named values. Every method is static and
 * stateless, builds at most one fresh map per call and sends one event with the action "click".
 * Within this class each method has its own event code, and that code is the only thing that
 * separates the many same-shaped methods.
 */
package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class DetailTracker {


    public static void reportDetailOpen(String shareName) {
        // The share name is passed through the source argument, not inside a parameter map.
        BiDataReportUtil.reportEventWithSource("1201", "click", shareName);
    }

    public static void reportDetailTabClick(String status) {
        // A new map is built per call so reports never share state; HashMap accepts a null status,
        // which is passed on unchanged under "tab".
        Map<String, Object> params = new HashMap<>();
        params.put("tab", status);
        BiDataReportUtil.reportEventWithParams("1202", "click", params);
    }

    /**
     * Same "tab" payload as reportDetailTabClick and reportDetailTabThreeClick; only the event
     * code differs.
     */
    public static void reportDetailTabTwoClick(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", status);
        BiDataReportUtil.reportEventWithParams("1204", "click", params);
    }

    public static void reportDetailTabThreeClick(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("tab", status);
        BiDataReportUtil.reportEventWithParams("1205", "click", params);
    }

    /**
     * No-argument methods like this one send nothing but the event code and the "click" action.
     */
    public static void reportDetailShareClick() {
        BiDataReportUtil.reportEvent("1211", "click");
    }

    public static void reportDetailItemClick(String shareName) {
        BiDataReportUtil.reportEventWithSource("1212", "click", shareName);
    }

    public static void reportDetailLikeClick() {
        BiDataReportUtil.reportEvent("1213", "click");
    }

    public static void reportDetailCommentClick() {
        BiDataReportUtil.reportEvent("1214", "click");
    }
    public static void reportDetailCollectClick() {
        BiDataReportUtil.reportEvent("1215", "click");
    }

    public static void reportDetailReportClick() {
        BiDataReportUtil.reportEvent("1216", "click");
    }

    public static void reportDetailDownloadClick() {
        BiDataReportUtil.reportEvent("1217", "click");
    }
    
    public static void reportDetailRewardClick() {
        BiDataReportUtil.reportEvent("1218", "click");
    }

    public static void reportDetailFollowClick() {
        BiDataReportUtil.reportEvent("1219", "click");
    }

    public static void reportDetailBlockClick() {
        BiDataReportUtil.reportEvent("1220", "click");
    }

    public static void reportDetailMoreClick() {
        BiDataReportUtil.reportEvent("1221", "click");
    }

    /**
     * The status travels as the source argument, not under a "type" key in a map.
     */
    public static void reportDetailVarClick(String status) {
        BiDataReportUtil.reportEventWithSource("1222", "click", status);
    }

    public static void reportDetailTopClick() {
        BiDataReportUtil.reportEvent("1223", "click");
    }

    public static void reportDetailEditClick() {
        BiDataReportUtil.reportEvent("1224", "click");
    }

    public static void reportDetailDeleteClick() {
        BiDataReportUtil.reportEvent("1226", "click");
    }
    
    /**
     * The int is autoboxed to an Integer in the map, while the String variants with codes 1234,
     * 1236 and 1239 send text under the same "type" key.
     */
    public static void reportDetailTypeClick(int status) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("1227", "click", params);
    }

    public static void reportDetailRepostClick() {
        BiDataReportUtil.reportEvent("1228", "click");
    }

    public static void reportDetailMuteClick() {
        BiDataReportUtil.reportEvent("1229", "click");
    }

    public static void reportDetailUnfollowClick() {
        BiDataReportUtil.reportEvent("1230", "click");
    }

    /**
     * Same int "type" payload as reportDetailTypeClick, under a separate code.
     */
    public static void reportDetailTypeIndexClick(int status) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("1231", "click", params);
    }

    public static void reportDetailNextClick() {
        BiDataReportUtil.reportEvent("1232", "click");
    }

    public static void reportDetailPrevClick() {
        BiDataReportUtil.reportEvent("1233", "click");
    }

    /**
     * This and the next two String "type" methods build identical maps and differ only in event
     * code.
     */
    public static void reportDetailTypeStringClick(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("1234", "click", params);
    }
    public static void reportDetailCopyClick() {
        BiDataReportUtil.reportEvent("1235", "click");
    }
    public static void reportDetailTypeStringTwoClick(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("1236", "click",params);
    }

    public static void reportDetailPosterClick() {
        BiDataReportUtil.reportEvent("1237", "click");
    }

    public static void reportDetailTypeStringThreeClick(String status) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("1239", "click",params);
    }

    /**
     * Event codes move into the 20000 range from here, but the call shape is unchanged.
     */
    public static void reportDetailGiftClick() {
        BiDataReportUtil.reportEvent("20128", "click");
    }

    public static void reportDetailTagClick() {
        BiDataReportUtil.reportEvent("20130", "click");
    }

    public static void reportDetailHelpClick() {
        BiDataReportUtil.reportEvent("20131", "click");
    }

    public static void reportDetailIdTypeClick(String shareId, String status) {
        // Two entries: shareId goes under "xxid", with no underscore, unlike the "xx_id" key in
        // CardTracker and ShareTracker, and status goes under "type".
        Map<String, Object> params = new HashMap<>();
        params.put("xxid", shareId);
        params.put("type", status);
        BiDataReportUtil.reportEventWithParams("20116", "click",params);
    }
}
