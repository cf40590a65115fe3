/*
 * Declares the share screen's presenter and a callback that receives the order status after
 * sharing.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.order.entity.OrderStatusEntity
import com.zaltatro.moe.plan.entity.WishShareEntity

/**
 * 计划分享 Contract
 */
interface WishShareContract {
    
    /**
     * onShareResult hands the result back as an OrderStatusEntity.
     */
    interface Callback {
        fun onShareResult(statusEntity: OrderStatusEntity)
    }
    
    interface Presenter {
        fun loadShareInfo()
        fun shareLink()
        fun getShareEntity(): WishShareEntity?
        fun release()
    }
}
