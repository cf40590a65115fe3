/*
 * Builds the post search request from a page index, page size and query text, and returns the
 * SearchApi Observable unchanged.
 */
package com.zaltatro.moe.search.loader

import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.BaseUseCase
import com.zaltatro.moe.search.api.SearchApi
import com.zaltatro.moe.search.entity.SearchResult
import io.reactivex.Observable

class SearchPostsUseCase(private val api: SearchApi) : BaseUseCase<ResponseWrapper<SearchResult>, SearchPostsUseCase.Params>() {

    override fun buildObservable(params: Params): Observable<ResponseWrapper<SearchResult>> {
        // Params(2, 20, "cat") becomes the query q=cat, page_index=2, page_size=20.
        return api.searchBlockPosts(
            mapOf(
                "q" to params.key,
                "page_index" to params.index,
                "page_size" to params.size
            )
        )
    }

    class Params(
        val index: Int,
        val size: Int,
        val key: String
    )
}
