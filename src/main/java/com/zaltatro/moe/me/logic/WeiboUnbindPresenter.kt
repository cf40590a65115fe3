/*
 * Sends one signed unbind request through UserApi.circleMoveUnbind and reports the outcome to
 * optional views. A loading flag blocks overlapping calls, and the request runs on the io
 * scheduler with results on the main thread. On success the listener's onUnbound runs before the
 * success message appears, while a failed response shows the server's message. cancel disposes the
 * subscription and clears the loading state itself.
 */
package com.zaltatro.moe.me.logic

import com.jalratia.wsing.api.ApiSigner
import com.zaltatro.moe.R
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.me.api.UserApi
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WeiboUnbindPresenter(private var loadingView: LoadingView? = null, private var messageView: TitleCallback? = null, private var listener: WeiboUnbindPresenter.UnbindListener? = null) {
    private val api = RetrofitApiClient.getInstance().createService(UserApi::class.java)

    /**
     * Captured in onSubscribe so cancel can stop the request that is in flight.
     */
    private var disposable: Disposable? = null

    private var loading = false

    /**
     * 解除绑定
     */
    fun unbindWeibo() {
        // Ignores repeat calls while a request is in flight; loading is cleared in onComplete,
        // onError or cancel.
        if (loading) return

        loading = true

        loadingView?.show()

        // The map starts empty, so the request carries only what signParams returns for it.
        val map = ApiSigner.signParams(LinkedHashMap<String, String>(), null)

        api.circleMoveUnbind(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseWrapper<Any>> {
            override fun onComplete() {
                loading = false
                loadingView?.hide()
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }


            override fun onNext(t: ResponseWrapper<Any>) {
                if (t.isSuccess()) {
                    listener?.onUnbound()
                    messageView?.setTitleRes(R.string.unbind_weibo_success)
                } else {
                    messageView?.setTitleText(t.message)
                }
            }

            override fun onError(e: Throwable) {
                loading = false
                loadingView?.hide()

                // An IOException means a network failure and shows other_net_err. Any other
                // throwable shows server_err.
                messageView?.setTitleRes(if (e is java.io.IOException) R.string.other_net_err else R.string.server_err)
            }
        })
    }

    fun cancel() {
        disposable?.dispose()
        if (loading) {
            // After dispose, neither onComplete nor onError arrives, so the flag is reset here.
            // Otherwise later unbindWeibo calls would stay blocked.
            loading = false
            loadingView?.hide()
        }
    }

    interface UnbindListener {
        fun onUnbound()
    }
}
