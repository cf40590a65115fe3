/*
 * Loads the current user's favorite folders and hands them to an attached view. loadFavorites
 * requests them on an IO thread and handles the reply on the main thread. A successful list is
 * cached, so later calls return at once. attachView must come before loadFavorites for loading and
 * results to be shown, and detachView drops the view and cancels the request in flight.
 */
package com.zaltatro.moe.favorite.presenter

import com.zaltatro.moe.R
import com.zaltatro.moe.base.LoadingView
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.favorite.api.FavoriteApi
import com.zaltatro.moe.favorite.entity.FavoriteEntity
import com.zaltatro.moe.user.MoeUserDao
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * Description: 我的收藏夹列表
 */

class FavoriteListPresenterImpl(private var loadingView: LoadingView?, private var toastView: TitleCallback?)
    : FavoriteListContract.FavoriteListPresenter {

    private val api: FavoriteApi = RetrofitApiClient.getInstance().createService(FavoriteApi::class.java)

    private var view: FavoriteListContract.FavoriteListView? = null

    /**
     * Cached result. It stays null after a failed or unsuccessful load, so the next loadFavorites
     * call requests again.
     */
    private var favorites: List<FavoriteEntity>? = null

    /**
     * Kept so detachView can cancel the in-flight request.
     */
    private var disposable: Disposable? = null

    override fun attachView(view: FavoriteListContract.FavoriteListView) {
        this.view = view
    }

    override fun detachView() {
        view = null
        disposable?.dispose()
        disposable = null
    }

    override fun loadFavorites() {
        // 已获取过，不再请求
        if (favorites != null) {
            return
        }

        view?.showLoading()

        val userID = MoeUserDao.getUserID()

        api.getFavoriteFolders(userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {
                        view?.hideLoading()
                    }

                    @Suppress("UNCHECKED_CAST")
                    override fun onNext(t: Any) {
                        // The observer receives Any, so the reply is cast to the wrapper type;
                        // generic arguments are not checked at runtime.
                        val wrapper = t as ResponseWrapper<List<FavoriteEntity>>
                        val data = wrapper.data

                        if (wrapper.isSuccess() && data != null) {
                            favorites = data
                            view?.showFavorites(data)
                        } else {
                            // On a server-reported failure the message is shown, and onComplete
                            // still clears the loading state.
                            toastView?.setTitleText(wrapper.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        // An IOException means the network failed; any other error is reported as
                        // a server error.
                        toastView?.setTitleRes(if (e is IOException) R.string.other_net_err else R.string.server_err)
                    }

                })
    }

}
