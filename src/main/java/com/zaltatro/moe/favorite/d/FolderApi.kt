/*
 * Builds and sends three folder requests against the server. Each method appends a fixed path to
 * AppConstants.API_BASE_URL, fills an insertion-ordered map with its arguments, and hands the map
 * to RequestSender.requestWithMap along with the caller's callback, messageId and requestTag. The
 * list and post-list requests first pass the map and URL through ApiSigner.signParams.
 */
package com.zaltatro.moe.favorite.d

import com.jalratia.wsing.api.ApiSigner
import com.jalratia.wsing.api.RequestSender
import com.jalratia.wsing.api.ResponseCallback
import com.zaltatro.moe.utils.AppConstants

object FolderApi {

    fun fetchFolderList(user_id: String, messageId: Int, requestTag: String?, callback: ResponseCallback?) {
        // The %s%s format only concatenates, so the URL is the base followed by a path that ends
        // in a slash.
        val url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/collect_folder_list/")
        val params = LinkedHashMap<String, String?>().also {
            it["user_id"] = user_id
        }
        RequestSender.requestWithMap(
            callback,
            url,
            ApiSigner.signParams(params, url),
            messageId,
            requestTag
        )
    }

    fun fetchFolderPosts(id: String, pageIndex: Int, pageSize: Int, messageId: Int, requestTag: String?, callback: ResponseCallback?) {
        val url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/collect_folder_post_list/")
        val params = LinkedHashMap<String, String?>().also {
            it["id"] = id
            // Page values go out as decimal strings, so 2 becomes "2". No range check is made
            // here.
            it["page_index"] = "$pageIndex"
            it["page_size"] = "$pageSize"
        }
        RequestSender.requestWithMap(
            callback,
            url,
            ApiSigner.signParams(params, url),
            messageId,
            requestTag
        )
    }

    fun removeFolder(id: String, messageId: Int, requestTag: String?, callback: ResponseCallback?) {
        val url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/remove_collect_folder/")
        val params = LinkedHashMap<String, String?>().also {
            it["id"] = id
        }
        // These parameters are sent unsigned
        RequestSender.requestWithMap(
            callback,
            url,
            params,
            messageId,
            requestTag
        )
    }

}
