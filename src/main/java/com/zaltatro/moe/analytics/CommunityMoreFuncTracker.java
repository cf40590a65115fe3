package com.zaltatro.moe.analytics;

import com.zaltatro.moe.common.report.BiDataReportUtil;

/**
 * Clicks on the extra functions of a circle's introduction page, each reported as a click event
 * named after what was tapped.
 */
public class CommunityMoreFuncTracker {

    /** The circle's "small black room" (blocked users) entry. */
    public static void reportCircleBlackplace() {
        BiDataReportUtil.reportEvent("circle_blackplace", "click");
    }

    /** Confirming the dialog that sends the circle action from the introduction page. */
    public static void reportCommentBlankClick() {
        BiDataReportUtil.reportEvent("comment_blank", "click");
    }

    /** The entry that submits to the circle's wall list. */
    public static void reportSubmitCindex() {
        BiDataReportUtil.reportEvent("submit_cindex", "click");
    }
}
