/*
 * Retrofit interface for favorite-folder requests, each returning an RxJava Observable of
 * ResponseWrapper. The create, edit and collect-post calls are POSTs with a string map body; the
 * folder list is a GET keyed by user id.
 */
package com.zaltatro.moe.favorite.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Only createFolder and getFavoriteFolders return typed data; the others wrap Any.
 */
interface FavoriteApi {
    /**
     * 新建收藏夹
     */
    @POST("circle/create_collect_folder/")
    fun createFolder(@Body map: Map<String, String>): Observable<ResponseWrapper<FavoriteEntity>>

    /**
     * 编辑收藏夹
     */
    @POST("circle/edit_collect_folder/")
    fun editFolder(@Body map: Map<String, String>): Observable<ResponseWrapper<Any>>

    /**
     * 收藏列表接口
     */
    @GET("circle/collect_folder_list/")
    fun getFavoriteFolders(@Query("user_id") userId: String): Observable<ResponseWrapper<List<FavoriteEntity>>>

    /**
     * 收藏帖子接口
     */
    @POST("circle/collect_post/")
    fun collectPost(@Body map: Map<String, String>): Observable<ResponseWrapper<Any>>
}
