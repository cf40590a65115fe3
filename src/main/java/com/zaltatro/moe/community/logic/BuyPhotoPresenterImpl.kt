/*
 * Implements the photo purchase presenter by creating a BuyPostPhotoUseCase on first use and
 * running it with an observer built by ObserverHelper.observeData. On success, the result is
 * tagged with the request's post id and image ids and handed to the listener. cancel stops the use
 * case and drops it, so the next buy builds a fresh one.
 */
package com.zaltatro.moe.community.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.community.api.CommunityApi

class BuyPhotoPresenterImpl(private var callback: BuyPhotoContract.BuySuccessListener?,
                            private var subscribeScheduler: LoadingView?,
                            private var observeScheduler: TitleCallback?) : BuyPhotoContract.BuyPhotoPresenter {
    /**
     * Creates the Retrofit service on first access; NONE mode does no locking.
     */
    private val apiLazy: Lazy<CommunityApi> = lazy(LazyThreadSafetyMode.NONE) {
        RetrofitApiClient.getInstance().createService(CommunityApi::class.java)
    }

    private var useCase: BuyPostPhotoUseCase? = null

    override fun buy(postId: String, imgIds: Collection<String>) {
        // An empty image id list returns without a request or a callback.
        if (imgIds.isEmpty()) return
        if (null == useCase) {
            useCase = BuyPostPhotoUseCase(getApi())
        }
        // The two constructor values are passed straight to ObserverHelper.observeData together
        // with the success handler.
        useCase?.execute(ObserverHelper.observeData(subscribeScheduler, observeScheduler) { data ->
            data.setRequest(postId, imgIds)
            callback?.onSuccess(data)
        }, BuyPostPhotoUseCase.BuyPostPhotoParams(postId, imgIds))
    }

    override fun cancel() {
        useCase?.cancel()
        useCase = null
    }

    private fun getApi(): CommunityApi {
        return apiLazy.value
    }
}
