/*
 * Receives one page of post search results from Gson, which fills hits and total from the matching
 * JSON keys.
 */
package com.zaltatro.moe.search.entity

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.community.entity.Post

class SearchResult {
    @SerializedName("hits")
    var hits: List<Post>? = null
        private set
    @SerializedName("total")
    private var total: Int = 0
}
