/*
 * Turns failures and unsuccessful response wrappers into text for the user, with one fixed
 * server-error default.
 */
package com.zaltatro.moe.common

import com.zaltatro.moe.base.ResponseWrapper
import retrofit2.HttpException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object ErrorMessages {
    /**
     * MoeException messages pass through, HTTP errors get the fixed text, and network and all
     * other errors give empty text.
     */
    fun getErrorMessage(e: Throwable): CharSequence =
            when (e) {
                is MoeException -> e.message.orEmpty()
                is HttpException -> "啊哦，服务器开了会小差"
                is SocketTimeoutException,
                is SocketException,
                is UnknownHostException -> ""
                else -> ""
            }

    fun getErrorMessage(response: ResponseWrapper<*>): CharSequence {
        val defaultMsg = "啊哦，服务器开了会小差"
        // A failure with an empty message and a success with null data both give the default; a
        // success with data gives empty text.
        return when {
            !response.isSuccess() -> response.message?.takeIf { it.isNotEmpty() }
                    ?: defaultMsg
            response.isSuccess() && response.data == null ->
                defaultMsg
            else -> ""
        }
    }
}
