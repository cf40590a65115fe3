/*
 * Receives a request's response wrapper, or null, after it completes.
 */
package com.zaltatro.moe.common.kotlin.coroutines

import com.zaltatro.moe.base.ResponseWrapper

interface ResultCallback<T> {
    fun onResult(response: ResponseWrapper<T>?)
}
