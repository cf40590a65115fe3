/*
 * Sends a request to CommunityApi.deletePost with a post id and, when given, a status and a
 * reason. The request map goes through ApiSigner.addSignature first.
 */
package com.zaltatro.moe.community.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.community.api.CommunityApi
import io.reactivex.Observable

class UpdatePostStatusUseCase(private val api: CommunityApi) : BaseUseCase<ResponseWrapper<Any>, UpdatePostStatusUseCase.UpdatePostStatusParams>() {

    class UpdatePostStatusParams(val postId: String, val status: String? = null, val reason: String? = null)

    override fun buildObservable(params: UpdatePostStatusParams): Observable<ResponseWrapper<Any>> {
        val valueMap = LinkedHashMap<String, String>()
        valueMap["post_id"] = params.postId
        /**
         * A null or empty status or reason is left out of the map rather than sent blank. Params
         * holding only a post id therefore produce a one-entry map.
         */
        if (!params.status.isNullOrEmpty()) {
            valueMap["status"] = params.status!!
        }
        if (!params.reason.isNullOrEmpty()) {
            valueMap["reason"] = params.reason!!
        }
        return api.deletePost(ApiSigner.addSignature(valueMap))
    }
}
