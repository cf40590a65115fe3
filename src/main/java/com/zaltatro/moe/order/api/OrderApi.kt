/*
 * Retrofit service for the order endpoints, covering price listing, order status lookup, and
 * creation of WeChat or Alipay orders. Every call returns an RxJava Observable of ResponseWrapper,
 * and the two create calls post a signed parameter map that the use cases build.
 */
package com.zaltatro.moe.order.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.order.entity.AlipayOrderEntity
import com.zaltatro.moe.order.entity.OrderStatusEntity
import com.zaltatro.moe.order.entity.PriceEntity
import com.zaltatro.moe.order.entity.WechatOrderEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Keeps the Map<String, Any> parameters free of wildcard types, which Retrofit rejects when it
 * parses a method.
 */
@JvmSuppressWildcards
interface OrderApi {

    @GET("order/list_price/")
    fun getPriceList(@Query("source") source: Int): Observable<ResponseWrapper<List<PriceEntity>>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root rather than beneath
     * the base URL's path.
     */
    @GET("/order/order_msg/")
    fun getOrderMessage(@Query("order_id") orderId: String): Observable<ResponseWrapper<OrderStatusEntity>>

    @POST("order/wechat_create/")
    fun createWechatOrder(@Body params: Map<String, Any>): Observable<ResponseWrapper<WechatOrderEntity>>

    @POST("order/alipay_create/")
    fun createAlipayOrder(@Body params: Map<String, Any>): Observable<ResponseWrapper<AlipayOrderEntity>>
}
