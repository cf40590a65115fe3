/*
 * Builds form parameters for three list endpoints under AppConstants.BASE_URL. Each request goes
 * to RequestSender.requestWithParams together with the caller's callback, an int code and a
 * string. Parameters go into a LinkedHashMap, so they keep the order in which they are put, and
 * every value is turned into text with toString first.
 */
package com.zaltatro.moe.plan.api2

import com.jalratia.wsing.api.RequestSender
import com.jalratia.wsing.api.ResponseCallback
import com.zaltatro.moe.utils.AppConstants
import java.util.LinkedHashMap

object PlanApi {
    /**
     * The parameter names do not match the server keys: listflag goes out as order_type,
     * not_goodreplyflag as is_good, listflagRank as filter_user_id and lastId as level. msg and
     * parentViewId are passed straight through to requestWithParams.
     */
    fun loadReplyList(objType: Int, obj_id: String, lastId: Int, pageCount: Int, not_goodreplyflag: Int, listflag: Int, listflagRank: Int, msg: Int, parentViewId: String?, callback: ResponseCallback?) {
        val url = AppConstants.BASE_URL + "common/list_reply/"
        val params = LinkedHashMap<String, String>()
        params["order_type"] = listflag.toString()
        params["is_good"] = not_goodreplyflag.toString()
        params["filter_user_id"] = listflagRank.toString()
        params["obj_type"] = objType.toString()
        params["obj_id"] = obj_id.toString()
        params["level"] = lastId.toString()
        params["page_size"] = pageCount.toString()
        RequestSender.requestWithParams(callback, url, params, msg, parentViewId)
    }

    /**
     * Only page_index, page_size and status are sent. deleteItemFlag and logMessage fill the int
     * and string slots of requestWithParams.
     */
    fun loadMyVoteTrain(pageNum: Int, pageCount: Int, flag: Int, deleteItemFlag: Int, logMessage: String?, callback: ResponseCallback?) {
        val url = AppConstants.BASE_URL + "train/my_vote_train/"
        val params = LinkedHashMap<String, String>()
        params["page_index"] = pageNum.toString()
        params["page_size"] = pageCount.toString()
        params["status"] = flag.toString()
        RequestSender.requestWithParams(callback, url, params, deleteItemFlag, logMessage)
    }

    fun loadMySendTrain(pageNumber: Int, pageCount: Int, tabType: Int, flag: Int, logMessage: String?, callback: ResponseCallback?) {
        val url = AppConstants.BASE_URL + "train/my_send_train/"
        val params = LinkedHashMap<String, String>()
        params["page_index"] = pageNumber.toString()
        params["page_size"] = pageCount.toString()
        params["tab_type"] = tabType.toString()
        RequestSender.requestWithParams(callback, url, params, flag, logMessage)
    }
}
