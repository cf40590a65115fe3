/*
 * Sends a request to CommunityApi.buyPostImage for a set of a post's images. The request map goes
 * through ApiSigner.addSignature first.
 */
package com.zaltatro.moe.community.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.entity.BuyPostPhotoResult
import io.reactivex.Observable

class BuyPostPhotoUseCase(private val api: CommunityApi) : BaseUseCase<ResponseWrapper<BuyPostPhotoResult>, BuyPostPhotoUseCase.BuyPostPhotoParams>() {

    class BuyPostPhotoParams(val postId: String, val imgIds: Collection<String>)

    override fun buildObservable(params: BuyPostPhotoParams): Observable<ResponseWrapper<BuyPostPhotoResult>> {
        /**
         * Image ids are joined with commas, so ids "a" and "b" become "a,b". Insertion order puts
         * post_id before img_ids when the map is signed.
         */
        val valueMap = linkedMapOf(
                "post_id" to params.postId,
                "img_ids" to params.imgIds.joinToString(",")
        )
        return api.buyPostImage(ApiSigner.addSignature(valueMap))
    }
}
