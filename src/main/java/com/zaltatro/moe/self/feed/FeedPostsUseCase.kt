/*
 * Loads a feed page of posts from the search endpoint and, when asked, puts carousel topic posts
 * ahead of page 1. The ids of those carousel posts stay in seenPostIds across calls, so later
 * pages drop posts the carousel already shows. Filtering therefore relies on page 1 being built
 * and emitted before later pages, and on one instance serving a single feed.
 */
package com.zaltatro.moe.self.feed

import android.util.SparseArray
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.search.api.SearchApi
import com.zaltatro.moe.search.loader.SearchPostsUseCase
import com.zaltatro.moe.subject.api.TopicApi
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class FeedPostsUseCase(
    searchAPI: SearchApi,
    private val topicAPI: TopicApi
) : BaseUseCase<ResponseWrapper<List<Post>>, FeedPostsUseCase.Params>() {

    private val searchPosts = SearchPostsUseCase(searchAPI)

    /**
     * Only the keys matter; a non-null get means that post id came from the carousel.
     */
    private val seenPostIds = SparseArray<Any>()

    override fun buildObservable(params: Params): Observable<ResponseWrapper<List<Post>>> {
        val searchedPosts = searchPosts
            .buildObservable(SearchPostsUseCase.Params(params.index, params.size, params.key))
            .map { ResponseWrapper(it.statusCode, it.message, it.data?.hits) }

        if (!params.includeCarouselTopic) {
            return searchedPosts
        }

        if (params.index == 1) {
            // Cleared when the request is built, then refilled only when the zipped response
            // arrives.
            seenPostIds.clear()
            return Observable.zip(
                topicAPI.loadCarouselTopics()
                    .onErrorReturn { ResponseWrapper<List<Post>>(message = ErrorMessages.getErrorMessage(it).toString()) },
                searchedPosts,
                BiFunction { topicResp: ResponseWrapper<List<Post>>, topicsLoader: ResponseWrapper<List<Post>> ->
                    if (!topicsLoader.isSuccess()) return@BiFunction topicsLoader

                    val mergedPosts = ArrayList<Post>()
                    //先添加轮播话题，并记下其帖子id
                    val carouselTopics = topicResp.data
                    // With carousel ids 5 and 9 and search hits 3, 5 and 7, the merged list is 5,
                    // 9, 3, 7.
                    if (!carouselTopics.isNullOrEmpty()) {
                        carouselTopics.forEach { seenPostIds.put(it.post_id, true) }
                        mergedPosts.addAll(carouselTopics)
                    }
                    //再添加去掉已在轮播中的帖子后的搜索结果
                    val posts = topicsLoader.data
                    if (!posts.isNullOrEmpty()) {
                        if (seenPostIds.size() > 0) {
                            val p = ArrayList<Post>()
                            for (post in posts) {
                                if (seenPostIds.get(post.post_id) == null) {
                                    p.add(post)
                                }
                            }
                            mergedPosts.addAll(p)
                        } else {
                            mergedPosts.addAll(posts)
                        }
                    }

                    ResponseWrapper(topicsLoader.statusCode, topicsLoader.message, mergedPosts)
                })
        } else {
            // Later pages filter against the ids from the last page 1: with seen ids 5 and 9, hits
            // 9 and 11 become just 11. A null or empty page gives an empty list, not null.
            return searchedPosts.map {
                val newList = ArrayList<Post>()
                val posts = it.data
                if (!posts.isNullOrEmpty()) {
                    if (seenPostIds.size() > 0) {
                        val p = ArrayList<Post>()
                        for (post in posts) {
                            if (seenPostIds.get(post.post_id) == null) {
                                p.add(post)
                            }
                        }
                        newList.addAll(p)
                    } else {
                        newList.addAll(posts)
                    }
                }
                ResponseWrapper(it.statusCode, it.message, newList)
            }
        }
    }

    class Params(
        val index: Int,
        val size: Int,
        val key: String,
        val includeCarouselTopic: Boolean
    )
}
