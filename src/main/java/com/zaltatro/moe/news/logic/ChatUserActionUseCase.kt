/*
 * Deletes the inbox conversation with one user, sending a signature together with that user's id.
 */
package com.zaltatro.moe.news.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.news.api.NewsApi
import io.reactivex.Observable

/**
 * 聊天list中删除与某个用户的对话
 */
class ChatUserActionUseCase(private val api: NewsApi) : BaseUseCase<ResponseWrapper<Any>, ChatUserActionUseCase.ChatUserActionParams>() {
    override fun buildObservable(params: ChatUserActionParams): Observable<ResponseWrapper<Any>> {
        // The signer receives only an empty map and null, so the user id is passed to the API as a
        // separate argument and is not part of the signed map.
        val token = ApiSigner.signParams(LinkedHashMap<String, String>(), null)
        return api.deleteInboxMessage(params.userId, token)
    }

    class ChatUserActionParams(val userId: String);
}
