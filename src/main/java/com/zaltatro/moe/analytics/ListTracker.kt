/*
 * Reports list-related analytics events through BiDataReportUtil, pairing a hard-coded event id
 * with the action "click" or "exposure". Methods without arguments call reportEvent, while those
 * taking a string build a new HashMap holding that one value and call reportEventWithParams
 * instead. The object keeps no state between calls, and unlike ClickTracker its methods lack
 * @JvmStatic, so Java code must reach them through ListTracker.INSTANCE.
 */
package com.zaltatro.moe.analytics

import com.zaltatro.moe.common.report.BiDataReportUtil
import java.util.HashMap

object ListTracker {
    fun trackExposure20164() = BiDataReportUtil.reportEvent("20164", "exposure")

    fun trackClick20165() = BiDataReportUtil.reportEvent("20165", "click")

    fun trackExposure20166() = BiDataReportUtil.reportEvent("20166", "exposure")

    /**
     * A fresh map is built on every call, so no parameter carries over between reports; for
     * example trackClick20167("x") sends id "20167", action "click" and params {ivar1=x}, with the
     * argument ivar0 stored under the key "ivar1".
     */
    fun trackClick20167(ivar0: String) =
            BiDataReportUtil.reportEventWithParams("20167", "click", HashMap<String, Any>().apply { put("ivar1", ivar0) })

    fun trackClick20168(ivar0: String) =
            BiDataReportUtil.reportEventWithParams("20168", "click", HashMap<String, Any>().apply { put("ivar1", ivar0) })

    fun trackClick20169() = BiDataReportUtil.reportEvent("20169", "click")

    fun trackExposure20170(ivar0: String) =
            BiDataReportUtil.reportEventWithParams("20170", "exposure", HashMap<String, Any>().apply { put("ivar1", ivar0) })

    fun trackClick20171() = BiDataReportUtil.reportEvent("20171", "click")

    fun trackExposure20172() = BiDataReportUtil.reportEvent("20172", "exposure")

    fun trackClick20173() = BiDataReportUtil.reportEvent("20173", "click")

    fun trackClick20174() = BiDataReportUtil.reportEvent("20174", "click")

    fun trackClick20175() = BiDataReportUtil.reportEvent("20175", "click")

    fun trackClick20176(ivar0: String) =
            BiDataReportUtil.reportEventWithParams("20176", "click", HashMap<String, Any>().apply { put("ivar1", ivar0) })

    fun trackExposure20177() = BiDataReportUtil.reportEvent("20177", "exposure")

    fun trackClick20178(ivar0: String) =
            BiDataReportUtil.reportEventWithParams("20178", "click", HashMap<String, Any>().apply { put("ivar1", ivar0) })

    /**
     * This method and trackClick20180 store their argument under the key "tz_id" rather than
     * "ivar1", so these two reports carry a differently named parameter.
     */
    fun trackClick20179(tz_id: String) =
            BiDataReportUtil.reportEventWithParams("20179", "click", HashMap<String, Any>().apply { put("tz_id", tz_id) })

    fun trackClick20180(tz_id: String) =
            BiDataReportUtil.reportEventWithParams("20180", "click", HashMap<String, Any>().apply { put("tz_id", tz_id) })

    fun trackExposure20185() = BiDataReportUtil.reportEvent("20185", "exposure")

    fun trackClick20186(ivar0: String) =
            BiDataReportUtil.reportEventWithParams("20186", "click", HashMap<String, Any>().apply { put("ivar1", ivar0) })

    fun trackClick20187() = BiDataReportUtil.reportEvent("20187", "click")

    fun trackExposure20188() = BiDataReportUtil.reportEvent("20188", "exposure")

    fun trackClick20189() = BiDataReportUtil.reportEvent("20189", "click")

    fun trackClick20190() = BiDataReportUtil.reportEvent("20190", "click")

    fun trackExposure20191() = BiDataReportUtil.reportEvent("20191", "exposure")

    fun trackClick20192() = BiDataReportUtil.reportEvent("20192", "click")

    fun trackClick20193() = BiDataReportUtil.reportEvent("20193", "click")

    /**
     * The value goes under the key "type"; this and trackExposure20170 are the only exposure
     * events here that carry a parameter.
     */
    fun trackExposure20196(type: String) =
            BiDataReportUtil.reportEventWithParams("20196", "exposure", HashMap<String, Any>().apply { put("type", type) })

    fun trackExposure20199() = BiDataReportUtil.reportEvent("20199", "exposure")

    fun trackClick20200() = BiDataReportUtil.reportEvent("20200", "click")

    fun trackClick20201() = BiDataReportUtil.reportEvent("20201", "click")

    /**
     * trackNewsPopExposure and trackNewsPopClick share the id "news_pop" and differ only in the
     * action string.
     */
    fun trackNewsPopExposure() = BiDataReportUtil.reportEvent("news_pop", "exposure")

    fun trackNewsPopClick() = BiDataReportUtil.reportEvent("news_pop", "click")
}
