/*
 * Gson fills a type tag and a payload from JSON; outside code can only read the payload.
 */
package com.zaltatro.moe.common.entity

import com.google.gson.annotations.SerializedName

/**
 * 带类型标记的数据项
 */
class TypedDataEntity<T> {
    @SerializedName("obj_type")
    private var objType: Int = 0
    @SerializedName("obj_data")
    var objData: T? = null
        private set
}
