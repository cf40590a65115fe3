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

        fun showRewardSuccess(rewardId: String, detail: OrderDetail)

        fun showRewardFailure(rewardId: String, message: String)
    }
}
