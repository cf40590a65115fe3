/*
 * Declares the comment, reply, emoji, collect and share endpoints as a Retrofit interface, and
 * each call returns an RxJava Observable. The send, collect and share calls post a map as the
 * request body, while the list calls pass a map as query parameters. listReplies and
 * listHotReplies call the same path and differ only in the parameters callers give them. Most
 * responses are parsed into a ResponseWrapper of an entity, but getCollects returns the raw
 * ResponseBody, which PagedCollectUseCase parses itself. @JvmSuppressWildcards stops Kotlin from
 * writing a wildcard value type into the Java signature, which Retrofit does not accept for
 * parameters.
 */
package com.zaltatro.moe.common.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.utils.city.entity.EmojiDataEntity
import com.zaltatro.moe.common.entity.HotReplyListEntity
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 评论流
 */
interface CommentApi {
    /**
     *  发贴
     */
    @POST("common/send_comm_reply/")
    fun sendCommentReply(@Body params: Map<String, String>): Observable<ResponseWrapper<CmyReplyEntity>>

    /**
     *  发贴2
     */
    @POST("circle/send_reply/")
    fun sendReply(@Body params: Map<String, String>): Observable<ResponseWrapper<CmyReplyEntity>>

    /**
     * 回复帖子
     */
    @POST("common/send_comm_comment/")
    fun sendComment(@Body params: Map<String, String>): Observable<ResponseWrapper<CmyCommentEntity>>

    /**
     * 回复帖子
     */
    @POST("circle/send_comment/")
    fun sendCircleComment(@Body params: Map<String, String>): Observable<ResponseWrapper<CmyCommentEntity>>

    /**
     * 获取表情数据
     */
    @GET("common/kaomoji/ ")
    fun getKaomojis(): Observable<ResponseWrapper<EmojiDataEntity>>

    /**
     * 获取帖子
     */
    @GET("common/list_reply/")
    fun listReplies(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseWrapper<HotReplyListEntity>>

    /**
     * 获取热帖
     */
    @GET("common/list_reply/")
    fun listHotReplies(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseWrapper<HotReplyListEntity>>

    /**
     * 通用收藏接口
     */
    @POST("common/comm_collect/")
    fun collectComment(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseWrapper<Any>>

    /**
     * 通用收藏列表
     */
    @GET("common/list_comm_collect/")
    fun getCollects(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseBody>

    /**
     * 通用分享上报
     */
    @POST("/common/comm_share/")
    fun shareComment(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<ResponseWrapper<Any>>

    companion object
}
