/*
 * Sends a paged request for the move list. Optional start and end dates become whole-day bounds,
 * page index and size are always added, and RequestSender makes the call with the caller's
 * callback, revision code and tag.
 */
package com.zaltatro.moe.me.request

import com.jalratia.wsing.api.RequestSender
import com.jalratia.wsing.api.ResponseCallback
import com.zaltatro.fanxing.core.common.utils.DateUtils
import com.zaltatro.moe.utils.AppConstants
import java.util.Date
import java.util.LinkedHashMap

object MoveListRequest {

    fun requestMoveList(startTime: Date?, endTime: Date?, pageIndex: Int, pageSize: Int, revisionCode: Int, reqTag: String, callback: ResponseCallback) {
        val url = java.lang.String.format("%s%s", AppConstants.API_BASE_URL, "circle/move_list_data/")

        val params = LinkedHashMap<String, String>()
        if (startTime != null) {
            // The pattern fixes the time at midnight, so any moment on the start day maps to the
            // day's first second; the end date likewise gets 23:59:59.
            val start_date = DateUtils.format(startTime, "yyyy-MM-dd 00:00:00")
            params["start_time"] = start_date
        }

        if (endTime != null) {
            val end_date = DateUtils.format(endTime, "yyyy-MM-dd 23:59:59")
            params["end_time"] = end_date
        }

        params["page_index"] = pageIndex.toString()
        params["page_size"] = pageSize.toString()
        RequestSender.requestWithParams(callback, url, params, revisionCode, reqTag)
    }
}
