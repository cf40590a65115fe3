/*
 * Reports user-centre analytics events with fixed codes. Each method sends either a bare code and
 * action or a small HashMap of values such as "type", "tab", "ivar1" or "svar1". Two methods read
 * the current user id from MoeUserDao.getUserID() at call time, and reportUserShare turns a
 * channel code into a label with ShareTracker.shareChannelName. The class keeps no state, and each
 * call sends one event.
 */
package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报
 */
public class UserTracker {

    public static void reportUserTypeClick(String type) {
        // The caller's type string is sent unchanged; reportUserTypeClickTwo, reportUserTypeEvent,
        // reportUserTypeDetail, reportUserTypeOne and reportUserTypeTwo send the same shape under
        // other codes.
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("1401", "click",params);
    }

    public static void reportUserProfileClick() {
        BiDataReportUtil.reportEvent("1403", "click");
    }

    public static void reportUserFollowClick() {
        BiDataReportUtil.reportEvent("1405", "click");
    }

    public static void reportUserFansClick() {
        BiDataReportUtil.reportEvent("1407", "click");
    }

    public static void reportUserEditClick() {
        BiDataReportUtil.reportEvent("1408", "click");
    }

    public static void reportUserAvatarClick() {
        BiDataReportUtil.reportEvent("1411", "click");
    }
    
    public static void reportUserBindClick() {
        BiDataReportUtil.reportEvent("1421", "click");
    }
    
    public static void reportUserLogoutClick() {
        BiDataReportUtil.reportEvent("1422", "click");
    }
    
    public static void reportUserVipClick() {
        BiDataReportUtil.reportEvent("1423", "click");
    }
    
    public static void reportUserSettingClick() {
        BiDataReportUtil.reportEvent("1425", "click");
    }
    
    public static void reportUserShare(int channel,String dyType) {
        Map<String, Object> params = new HashMap<>();
        // Unlike HomeTracker and ShareTracker, this sends the channel as its label from
        // shareChannelName, not as a tab index, so an unknown code gives an empty "tab" value.
        params.put("tab", ShareTracker.shareChannelName(channel));
        params.put("type", dyType);
        BiDataReportUtil.reportEventWithParams("1426", "share",params);
    }
    
    public static void reportUserIvarClick(String source,String id) {
        Map<String, Object> params = new HashMap<>();
        // ivar1 is filled with whatever MoeUserDao.getUserID() returns when the event is sent, and
        // the id argument goes under ivar2.
        params.put("ivar1", MoeUserDao.getUserID());
        params.put("ivar2", id);
        BiDataReportUtil.reportEventWithSourceAndParams("1427", "click",source,params);
    }
    
    public static void reportUserTypeClickTwo(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("1428", "click",params);
    }

    /**
     * One of the few exposure events in this class, carrying no values.
     */
    public static void reportUserCardExposure() {
        BiDataReportUtil.reportEvent("20084", "exposure");
    }

    public static void reportUserTypeEvent(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("1430", "click",params);
    }

    public static void reportUserNoticeClick() {
        BiDataReportUtil.reportEvent("1431", "click");
    }

    public static void reportUserTypeDetail(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("1433", "click",params);
    }

    public static void reportUserStartTimeClick() {
        // Start and end time share code 1437 and differ only in the fixed "type" label: start time
        // here, end time in the next method.
        Map<String, Object> params = new HashMap<>();
        params.put("type", "开始时间");
        BiDataReportUtil.reportEventWithParams("1437", "click",params);
    }
    public static void reportUserEndTimeClick() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "结束时间");
        BiDataReportUtil.reportEventWithParams("1437", "click",params);
    }

    public static void reportUserMessageClick() {
        BiDataReportUtil.reportEvent("1438", "click");
    }

    public static void reportUserCouponClick() {
        BiDataReportUtil.reportEvent("1439", "click");
    }

    public static void reportUserTypeOne(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("1440", "click",params);
    }

    public static void reportUserTypeTwo(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("1441", "click",params);
    }

    public static void reportUserTaskClick() {
        BiDataReportUtil.reportEvent("1442", "click");
    }

    public static void reportUserRankClick() {
        BiDataReportUtil.reportEvent("1443", "click");
    }

    public static void reportUserBadgeClick() {
        BiDataReportUtil.reportEvent("1444", "click");
    }
    
    public static void reportUserHelpClick() {
        BiDataReportUtil.reportEvent("1445", "click");
    }
    
    public static void reportUserVarClick(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        BiDataReportUtil.reportEventWithParams("20003", "click",params);
    }
    
    public static void reportUserPromoClick() {
        BiDataReportUtil.reportEvent("20004", "click");
    }

    public static void reportUserIdExposure() {
        Map<String, Object> params = new HashMap<>();
        // Reads the current user id the same way as reportUserIvarClick and sends no other values.
        params.put("ivar1", MoeUserDao.getUserID());
        BiDataReportUtil.reportEventWithParams("20002", "click",params);
    }
    
    public static void reportUserBannerClick() {
        BiDataReportUtil.reportEvent("20007", "click");
    }
    
    public static void reportUserGuideClick() {
        BiDataReportUtil.reportEvent("20008", "click");
    }

    public static void reportUserSvarExposure(int status) {
        Map<String, Object> params = new HashMap<>();
        // status goes in as a boxed Integer under "svar1", whereas ShareTracker.reportVarClick
        // sends svar1 as a String.
        params.put("svar1", status);
        BiDataReportUtil.reportEventWithParams("20197", "exposure",params);
    }

    public static void reportUserRecordClick() {
        BiDataReportUtil.reportEvent("20198", "click");
    }

    public static void reportUserIvarExposure(String ivar1) {
        Map<String, Object> params = new HashMap<>();
        // ivar1 here is the caller's value, not the stored user id.
        params.put("ivar1", ivar1);
        BiDataReportUtil.reportEventWithParams("20204", "exposure",params);
    }
    
    public static void reportUserIvarClickTwo(String ivar1) {
        Map<String, Object> params = new HashMap<>();
        // Same payload as reportUserIvarExposure, but sent with the "click" action under code
        // 20203.
        params.put("ivar1", ivar1);
        BiDataReportUtil.reportEventWithParams("20203", "click",params);
    }
}
