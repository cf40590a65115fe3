/*
 * Sends fixed analytics events through BiDataReportUtil.reportEvent, each method passing a
 * hard-coded event id string and the action "click" with no extra parameters. The object holds no
 * state, so its methods may be called in any order and any number of times, each call being a
 * separate report.
 */
package com.zaltatro.moe.analytics

import com.zaltatro.moe.common.report.BiDataReportUtil
import kotlin.jvm.JvmStatic

object ClickTracker {
    @JvmStatic
    fun sendClick20154() = BiDataReportUtil.reportEvent("20154", "click")

    @JvmStatic
    fun sendClick20155() = BiDataReportUtil.reportEvent("20155", "click")

    @JvmStatic
    fun sendClick20156() = BiDataReportUtil.reportEvent("20156", "click")

    @JvmStatic
    fun sendClick20157() = BiDataReportUtil.reportEvent("20157", "click")

    @JvmStatic
    fun sendClick20158() = BiDataReportUtil.reportEvent("20158", "click")

    @JvmStatic
    fun sendClick20159() = BiDataReportUtil.reportEvent("20159", "click")

    @JvmStatic
    fun sendClick20162() = BiDataReportUtil.reportEvent("20162", "click")

    @JvmStatic
    fun sendClick20163() = BiDataReportUtil.reportEvent("20163", "click")

    @JvmStatic
    fun sendClick20160() = BiDataReportUtil.reportEvent("20160", "click")

    @JvmStatic
    fun sendClick20161() = BiDataReportUtil.reportEvent("20161", "click")

    /**
     * Id "20164" is also sent by ListTracker.trackExposure20164 with action "exposure", so this id
     * appears under two actions.
     */
    @JvmStatic
    fun sendClick20164() = BiDataReportUtil.reportEvent("20164", "click")

    @JvmStatic
    fun sendReportCancelClick() = BiDataReportUtil.reportEvent("report_cancel", "click")

    @JvmStatic
    fun sendAppealCancelClick() = BiDataReportUtil.reportEvent("appeal_cancel", "click")

    @JvmStatic
    fun trackFindAccountClick() = BiDataReportUtil.reportEvent("find_account", "click")
}
