/*
 * Builds DisposableObservers that connect Rx streams to screen helpers. Each one shows a loading
 * view when subscribed and hides it on every item or error. The ResponseWrapper observers split
 * each item on isSuccess: successes go to a callback, and failures become a message from
 * ErrorMessages shown through a title callback or a status view. The factory functions at the end
 * only choose a class and pass the arguments in its constructor's order. Every view and callback
 * is nullable and is skipped when null.
 */
package com.zaltatro.moe.base.usecase

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.ErrorMessages
import io.reactivex.observers.DisposableObserver

object ObserverHelper {

    /**
     * Reports failures through the title callback and passes successful data to onSuccess without
     * a null check.
     */
    class LoadingResultObserver<T>(
        private val loading: LoadingView?,
        private val onSuccess: ((T) -> Unit)?,
        private val title: TitleCallback?
    ) : DisposableObserver<ResponseWrapper<T>>() {
        // Called when the subscription starts.
        override fun onStart() {
            loading?.show()
        }

        override fun onNext(response: ResponseWrapper<T>) {
            loading?.hide()
            if (response.isSuccess()) {
                // The cast to T is unchecked, so a successful response with null data still
                // reaches onSuccess, unlike in LoadingDataObserver.
                onSuccess?.invoke(response.data as T)
            } else {
                // A failed response arrives as an item, not an Rx error, so the message is built
                // from the response itself.
                title?.setTitleText(ErrorMessages.getErrorMessage(response))
            }
        }

        override fun onError(e: Throwable) {
            loading?.hide()
            title?.setTitleText(ErrorMessages.getErrorMessage(e))
        }

        /**
         * Completion leaves the loading view alone, so a stream that completes without emitting
         * leaves it shown.
         */
        override fun onComplete() {
        }
    }

    /**
     * Same as LoadingResultObserver, except that success also needs non-null data.
     */
    class LoadingDataObserver<T>(
        private val loading: LoadingView?,
        private val onSuccess: ((T) -> Unit)?,
        private val title: TitleCallback?
    ) : DisposableObserver<ResponseWrapper<T>>() {
        // Called when the subscription starts.
        override fun onStart() {
            loading?.show()
        }

        override fun onNext(response: ResponseWrapper<T>) {
            loading?.hide()
            // A successful response with null data takes the failure branch and gets a message
            // built from that response.
            if (response.isSuccess() && response.data != null) {
                onSuccess?.invoke(response.data!!)
            } else {
                title?.setTitleText(ErrorMessages.getErrorMessage(response))
            }
        }

        override fun onError(e: Throwable) {
            loading?.hide()
            title?.setTitleText(ErrorMessages.getErrorMessage(e))
        }

        override fun onComplete() {
        }
    }

    /**
     * Passes the whole wrapper on success, so the callback can read more than data.
     */
    class RawResultObserver<T>(
        private val loading: LoadingView?,
        private val onResult: ((ResponseWrapper<T>) -> Unit)?,
        private val title: TitleCallback?
    ) : DisposableObserver<ResponseWrapper<T>>() {
        // Called when the subscription starts.
        override fun onStart() {
            loading?.show()
        }

        override fun onNext(response: ResponseWrapper<T>) {
            loading?.hide()
            if (response.isSuccess()) {
                onResult?.invoke(response)
            } else {
                title?.setTitleText(ErrorMessages.getErrorMessage(response))
            }
        }

        override fun onError(e: Throwable) {
            loading?.hide()
            title?.setTitleText(ErrorMessages.getErrorMessage(e))
        }

        override fun onComplete() {
        }
    }

