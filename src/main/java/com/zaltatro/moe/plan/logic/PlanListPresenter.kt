/*
 * Loads plans page by page for a list view and inherits voting from BaseVotePresenter. onSuccess
 * asks for page 1 on refresh and for the stored pageIndex otherwise. A one-off pendingPlan is
 * placed at the head of the first list delivered, or is delivered alone if the request fails.
 * loading guards against overlapping page loads, and refreshing is set once a short page marks the
 * end.
 */
package com.zaltatro.moe.plan.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.ErrorMessages
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.PlanEntity
import io.reactivex.observers.DisposableObserver

/**
 * Plan 列表分页加载 Presenter
 */
class PlanListPresenter(
        private var loadingCallback2: LoadingView?,
        private var refreshCallback: StatusView?,
        titleCallback: TitleCallback?,
        private var view: PlanCallbacks.PlanListCallback?,
        private var pendingPlan: PlanEntity?
) : BaseVotePresenter(view as PlanVoteContract.VoteView?, null, titleCallback),
        PlanCallbacks.PlanActionCallback {

    companion object {
        private const val PAGE_SIZE = 20
    }

    private var pageLoader: PlanListUseCase? = null
    private var pageIndex = 1
    private var loading = false
    private var refreshing = false

    /**
     * Example: a refresh gets 20 items and pageIndex becomes 2. The next call asks for page 2,
     * gets 7, sets refreshing and makes pageIndex 3. Later non-refresh calls then return at once
     * until a refresh clears the flag.
     */
    override fun onSuccess(refresh: Boolean) {
        if (!refresh && (loading || refreshing)) return
        if (refresh) {
            refreshing = false
            pageIndex = 1
        }
        val nextPage = if (refresh) 1 else pageIndex
        if (pageLoader == null) pageLoader = PlanListUseCase(planApi)
        val observer: DisposableObserver<ResponseWrapper<ListResult<PlanEntity>>> =
            object : DisposableObserver<ResponseWrapper<ListResult<PlanEntity>>>() {
                override fun onNext(o: ResponseWrapper<ListResult<PlanEntity>>) {
                    if (o.isSuccess()) {
                        val list = o.data?.list
                        if (list == null || list.size < PAGE_SIZE) refreshing = true
                        pageIndex++
                        val merged = ArrayList<PlanEntity>((list?.size ?: 0) + 1)
                        pendingPlan?.let {
                            merged.add(it)
                            pendingPlan = null
                        }
                        list?.filterNotNull()?.let { merged.addAll(it) }
                        view?.onPlanList(refresh, merged)
                    } else {
                        handleError(ErrorMessages.getErrorMessage(o))
                    }
                }

                override fun onStart() {
                    loading = true
                    refreshCallback?.showContent()
                    // Only a refresh shows the loading view; later pages load silently.
                    if (refresh) loadingCallback2?.show()
                }

                override fun onError(e: Throwable) {
                    loading = false
                    loadingCallback2?.hide()
                    handleError(ErrorMessages.getErrorMessage(e))
                }

                override fun onComplete() {
                    loading = false
                    loadingCallback2?.hide()
                }

                private fun handleError(msg: CharSequence) {
                    if (pendingPlan != null) {
                        val list = listOf(pendingPlan!!)
                        view?.onPlanList(refresh, list)
                        pendingPlan = null
                    } else {
                        // A failed later page shows nothing, so only a refresh failure reaches
                        // refreshCallback.
                        if (refresh) refreshCallback?.show(msg)
                    }
                }
            }
        pageLoader?.execute(observer, PlanListUseCase.Params(pageIndex = nextPage, pageSize = PAGE_SIZE, status = 1))
    }

    override fun release() {
        // super.release clears the vote callbacks; this then stops page loading and drops the list
        // view.
        super.release()
        pageLoader?.cancel()
        loadingCallback2?.hide()
        loadingCallback2 = null
        view = null
    }
}
