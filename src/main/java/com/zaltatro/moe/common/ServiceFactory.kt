/*
 * Creates a Retrofit service via the shared client; a null class fails the non-null assertion.
 */
package com.zaltatro.moe.common

fun <T> createService(c: Class<T>?): T {
    return RetrofitApiClient.getInstance().createService(c!!)
}