    /**
     * Reports failures through the status view instead of a title callback.
     */
    class ToastResultObserver<T>(
        private val statusView: StatusView?,
        private val loading: LoadingView?,
        private val onSuccess: ((T) -> Unit)?
    ) : DisposableObserver<ResponseWrapper<T>>() {
        // Called when the subscription starts.
        override fun onStart() {
            // The status view is set to its content state before loading starts, and later
            // failures go through statusView.show.
            statusView?.showContent()
            loading?.show()
        }

        override fun onNext(response: ResponseWrapper<T>) {
            loading?.hide()
            if (response.isSuccess()) {
                onSuccess?.invoke(response.data as T)
            } else {
                statusView?.show(ErrorMessages.getErrorMessage(response))
            }
        }

        override fun onError(e: Throwable) {
            loading?.hide()
            statusView?.show(ErrorMessages.getErrorMessage(e))
        }

        override fun onComplete() {
        }
    }

    /**
     * Status-view counterpart of LoadingDataObserver: null data on success counts as a failure.
     */
    class ToastDataObserver<T>(
        private val statusView: StatusView?,
        private val loading: LoadingView?,
        private val onSuccess: ((T) -> Unit)?
    ) : DisposableObserver<ResponseWrapper<T>>() {
        // Called when the subscription starts.
        override fun onStart() {
            statusView?.showContent()
            loading?.show()
        }

        override fun onNext(response: ResponseWrapper<T>) {
            loading?.hide()
            if (response.isSuccess() && response.data != null) {
                onSuccess?.invoke(response.data!!)
            } else {
                statusView?.show(ErrorMessages.getErrorMessage(response))
            }
        }

        override fun onError(e: Throwable) {
            loading?.hide()
            statusView?.show(ErrorMessages.getErrorMessage(e))
        }

        override fun onComplete() {
        }
    }

    /**
     * Takes plain items rather than ResponseWrapper, so deciding success and failure is left to
     * the two callbacks.
     */
    class CallbackObserver<T>(
        private val loading: LoadingView?,
        private val onNext: ((T) -> Unit)?,
        private val onError: ((Throwable) -> Unit)?
    ) : DisposableObserver<T>() {
        // Called when the subscription starts.
        override fun onStart() {
            loading?.show()
        }

        /**
         * The T & Any parameter type means each item is non-null; the loading view is hidden again
         * on every item.
         */
        override fun onNext(t: T & Any) {
            loading?.hide()
            onNext?.invoke(t)
        }

        override fun onError(e: Throwable) {
            loading?.hide()
            onError?.invoke(e)
        }

        override fun onComplete() {
        }
    }

    /**
     * Every argument defaults to null, so observeResult<T>() alone returns an observer that reacts
     * to nothing.
     */
    fun <T> observeResult(
        loading: LoadingView? = null,
        title: TitleCallback? = null,
        onSuccess: ((T) -> Unit)? = null
    ): DisposableObserver<ResponseWrapper<T>> {
        return LoadingResultObserver(loading, onSuccess, title)
    }

    fun <T> observeData(
        loading: LoadingView? = null,
        title: TitleCallback? = null,
        onSuccess: ((T) -> Unit)? = null
    ): DisposableObserver<ResponseWrapper<T>> {
        return LoadingDataObserver(loading, onSuccess, title)
    }

    fun <T> observeDataWithToast(
        loading: LoadingView?,
        statusView: StatusView?,
        onSuccess: ((T) -> Unit)?
    ): DisposableObserver<ResponseWrapper<T>> {
        // The constructor takes statusView before loading, which is the reverse of this function's
        // parameter order.
        return ToastDataObserver(statusView, loading, onSuccess)
    }

    fun <T> observeResultWithToast(
        loading: LoadingView?,
        statusView: StatusView?,
        onSuccess: ((T) -> Unit)?
    ): DisposableObserver<ResponseWrapper<T>> {
        return ToastResultObserver(statusView, loading, onSuccess)
    }

    fun <T> observeRaw(
        loading: LoadingView?,
        title: TitleCallback?,
        onResult: ((ResponseWrapper<T>) -> Unit)?
    ): DisposableObserver<ResponseWrapper<T>> {
        return RawResultObserver(loading, onResult, title)
    }

    fun <T> observeCallbacks(
        loading: LoadingView?,
        onNext: ((T) -> Unit)?,
        onError: ((Throwable) -> Unit)?
    ): DisposableObserver<T> {
        return CallbackObserver(loading, onNext, onError)
    }
}
