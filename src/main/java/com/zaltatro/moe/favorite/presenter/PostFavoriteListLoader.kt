/*
 * Loads one page of the posts in a favorite folder through FolderApi and parses the JSON reply
 * into Post items for the JsonListLoader base class.
 */
package com.zaltatro.moe.favorite.presenter

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.favorite.d.FolderApi
import org.json.JSONArray

/**
 * Description: 某个收藏夹下的所有贴子列表
 */

class PostFavoriteListLoader(url: String, callback: BaseLogic.LogicCallback)
    : JsonListLoader<Post>(url, callback) {

    fun loadPosts(id: String, sort: Int, curPage: Int) {
        FolderApi.fetchFolderPosts(id, sort, curPage, 325100, tag, this)
    }

    override fun parseItemsFromJson(json: String?, geter: UIGeter?): ArrayList<Post> {
        // The whole reply body must be a JSON array of posts.
        return parseArrayList(JSONArray(json), Post::class.java)
    }

}
