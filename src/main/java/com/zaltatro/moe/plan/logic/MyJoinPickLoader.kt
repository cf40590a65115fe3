/*
 * Loads the user's pick list through the callback-style PlanApi: loadPicks and reloadPicks send
 * requests with this loader as callback, extractDataString pulls the list text out of a response,
 * and parseItemsFromJson turns that text into MyJoinPickInfoEntity items.
 */
package com.zaltatro.moe.plan.logic

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.plan.api2.PlanApi
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import org.json.JSONArray
import org.json.JSONObject

class MyJoinPickLoader(tag: String, callback: BaseLogic.LogicCallback) :
        JsonListLoader<MyJoinPickInfoEntity>(tag, callback) {
    /**
     * Returns data.list as a string, or an empty string when the response or its data object is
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

    fun loadPicks(pageIndex: Int, pageSize: Int, status: Int) {
        PlanApi.loadMyVoteTrain(pageSize, status, pageIndex, 325100, tag, this)
    }

    /**
     * Unlike loadPicks, this calls loadMySendTrain.
     */
    fun reloadPicks(pageIndex: Int, pageSize: Int, status: Int) {
        PlanApi.loadMySendTrain(pageIndex, pageSize, status, 325100, tag, this)
    }


    override fun parseItemsFromJson(json: String?, uiGeter: UIGeter?)
            : ArrayList<MyJoinPickInfoEntity> {
        // The text must be a JSON array; otherwise the JSONArray constructor throws JSONException.
        val jsonArray = JSONArray(json)
        return parseArrayList(jsonArray, MyJoinPickInfoEntity::class.java)
    }
}
