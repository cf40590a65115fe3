/*
 * Sends three parameterless click events, ids "20081" to "20083", through
 * BiDataReportUtil.reportEvent, and keeps no state.
 */
package com.zaltatro.moe.analytics

import com.zaltatro.moe.common.report.BiDataReportUtil

object MiscTracker {
    fun trackClick20081() = BiDataReportUtil.reportEvent("20081", "click")

    fun trackClick20082() = BiDataReportUtil.reportEvent("20082", "click")

    fun trackClick20083() = BiDataReportUtil.reportEvent("20083", "click")
}
