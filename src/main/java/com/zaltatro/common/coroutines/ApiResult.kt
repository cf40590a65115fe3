/*
 * Wraps the outcome of one network call as either the ResponseWrapper that came back or the
 * Throwable that ended it. The Throwable constructor turns the exception into a numeric failure
 * code and a display message. toUIGeter copies either the wrapper's own success flag, message and
 * code, or the local failure code and message, into a UIGeter. dispatchCallback then maps a
 * UIGeter and the list read from it onto one callback code.
 */
package com.zaltatro.common.coroutines

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.common.kotlin.getStringRes
import org.json.JSONException
import retrofit2.HttpException
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ApiResult<T> {

    /**
     * Stays 200 only after the wrapper constructor; the Throwable constructor always overwrites it
     * with a failure code, so isOk tells the two constructors apart.
     */
    private var statusCode: Int = 200
    private var data: ResponseWrapper<T>? = null
    private var errorMessage: String? = null

    constructor(t: ResponseWrapper<T>) {
        statusCode = 200
        data = t
    }

    constructor(throwable: Throwable) {
        data = null
        // 32502: network unreachable or timed out, 32501: unusable server response, 32504: any other failure
        statusCode = 32504
        // ConnectException, UnknownHostException and SocketTimeoutException are IOExceptions too,
        // so this test must run before the IOException branch, or they would get 32501 instead of
        // 32502.
        if (throwable is ConnectException || throwable is UnknownHostException ||
            throwable is SocketTimeoutException) {
            statusCode = 32502
        } else if (throwable is HttpException ||
            throwable is IOException ||
            throwable is JSONException ||
            throwable is EOFException ||
            throwable is retrofit2.adapter.rxjava2.HttpException) {
            statusCode = 32501
        }

        // The message is chosen apart from the code: a timeout gets fixed text, HTTP 404 and 500
        // map to string resources, other statuses and other exceptions are shown with their number
        // or message.
        errorMessage = when (throwable) {
            is SocketTimeoutException -> {
                "请求超时"
            }
            is HttpException -> {
                // For example, an HttpException with code 503 takes the else branch, and its
                // message ends with 503.
                when (throwable.code()) {
                    404 -> getStringRes(R.string.other_net_err)
                    500 -> getStringRes(R.string.server_err)
                    else -> "出现了一个错误,类型为: ${throwable.code()}"
                }
            }
            is EOFException, is JSONException -> {
                getStringRes(R.string.server_err)
            }
            is ConnectException, is UnknownHostException -> {
                getStringRes(R.string.other_net_err)
            }
            else -> {
                "出现了一个错误:${throwable.message}"
            }
        }
    }

    fun getData(): ResponseWrapper<T>? {
        return data
    }

    private fun isOk(): Boolean {
        return statusCode == 200
    }

    fun getReturnObject(): T? {
        return data?.data
    }

    fun toUIGeter(): UIGeter {
        val uiGeter = UIGeter()
        if (this.isOk()) {
            // The call returned a wrapper, so its own success flag, message and code are passed on
            // as they are.
            uiGeter.setSuccess(data?.isSuccess() ?: false)
            uiGeter.setMessage(data?.message)
            uiGeter.returnCode = data?.statusCode ?: 32502
            uiGeter.setReturnObject(getReturnObject())
        } else {
            // Only the Throwable constructor reaches this branch, and it leaves data null, so
            // success is false and the return object is null.
            uiGeter.setSuccess(data?.isSuccess() ?: false)
            uiGeter.setMessage(errorMessage)
            uiGeter.returnCode = statusCode
            uiGeter.setReturnObject(getReturnObject())
        }
        return uiGeter
    }

    companion object {
        // Reports 32500 for a non-empty result, 32503 for an empty one, otherwise the failure code
        fun <T> dispatchCallback(data: List<T>?, uiGeter: UIGeter?, callback: BaseLogic.LogicCallback?) {
            // Without a UIGeter there is nothing to report, so the callback is not called at all.
            if (uiGeter == null) return

            // For example, a successful UIGeter with a null or empty list reports 32503 and one
            // with three items reports 32500, while a failed one passes on its own returnCode,
            // such as 32502.
            if (uiGeter.isSuccess) {
                if (!data.isNullOrEmpty()) {
                    callback?.onLogicCallback(uiGeter, 32500)
                } else {
                    callback?.onLogicCallback(uiGeter, 32503)
                }
            } else {
                callback?.onLogicCallback(uiGeter, uiGeter.returnCode)
            }
        }
    }
}
