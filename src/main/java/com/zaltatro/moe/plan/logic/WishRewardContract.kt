package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.order.entity.OrderDetail
import com.zaltatro.moe.plan.entity.WishShareEntity

interface WishRewardContract {

    /**
     * rewardId is echoed back to the view with the result so the caller can match it to the reward
     * that was sent.
     */
    interface WishRewardPresenter {

        fun getShareEntity(): WishShareEntity?

        fun sendRewardCoin(rewardId: String, amount: Float)

        fun sendRewardGift(rewardId: String, amount: Float)
    }

    interface WishRewardView {

        /** A WeChat order was created: detail holds the pay request for the WeChat SDK. */
        fun showRewardSuccess(rewardId: String?, detail: OrderDetail?)

        /** An Alipay order was created: orderInfo goes to the Alipay SDK. */
        fun showRewardSuccess(rewardId: String?, orderInfo: String?)

        fun showRewardFailure(rewardId: String, message: String)
    }
}
