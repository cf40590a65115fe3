package com.zaltatro.moe.common

fun <T> createService(c: Class<T>?): T {
    return ApiClient2.instance.createService(c!!)
}
