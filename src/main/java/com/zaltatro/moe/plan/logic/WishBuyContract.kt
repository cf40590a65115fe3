/*
 * Defines a purchase presenter that can be cancelled, and the view it notifies with the order id
 * on success.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.plan.entity.WishPhotoDetailData

interface WishBuyContract {

    interface WishBuyPresenter {

        fun buy(trainId: String, isPublic: Boolean, priv: Collection<String>)

        fun cancel()
    }

    interface WishBuyView {

        fun showBuySuccess(orderId: String, data: WishPhotoDetailData)
    }
}
