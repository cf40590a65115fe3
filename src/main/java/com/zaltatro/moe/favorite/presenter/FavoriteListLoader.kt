/*
 * Loads a user's favorite folders through FolderApi and turns the JSON reply into FavoriteEntity
 * items for the JsonListLoader base class.
 */
package com.zaltatro.moe.favorite.presenter

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.favorite.d.FolderApi
import org.json.JSONArray

class FavoriteListLoader(url: String, callback: BaseLogic.LogicCallback)
    : JsonListLoader<FavoriteEntity>(url, callback) {

    fun loadByUser(userId: String) {
        FolderApi.fetchFolderList(userId, 325100, tag, this)
    }

    override fun parseItemsFromJson(json: String?, geter: UIGeter?): ArrayList<FavoriteEntity> {
        // Expects the reply body to be a JSON array; any other text makes the JSONArray
        // constructor throw.
        return parseArrayList(JSONArray(json), FavoriteEntity::class.java)
    }
}
