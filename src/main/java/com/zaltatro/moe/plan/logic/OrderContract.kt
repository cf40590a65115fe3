/*
 * Defines the order view and presenter: the presenter loads, confirms and cancels PriceEntity
 * orders, and the view receives the list, message titles and texts, and order details.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.order.entity.OrderDetail
import com.zaltatro.moe.order.entity.PriceEntity

/**
 * 订单相关契约
 */
interface OrderContract {
    interface OrderView {
        fun onOrderListLoaded(list: List<PriceEntity>)
        fun onOrderMessage(title: String, message: String)
        fun onOrderDetailLoaded(orderId: String, detail: OrderDetail)
    }

    interface OrderPresenter {
        fun loadOrders()
        fun confirmOrder(order: PriceEntity)
        fun cancelOrder(order: PriceEntity)
        fun release()
    }
}
