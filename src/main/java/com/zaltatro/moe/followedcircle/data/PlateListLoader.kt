/*
 * Fetches the circles a user follows through CircleApi and parses the response text, which must be
 * a JSON array, into Plate objects.
 */
package com.zaltatro.moe.followedcircle.data

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.community.api2.CircleApi
import com.zaltatro.moe.community.entity.Plate
import org.json.JSONArray

class PlateListLoader(private val userId: String?, url: String?, callback: BaseLogic.LogicCallback?) : JsonListLoader<Plate>(url, callback) {
    override fun load(vararg args: Any?) {
        // The loader passes itself as the request handler; the vararg args are ignored.
        CircleApi.getInstance().listAttendBlocksByUser(this, userId, 325100, tag)
    }

    override fun parseItemsFromJson(s: String?, geter: UIGeter?): ArrayList<Plate> {
        // Text that is not a JSON array makes the JSONArray constructor throw.
        return parseArrayList(JSONArray(s), Plate::class.java)
    }
}
