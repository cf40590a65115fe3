/*
 * Loads the user's plan works with the callback-style PlanApi: loadWorks sends the request with
 * this loader as callback, extractDataString takes the list text from a response, and
 * parseItemsFromJson turns that text into PlanWorkEntity items.
 */
package com.zaltatro.moe.plan.logic

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.plan.api2.PlanApi
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import org.json.JSONArray
import org.json.JSONObject

class PlanWorkLoader(tag: String, callback: BaseLogic.LogicCallback) :
        JsonListLoader<PlanWorkEntity>(tag, callback) {
    /**
     * Yields data.list as text, or an empty string when the response or its data object is
     * missing.
     */
    override fun extractDataString(json: JSONObject?): String {
        if (json != null) {
            val obj = json.optJSONObject("data")
            if (obj != null) {
                val data = obj.optString("list")
                if (data != null) {
                    return data
                }
            }
            return ""
        }
        return ""
    }

    fun loadWorks(pageIndex: Int, pageSize: Int, status: Int) {
        PlanApi.loadMyVoteTrain(pageSize, status, pageIndex, 325100, tag, this)
    }

    override fun parseItemsFromJson(json: String?, uiGeter: UIGeter?): ArrayList<PlanWorkEntity> {
        // Throws JSONException when the text is not a JSON array.
        val jsonArray = JSONArray(json)
        return parseArrayList(jsonArray, PlanWorkEntity::class.java)
    }
}
