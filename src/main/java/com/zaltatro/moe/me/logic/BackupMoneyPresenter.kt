/*
 * Loads money data through one GetMoneyUseCase that is created on first use and then reused. Each
 * result is saved to MoeUserDao, cached for getMoney and passed to the view.
 */
package com.zaltatro.moe.me.logic

import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.user.MoeUserDao

class BackupMoneyPresenter(private var loadingView: LoadingView?, private var titleCallback: TitleCallback?, private var view: MoneyContract.MoneyView?)
    : MoneyContract.LoadingMoneyPresenter {

    private var loader: GetMoneyUseCase? = null

    private var money: MoneyEntity? = null
    private val api by lazy(LazyThreadSafetyMode.NONE) { RetrofitApiClient.getInstance().createService(UserApi::class.java) }

    override fun load() {
        // load runs in pull-to-refresh mode, so neither the loading view nor the title callback is
        // handed to the observer.
        setLoading(true)
    }

    override fun setLoading(pullToRefreshing: Boolean) {
        if (loader == null) {
            loader = GetMoneyUseCase(api)
        }
        loader?.execute(ObserverHelper.observeData(if (pullToRefreshing) null else loadingView,
                if (pullToRefreshing) null else titleCallback, {
            MoeUserDao.setMoneyEntity(it)
            money = it
            view?.showMoney(it)
        }))
    }

    override fun release() {
        // Cancels the running request; the loader field is not cleared, so a later call reuses it.
        loader?.cancel()
    }

    /**
     * Returns null until the first successful load.
     */
    override fun getMoney(): MoneyEntity? {
        return money
    }
}
