/*
 * Turns RxJava network results into BaseLogic callbacks. Each observer carries a caller code, and
 * every outcome reaches onLogicCallback as a UIGeter with that code passed through an offset
 * helper. The helper depends on the case: success, failed response, connection error, HTTP or IO
 * error, or any other error. Error text is loaded from string resources through the application
 * instance.
 */
package com.zaltatro.moe.net

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.common.kotlin.addOffset32501
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.offsetBy404
import com.zaltatro.moe.common.kotlin.offsetBy32501
import com.zaltatro.moe.common.kotlin.offsetBy32502
import io.reactivex.observers.DisposableObserver
import java.io.IOException
import java.net.ConnectException
import retrofit2.adapter.rxjava2.HttpException

/**
 * 返回结果包装
 *
 */
object ResponseCallbacks {

    /**
     * Creates a fresh observer per request, which pairs the callback with the code it reports
     * under.
     */
    fun <T> createObserver(logicCallback: BaseLogic.LogicCallback, code: Int): DisposableObserver<T> {
        return CallbackObserver(logicCallback, code)
    }

    private class CallbackObserver<T>(private val logicCallback: BaseLogic.LogicCallback, private val code: Int) : DisposableObserver<T>() {

        override fun onComplete() {

        }

        /**
         * A ResponseWrapper copies its success flag, message and status code. Its data is attached
         * only on success, which reports under offsetBy200; a failed wrapper reports under
         * offsetBy404.
         */
        override fun onNext(t: T & Any) {
            val geter = UIGeter()
            if (t is ResponseWrapper<*>) {
                geter.isSuccess = t.isSuccess()
                geter.message = t.message
                geter.returnCode = t.statusCode
                if (t.isSuccess()) {
                    geter.returnObject = t.data
                    logicCallback.onLogicCallback(geter, code.offsetBy200())
                } else {
                    logicCallback.onLogicCallback(geter, code.offsetBy404())
                }
            } else {
                // A value that is not a ResponseWrapper is reported as a failure with an empty
                // UIGeter.
                logicCallback.onLogicCallback(geter, code.offsetBy404())
            }
        }

        override fun onError(throwable: Throwable) {
            val errMes: String
            val code: Int
            // ConnectException is tested first because it is also an IOException and would
            // otherwise land in the server error branch.
            if (throwable is ConnectException) {
                errMes = getString(R.string.other_net_err)
                // The local code shadows the field, so the caller's code is read through
                // this.code.
                code = this.code.offsetBy32502()
            } else if (throwable is HttpException || throwable is retrofit2.HttpException || throwable is IOException) {
                errMes = getString(R.string.server_err)
                code = this.code.offsetBy32501()
            } else {
                errMes = getString(R.string.server_err_whit_code)
                code = this.code.addOffset32501()
            }
            val geter = UIGeter()
            geter.isSuccess = false
            geter.message = errMes
            logicCallback.onLogicCallback(geter, code)
        }
    }

    /**
     * Resolves a string resource through the application instance, so it works without an
     * Activity.
     */
    fun getString(id: Int): String {
        return MyApplication.getInstance().application.getString(id)
    }
}
