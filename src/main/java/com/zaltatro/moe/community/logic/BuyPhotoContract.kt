/*
 * Pairs a presenter that starts or cancels buying a post's images with a listener that receives
 * the purchase result.
 */
package com.zaltatro.moe.community.logic

import com.zaltatro.moe.community.entity.BuyPostPhotoResult

interface BuyPhotoContract {
    interface BuyPhotoPresenter {
        fun buy(postId: String, imgIds: Collection<String>)

        fun cancel()
    }

    interface BuySuccessListener {
        fun onSuccess(result: BuyPostPhotoResult)
    }
}
