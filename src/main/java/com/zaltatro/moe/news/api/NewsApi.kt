/*
 * Declares Retrofit endpoints for loading a post and for managing private message inboxes. Each
 * one returns an RxJava Observable of the app's ResponseWrapper. @JvmSuppressWildcards keeps
 * Kotlin from putting wildcard generic types into the Java signatures that Retrofit reads by
 * reflection, such as the Map and List types here.
 */
package com.zaltatro.moe.news.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.news.entity.ListChatEntity

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface NewsApi {

    /**
     * 获取帖子详细
     */
    @GET("circle/post_detail/")
    fun getPostDetail(
        @Query("post_id") postId: String,
        @Query("allow_null") allowNull: Int, // 是否允许为空 1 允许，0 不允许
        @Query("is_edit") isEdit: Int
    ): Observable<ResponseWrapper<Post>>

    /**
     * The user id fills the path segment, and the map is sent as the request body.
     */
    @POST("message/delete_message_inbox/{userId}/")
    fun deleteInboxMessage(@Path("userId") userId: String, @Body body: Map<String, String>): Observable<ResponseWrapper<Any>>


    /**
     * Every map entry becomes a query parameter, so callers choose the filters and paging keys.
     */
    @GET("message/get_private_message_inbox/")
    fun getPrivateMessageInbox(@QueryMap query: Map<String, Any>): Observable<ResponseWrapper<List<ListChatEntity>>>

    @POST("message/private_message_read_all_stranger/")
    fun markStrangerMessagesRead(@Body body: Map<String, String>): Observable<ResponseWrapper<Any>>
}
