/*
 * Sends a request to CommunityApi.moveBlock with a post id, a circle id under the key block_id,
 * and a reason. The request map goes through ApiSigner.addSignature first.
 */
package com.zaltatro.moe.community.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.community.api.CommunityApi
import io.reactivex.Observable

class BlockPostUseCase(private val api: CommunityApi) : BaseUseCase<ResponseWrapper<Any>, BlockPostUseCase.BlockPostParams>() {

    class BlockPostParams(val postId: String, val circleId: String, val reason: String)

    override fun buildObservable(params: BlockPostParams): Observable<ResponseWrapper<Any>> {
        /**
         * LinkedHashMap keeps insertion order, so the fields reach ApiSigner.addSignature in the
         * order post_id, block_id, reason.
         */
        val valueMap = LinkedHashMap<String, String>()
        valueMap["post_id"] = params.postId
        valueMap["block_id"] = params.circleId
        valueMap["reason"] = params.reason
        return api.moveBlock(ApiSigner.addSignature(valueMap))
    }
}
