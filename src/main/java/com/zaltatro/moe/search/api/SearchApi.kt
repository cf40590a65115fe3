/*
 * Declares the Retrofit GET call that searches posts, sending each map entry as a query parameter
 * and emitting the wrapped SearchResult.
 */
package com.zaltatro.moe.search.api

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.search.entity.SearchResult
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap

@JvmSuppressWildcards
interface SearchApi {
    @GET("search/block_post/")
    fun searchBlockPosts(@QueryMap params: Map<String, Any>): Observable<ResponseWrapper<SearchResult>>
}
