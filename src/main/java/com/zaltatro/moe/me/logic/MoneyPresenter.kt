/*
 * Loads money data through one GetMoneyUseCase that is created on first use, reporting through a
 * LoadingView and a StatusView via observeDataWithToast. Each result is saved to MoeUserDao,
 * cached for getMoney and shown on the view.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.StatusView
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.user.MoeUserDao

class MoneyPresenter(private var loadingView: LoadingView?, private var statusView: StatusView?, private var view: MoneyContract.MoneyView?)
    : MoneyContract.LoadingMoneyPresenter {

    private var loader: GetMoneyUseCase? = null

    private var money: MoneyEntity? = null
    private val api by lazy(LazyThreadSafetyMode.NONE) { RetrofitApiClient.getInstance().createService(UserApi::class.java) }

    override fun load() {
        // load runs as a non-refresh request, so the loading view and status view are handed to
        // the observer. A pull-to-refresh call passes null for both.
        setLoading(false)
    }

    override fun setLoading(pullToRefreshing: Boolean) {
        if (loader == null) {
            loader = GetMoneyUseCase(api)
        }
        loader?.execute(ObserverHelper.observeDataWithToast(if (pullToRefreshing) null else loadingView,
                if (pullToRefreshing) null else statusView, {
            MoeUserDao.setMoneyEntity(it)
            money = it
            view?.showMoney(it)
        }))
    }

    override fun release() {
        loader?.cancel()
    }

    override fun getMoney(): MoneyEntity? {
        return money
    }
}
