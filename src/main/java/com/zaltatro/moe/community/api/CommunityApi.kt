/*
 * Retrofit declarations for the community endpoints. Each call returns an RxJava Observable of
 * ResponseWrapper. GET calls send no parameters or a post_id query; POST calls send a map as the
 * request body. @JvmSuppressWildcards keeps these generic types free of Java wildcards.
 */
package com.zaltatro.moe.community.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.community.entity.BuyPostPhotoResult
import com.zaltatro.moe.community.entity.HotCircleListEntity
import com.zaltatro.moe.community.entity.HotPostEntity
import com.zaltatro.moe.community.entity.Post
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 社区相关 API
 */
@JvmSuppressWildcards
interface CommunityApi {

    /**
     * 获取社区列表
     *
     * @return 社区列表
     */
    @GET("circle/list_block/")
    fun getBlockList(): Observable<ResponseWrapper<HotCircleListEntity>>

    /**
     * 删除帖子
     */
    @POST("circle/del_post/")
    fun deletePost(
        @Body params: Map<String, String>
    ): Observable<ResponseWrapper<Any>>

    /**
     * 获取社区热帖列表
     *
     * @return 帖子列表
     */
    @GET("circle/get_hot_post_per_hour/")
    fun getHotPostsPerHour(): Observable<ResponseWrapper<HotPostEntity>>

    /**
     * 关注圈子
     */
    @POST("circle/attend_block/")
    fun attendBlock(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 获取相关帖子
     *
     * @param postId 帖子ID
     */
    @GET("circle/list_related_post/")
    fun getRelatedPosts(
        @Query("post_id")
        postId: Int
    ): Observable<ResponseWrapper<List<Post>>>

    /**
     * The body map is sent as given; the result is untyped, so callers only learn whether the call
     * succeeded.
     */
    @POST("circle/appeal/")
    fun appeal(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * Like appeal, this posts a map body and returns an untyped wrapper.
     */
    @POST("circle/move_block/")
    fun moveBlock(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 购买帖子图片
     */
    @POST("circle/post_buy_img/")
    fun buyPostImage(@Body params: Map<String, Any>): Observable<ResponseWrapper<BuyPostPhotoResult>>
}
