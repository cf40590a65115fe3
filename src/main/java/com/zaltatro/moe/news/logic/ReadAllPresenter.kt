/*
 * Marks all messages read through ReadAllUseCase, reporting loading to the LoadingView, messages
 * to the title view and success to the chat list view. release cancels the request and nulls all
 * three views, so later results reach no view.
 */
package com.zaltatro.moe.news.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.news.api.NewsApi

class ReadAllPresenter constructor(private var lifecycleProvide: LoadingView?, private var messageView: TitleCallback?, private var view: ChatListContract.ChatListView?) : ChatListContract.ChatListPresenter {
    private val readAllUseCase: ReadAllUseCase
    /**
     * Although declared after readAllUseCase, this initializer runs before the init block, which
     * needs it.
     */
    private val api: NewsApi = RetrofitApiClient.getInstance().createService(NewsApi::class.java)

    init {
        readAllUseCase = ReadAllUseCase(api)
    }

    override fun markAllRead() {
        readAllUseCase.execute(ObserverHelper.observeResult(lifecycleProvide, messageView) { view?.showAllMessageReadsSuccess() })
    }

    override fun release() {
        readAllUseCase.cancel()
        view = null
        lifecycleProvide = null
        messageView = null
    }
}
