/*
 * Gson-mapped response envelope; isSuccess holds only when status_code is 0, and message or data
 * may be null.
 */
package com.zaltatro.moe.base

import com.google.gson.annotations.SerializedName

class ResponseWrapper<T>(
    @SerializedName("status_code")
    val statusCode: Int = -1,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("data")
    val data: T? = null
) {
    fun isSuccess() = statusCode == 0
}
