/*
 * Requests pages of music entries through MusicRequest, passing itself as the response callback,
 * and turns the reply into MusicInfoEntity items. extractDataString pulls the "list" string out of
 * the "data" object, and parseItemsFromJson parses such a string into a list, returning an empty
 * list on short or bad input.
 */
package com.zaltatro.moe.activity.choiceimage.music

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.framework.component.debug.KGLog
import com.zaltatro.moe.activity.choiceimage.entity.MusicInfoEntity
import com.zaltatro.moe.base.utils.gson.GsonUtils
import com.jalratia.wsing.base.UIGeter
import org.json.JSONObject

class MusicListLoader(tag: String?, callback: BaseLogic.LogicCallback) :
    JsonListLoader<MusicInfoEntity>(tag, callback) {

    fun loadPage(page: Int, size: Int) {
        // 325100 is passed through unchanged as the bizType argument.
        MusicRequest.requestMusicList(
            page,
            size,
            325100,
            tag,
            this
        )
    }

    override fun parseItemsFromJson(json: String?, getter: UIGeter?): ArrayList<MusicInfoEntity> {
        // Strings of 10 characters or fewer, including an empty one, give an empty list without
        // parsing. A parse failure also yields an empty list.
        return if (json == null || json.length <= 10) {
            ArrayList()
        } else {
            try {
                ArrayList(GsonUtils.fromJsonList(json, MusicInfoEntity::class.java))
            } catch (e: Exception) {
                if (KGLog.isDebug()) {
                    e.printStackTrace()
                }
                ArrayList()
            }
        }
    }

    override fun extractDataString(json: JSONObject?): String {
        val dataJsonObject: JSONObject?
        dataJsonObject = json?.optJSONObject("data")
        // A missing "data" object or "list" field gives an empty string, which the length check in
        // parseItemsFromJson turns into an empty list.
        return dataJsonObject?.optString("list", "") ?: ""
    }

}
