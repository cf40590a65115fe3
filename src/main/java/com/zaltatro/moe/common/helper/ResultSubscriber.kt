/*
 * Observes a response stream, turns each response into a list with the supplied mapper, and
 * reports the outcome to a LogicCallback as a UIGeter plus a numeric code. handleResult sends
 * 32500 with the list, 32503 when the list is null or empty, and 32504 when the response is not a
 * success. onError sends 32502 for socket, timeout and unknown-host failures and 32501 for
 * anything else. Every report goes through dispatch, which delivers it on the main thread.
 */
package com.zaltatro.moe.common.helper

import android.os.Handler
import android.os.Looper
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.common.kotlin.toUIGeterBase
import retrofit2.HttpException
import java.lang.ref.Reference
import java.lang.ref.WeakReference
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 将响应映射为列表，并在主线程把结果回调给 LogicCallback
 */
open class ResultSubscriber<DATA, T>(callback: BaseLogic.LogicCallback, private val mapper: (ResponseWrapper<DATA>) -> List<T>?)
    : DefaultObserver<Any>() {

    /**
     * The callback is held weakly, so this subscriber does not keep it alive; once it is
     * collected, results are dropped silently.
     */
    private val callbackRef: Reference<BaseLogic.LogicCallback> = WeakReference(callback)

    private val handler: Handler by lazy(LazyThreadSafetyMode.NONE) {
        Handler(Looper.getMainLooper())
    }

    override fun onNext(o: Any) {
        handleResult(o as ResponseWrapper<DATA>)
    }

    open fun handleResult(t: ResponseWrapper<DATA>) {
        if (t.isSuccess()) {
            val datas = mapper(t)
            if (datas == null || datas.isEmpty()) {
                // 无数据
                dispatchError(t.message, 32503)
            } else {
                val geter = t.toUIGeterBase()
                geter.setReturnObject(datas)
                // 成功
                dispatch(geter, 32500)
            }
        } else {
            // 结果错误
            dispatchError(t.message, 32504)
        }
    }

    override fun onError(e: Throwable) {
        // 网络异常为 32502，其余为 32501
        val code = if (e is HttpException) {
            32501
        } else if (e is SocketTimeoutException || e is SocketException || e is UnknownHostException) {
            32502
        } else {
            32501
        }
        val uiGeter = UIGeter()
        uiGeter.message = ErrorMessages.getErrorMessage(e).toString()
        dispatch(uiGeter, code)
    }

    private fun dispatch(geter: UIGeter, code: Int) {
        // On the main thread the callback runs at once; otherwise it is posted, so it runs later,
        // in main-queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callbackRef.get()?.onLogicCallback(geter, code)
        } else {
            handler.post { callbackRef.get()?.onLogicCallback(geter, code) }
        }
    }

    private fun dispatchError(message: String?, messageCode: Int) {
        val uiGeter = UIGeter()
        uiGeter.message = message
        dispatch(uiGeter, messageCode)
    }
}
