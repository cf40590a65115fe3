/*
 * Retrofit service for the training-plan endpoints, covering plan lists, detail and configuration
 * lookups, votes, supporter rankings, gifts, image purchases and video URLs. Every call returns an
 * RxJava Observable. All calls except getTrainVideoUrl wrap the body in ResponseWrapper, while
 * getTrainVideoUrl yields the raw Retrofit Response so callers can read the HTTP status along with
 * a String body. listPlans and listTrain hit the same train/list_train/ path and differ only in
 * the item type Gson decodes, either PlanEntity or PlanWorkEntity.
 */
package com.zaltatro.moe.plan.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.plan.entity.GiftEntity
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.LollyBalance
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.plan.entity.PlanWorkListResponse
import com.zaltatro.moe.plan.entity.RewardSettings
import com.zaltatro.moe.plan.entity.SupporterInfo
import com.zaltatro.moe.plan.entity.SupporterListResult
import com.zaltatro.moe.plan.entity.WishDetailEntity
import com.zaltatro.moe.plan.entity.WishPhotoDetailData

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Keeps the Map<String, Any> and Map<String, String> parameters free of wildcard types, which
 * Retrofit rejects when it parses a method. Paths that start with a slash, such as the gift,
 * image-purchase and video calls, resolve from the host root rather than beneath the base URL's
 * path like the train/ paths do.
 */
@JvmSuppressWildcards
interface PlanApi {

    /**
     * 获取排期列表
     */
    @GET("train/list_train/")
    fun listPlans(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<ListResult<PlanEntity>>>

    /**
     * 获取排期列表
     */
    @GET("train/list_train/")
    fun listTrain(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<ListResult<PlanWorkEntity>>>

    /**
     * 获取用户的排期列表
     */
    @GET("train/my_send_train/")
    fun listMyTrain(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<ListResult<PlanWorkEntity>>>

    /**
     * 获取集体意愿排期详情
     */
    @GET("train/collect_train_detail/")
    fun getCollectTrainDetail(@Query("train_id") trainId: String):
            Observable<ResponseWrapper<WishDetailEntity>>

    /**
     * 致敬排期详情
     */
    @GET("train/return_img_train_detail/")
    fun getReturnImgDetail(@QueryMap params: Map<String, Any>):
            Observable<ResponseWrapper<WishPhotoDetailEntity>>

    /**
     * 致敬排期配置
     */
    @GET("train/send_return_img_train_conf/")
    fun getReturnImgConf(@Query("train_id") trainId: String):
            Observable<ResponseWrapper<RewardSettings>>

    /**
     * 点赞
     */
    @POST("train/vote_train/")
    fun voteTrain(@Body body: Map<String, String>): Observable<ResponseWrapper<LollyBalance>>


    /**
     * 应援人 排行榜
     */
    @GET("train/list_support_list/")
    fun listSupporters(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<SupporterListResult>>


    /**
     * 应援数据
     */
    @GET("train/pre_support/")
    fun getPreSupport(@Query("train_id") trainId: String): Observable<ResponseWrapper<SupporterInfo>>

    /**
     * 获取礼物列表数据
     */
    @GET("/train/get_gift_list/")
    fun getGiftList(): Observable<ResponseWrapper<List<GiftEntity>>>

    /**
     * 获取购买图片列表
     */
    @GET("/train/list_buy_img/")
    fun listBuyImg(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<PlanWorkListResponse>>


    /**
     * 购买礼物
     */
    @POST("/train/send_gift/")
    fun sendGift(@Body params: Map<String, Any>): Observable<ResponseWrapper<MoneyEntity>>


    /**
     * 购买图片
     */
    @POST("/train/buy_img/")
    fun buyImg(@Body params: Map<String, Any>): Observable<ResponseWrapper<WishPhotoDetailData>>


    /**
     * 播放视频
     */
    @GET(value = "/train/train_video_url/")
    fun getTrainVideoUrl(@Query("train_id") trainId: String, @Query("hash") hash: String): Observable<Response<String>>
}
