/*
 * Retrofit declarations for the music endpoints: a paged GET for the music list and a POST that
 * sends exposure parameters as the request body. Both return their response inside ResponseWrapper
 * as an RxJava Observable.
 */
package com.zaltatro.moe.activity.choiceimage.music

import com.zaltatro.moe.activity.choiceimage.entity.MusicListEntity
import com.zaltatro.moe.base.ResponseWrapper
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MusicApi {

    /**
     * 加载音乐列表
     *
     * @param pageIndex 页码
     * @param pageSize 分页
     */
    @GET("circle/list_music/")
    fun getMusicList(
        @Query("page_index") pageIndex: Int,
        @Query("page_size") pageSize: Int
    ): Observable<ResponseWrapper<MusicListEntity>>

    /**
     * 曝光接口
     */
    @POST("circle/music_expose/")
    fun exposeMusic(@Body params: Map<String, String>): Observable<ResponseWrapper<Any>>

}
