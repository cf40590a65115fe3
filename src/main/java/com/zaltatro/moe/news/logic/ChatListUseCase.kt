/*
 * Fetches the private message inbox, optionally passing an update timestamp as a query filter.
 */
package com.zaltatro.moe.news.logic

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.news.api.NewsApi
import com.zaltatro.moe.news.entity.ListChatEntity
import io.reactivex.Observable

class ChatListUseCase(private val api: NewsApi) : BaseUseCase<ResponseWrapper<List<ListChatEntity>>, ChatListUseCase.ChatListParams>() {
    override fun buildObservable(params: ChatListParams): Observable<ResponseWrapper<List<ListChatEntity>>> {
        val queryParams = LinkedHashMap<String, Any>()
        // The default -1 and zero both leave update_time out, so the request has no filter; a
        // positive value such as 1234 is sent unchanged.
        if (params.updateTime > 0) {
            queryParams["update_time"] = params.updateTime
        }
        return api.getPrivateMessageInbox(queryParams)
    }

    class ChatListParams(val updateTime: Long = -1)
}
