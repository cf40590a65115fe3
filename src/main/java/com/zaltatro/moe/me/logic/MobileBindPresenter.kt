/*
 * Sends one signed request through UserApi.circleMoveRefresh and reports the outcome to optional
 * views. submit uses a loading flag to block overlapping calls, shows the loading view, runs the
 * call on the io scheduler and delivers results on the main thread. onNext either invokes
 * onSuccess or shows the server's message, and onComplete or onError clear the flag. cancel
 * disposes the stored subscription and resets the state itself.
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

class MobileBindPresenter(private var loadingView: LoadingView? = null, private var messageView: TitleCallback? = null, private var onSuccess: (() -> Unit)? = null) {

    private val api = RetrofitApiClient.getInstance().createService(UserApi::class.java)

    /**
     * Captured in onSubscribe so cancel can stop the request that is in flight.
     */
    private var disposable: Disposable? = null

    private var loading = false

    fun submit() {
        // Ignores repeat taps while a request is in flight; loading is cleared in onComplete,
        // onError or cancel.
        if (loading) return

        loading = true

        loadingView?.show()

        // The map starts empty, so the request carries only what signParams returns for it.
        val map = ApiSigner.signParams(LinkedHashMap<String, String>(), null)

        api.circleMoveRefresh(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseWrapper<Any>> {
            override fun onComplete() {
                loading = false
                loadingView?.hide()
            }

            override fun onSubscribe(d: Disposable) {
                disposable = d
            }


            override fun onNext(t: ResponseWrapper<Any>) {
                if (t.isSuccess()) {
                    onSuccess?.invoke()
                } else {
                    messageView?.setTitleText(t.message)
                }
            }

            override fun onError(e: Throwable) {
                loading = false
                loadingView?.hide()

                // An IOException is treated as a network failure and shows other_net_err. Any
                // other throwable shows server_err.
                messageView?.setTitleRes(if (e is java.io.IOException) R.string.other_net_err else R.string.server_err)
            }
        })
    }

    fun cancel() {
        disposable?.dispose()
        // A disposed observer gets neither onComplete nor onError, so the flag and the loading
        // view are reset here. Otherwise every later submit would be ignored.
        if (loading) {
            loading = false
            loadingView?.hide()
        }
    }
}
