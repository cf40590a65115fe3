package com.zaltatro.moe.common

fun <T> createService(c: Class<T>?): T {
    return ApiClient2.getInstance().createService(c!!)
}
