/*
 * Retrofit endpoints for topic data. Carousel posts and the per-hour hot topic come back as RxJava
 * Observables, while hot topic groups are fetched with a suspend call for coroutine callers.
 */
package com.zaltatro.moe.subject.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.self.entity.IndexEntity
import com.zaltatro.moe.subject.entity.RecommendSubjectEntity
import io.reactivex.Observable
import retrofit2.http.GET

interface TopicApi {
    @GET("topic/list_index_topic_carousel/")
    fun loadCarouselTopics(): Observable<ResponseWrapper<List<Post>>>

    @GET("topic/list_hot_topic2/")
    suspend fun loadHotTopics(): ResponseWrapper<List<RecommendSubjectEntity>>

    @GET("topic/get_hot_topic_per_hour/")
    fun loadHotTopicPerHour(): Observable<ResponseWrapper<IndexEntity.Topic>>
}
