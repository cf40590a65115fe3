/*
 * Loads a plan's replies as JSON pages and turns them into reply entities tagged with the current
 * post id. requestReplies forwards its arguments, plus a fixed numeric value, to
 * PlanApi.loadReplyList and passes this loader as the callback. The two overrides take the list
 * string out of a response and parse it into CommReplyEntity items.
 */
package com.zaltatro.moe.plan.logic

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.plan.api2.PlanApi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loader for plan replies.
 */
class PlanReplyList(tag: String, callback: BaseLogic.LogicCallback) : JsonListLoader<CommReplyEntity>(
    tag,
    callback
) {
    /**
     * Read at parse time, so setPostId must be called before results arrive; defaults to 0.
     */
    private var postId = 0

    fun setPostId(postId: Int) {
        this.postId = postId
    }

    fun requestReplies(
        type: Int,
        objectId: String,
        page: Int,
        orderBy: Int,
        partId: Int,
        floor: Int,
        userId: Int
    ) {
        PlanApi.loadReplyList(
            type,
            objectId,
            page,
            orderBy,
            partId,
            floor,
            userId,
            325100,
            tag,
            this
        )
    }

    override fun extractDataString(json: JSONObject?): String {
        // A null json or a missing data object gives an empty string.
        return json?.optJSONObject("data")?.optString("list") ?: ""
    }

    override fun parseItemsFromJson(data: String, uiGeter: UIGeter?): ArrayList<CommReplyEntity> {
        // JSONArray throws JSONException when data is not a JSON array text.
        return parseArrayList(JSONArray(data), CommReplyEntity::class.java).also { applyPostId(it) }
    }

    private fun applyPostId(list: List<CmyReplyEntity>) {
        for (reply in list) {
            reply.post_id = postId
        }
    }
}
