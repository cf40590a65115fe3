/*
 * Builds the music-list request by hand. It joins the base URL with the list path and passes page
 * index and size as string parameters. RequestSender receives these together with the business
 * type and request tag, and the callback gets the response.
 */
package com.zaltatro.moe.activity.choiceimage.music

import com.jalratia.wsing.api.RequestSender
import com.jalratia.wsing.api.ResponseCallback
import com.zaltatro.moe.utils.AppConstants

object MusicRequest {

    /**
     * 加载音乐列表
     *
     * @param pageIndex 页码
     * @param pageSize 分页
     */
    fun requestMusicList(
        pageIndex: Int,
        pageSize: Int,
        bizType: Int,
        reqTag: String,
        callback: ResponseCallback
    ) {
        val url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/list_music/")
        // LinkedHashMap keeps page_index ahead of page_size in insertion order.
        val params = LinkedHashMap<String, String>()
        params["page_index"] = pageIndex.toString()
        params["page_size"] = pageSize.toString()
        RequestSender.requestWithParams(callback, url, params, bizType, reqTag)
    }

}
