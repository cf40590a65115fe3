/*
 * Base for list responses whose list only Gson fills; callers just read it.
 */
package com.zaltatro.moe.plan.entity

import com.google.gson.annotations.SerializedName

open class ListResult<T> {

    @SerializedName("list")
    var list: List<T>? = null
            private set
}
