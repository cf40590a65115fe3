/*
 * Shows an error toast for a failed Retrofit call, then hands the failure to the subclass through
 * onRequestError. Subclasses supply onResponse.
 */
package com.zaltatro.common.login

import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.net.ResponseCallbacks

import java.io.IOException
import java.net.ConnectException

import retrofit2.adapter.rxjava2.HttpException

abstract class ToastErrorCallback<T> : retrofit2.Callback<T> {

    override fun onFailure(call: retrofit2.Call<T>?, e: Throwable) {
        // ConnectException is an IOException, so it is checked first. HTTP errors and other
        // IOExceptions fall to server_err.
        val errorInfo: String = when {
            e is ConnectException -> ResponseCallbacks.getString(R.string.other_net_err)
            e !is HttpException && e !is retrofit2.HttpException && e !is IOException -> ResponseCallbacks.getString(R.string.server_err_whit_code)
            else -> ResponseCallbacks.getString(R.string.server_err)
        }
        ToastUtils.show(MyApplication.getContext(), errorInfo)
        onRequestError(call, e)
    }

    abstract fun onRequestError(call: retrofit2.Call<T>?, t: Throwable)
}
