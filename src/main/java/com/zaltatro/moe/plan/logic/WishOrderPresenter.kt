/*
 * Polls an order's status until it is paid or a timeout elapses, then hands the result to the
 * share callback. shareLink resets state, shows loading and arms the timeout. loadShareInfo starts
 * the poll, and each unpaid response or error schedules another request 500 ms later through the
 * handler. The timeout only sets timedOut, and the next response then ends the loop by delivering
 * the order or showing the error. The handler holds the presenter weakly, and release clears
 * pending messages so no poll runs afterwards.
 */
package com.zaltatro.moe.plan.logic

import android.os.Handler
import android.os.Message
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.usecase.DefaultObserver
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.order.api.OrderApi
import com.zaltatro.moe.order.entity.OrderStatusEntity
import com.zaltatro.moe.order.usecase.OrderDetailUseCase
import com.zaltatro.moe.plan.entity.WishShareEntity
import java.lang.ref.WeakReference

class WishOrderPresenter(
        private var view: WishShareContract.Callback?,
        private var loadingView: LoadingView?,
        private var errorView: StatusView?,
        private val orderId: String,
        private var shareEntity: WishShareEntity?,
        private val timeoutMs: Long
) : WishShareContract.Presenter {

    companion object {
        private val MSG_TIMEOUT = 1
        private val MSG_POLL = 2
        private val POLL_DELAY_MS = 500L
    }

    private val handler = WishOrderHandler(this)

    private var orderUseCase: OrderDetailUseCase? = null

    private var timedOut = false

    /**
     * Handler() binds to the Looper of the constructing thread, so polls and the timeout run
     * there. The weak reference lets the presenter be collected while messages are still queued.
     */
    private class WishOrderHandler(presenter: WishOrderPresenter) : Handler() {

        private val presenterRef: WeakReference<WishOrderPresenter> = WeakReference(presenter)

        override fun handleMessage(msg: Message) {
            val presenter = presenterRef.get()
            when (msg.what) {
                MSG_TIMEOUT -> presenter?.timedOut = true
                MSG_POLL -> presenter?.loadShareInfo()
            }
        }
    }

    override fun getShareEntity(): WishShareEntity? {
        return shareEntity
    }

    override fun loadShareInfo() {
        if (orderUseCase == null) {
            val api = RetrofitApiClient.getInstance().createService<OrderApi>(OrderApi::class.java)
            orderUseCase = OrderDetailUseCase(api)
        }
        orderUseCase?.execute(object : DefaultObserver<ResponseWrapper<OrderStatusEntity>>() {
            override fun onNext(t: ResponseWrapper<OrderStatusEntity>) {
                val wishOrder = t.data
                if (t.isSuccess() && wishOrder != null) {
                    shareEntity?.curMoney = wishOrder.trainMoney
                    // A poll that arrives after the timeout still delivers the last status, even
                    // if the order is unpaid.
                    if (wishOrder.isPaid() || timedOut) {
                        errorView?.showContent()
                        loadingView?.hide()
                        view?.onShareResult(wishOrder)
                    } else {
                        // Removing first keeps at most one poll pending.
                        handler.removeMessages(MSG_POLL)
                        handler.sendEmptyMessageDelayed(MSG_POLL, POLL_DELAY_MS)
                    }
                } else {
                    handleError(ErrorMessages.getErrorMessage(t))
                }
            }

            override fun onError(e: Throwable) {
                handleError(ErrorMessages.getErrorMessage(e))
            }

            // Errors are retried silently until the timeout has fired, and only then are they
            // shown.
            private fun handleError(error: CharSequence) {
                if (timedOut) {
                    loadingView?.hide()
                    errorView?.show(error)
                } else {
                    handler.removeMessages(MSG_POLL)
                    handler.sendEmptyMessageDelayed(MSG_POLL, POLL_DELAY_MS)
                }
            }
        }, OrderDetailUseCase.OrderIdParams(orderId))
    }

    override fun shareLink() {
        // Clearing every message cancels any poll or timeout left from an earlier attempt before
        // the timeout is rearmed.
        handler.removeCallbacksAndMessages(null)
        timedOut = false
        errorView?.showContent()
        loadingView?.show()
        handler.removeMessages(MSG_TIMEOUT)
        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeoutMs)
    }

    override fun release() {
        handler.removeCallbacksAndMessages(null)
        orderUseCase?.cancel()
        view = null
    }
}
