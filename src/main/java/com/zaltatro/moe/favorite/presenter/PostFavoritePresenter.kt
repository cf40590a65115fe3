/*
 * Adds the given post to a favorite folder or removes it from favorites, one request at a time.
 * favor and unfavor each build a signed collectPost request, run it on an IO thread and handle the
 * reply on the main thread. A successful reply tells the view the new favored state and shows a
 * toast; a failed reply or an error shows a message instead. The busy flag blocks a second call
 * until the current request completes or fails.
 */
package com.zaltatro.moe.favorite.presenter

import com.jalratia.wsing.api.SecureTokenUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.ResponseWrapper
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.favorite.api.FavoriteApi
import com.zaltatro.moe.favorite.presenter.PostFavoriteContract.FavoriteAction
import com.zaltatro.moe.favorite.presenter.PostFavoriteContract.FavoriteActionCallback
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException

/**
 * Description: 收藏贴子
 */

class PostFavoritePresenter(private val postId: Int, private var view: FavoriteActionCallback?, private var toastView: TitleCallback?)
    : FavoriteAction {

    private val api: FavoriteApi = RetrofitApiClient.getInstance().createService(FavoriteApi::class.java)

    private var disposable: Disposable? = null

    /**
     * Set when a request starts and cleared in onComplete or onError. While it is true, favor and
     * unfavor return without doing anything.
     */
    private var busy = false

    override fun unfavor() {

        if (busy){
            return
        }
        busy = true
        val map = linkedMapOf<String, String>()
        map.put("post_id", postId.toString())
        // Status 0 removes the favorite, so no folder id is sent.
        map.put("status", "0")

        val map3 = SecureTokenUtil.token(map, null)
        api.collectPost(map3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {
                        // Cleared here whether onNext saw success or failure.
                        busy = false
                    }

                    @Suppress("UNCHECKED_CAST")
                    override fun onNext(t: Any) {
                        val wrapper = t as ResponseWrapper<Any>
                        if (wrapper.isSuccess()) {
                            // The view hears of a change only on success; on failure its state is
                            // left alone.
                            view?.onFavoredChanged(false)
                            toastView?.setTitleRes(R.string.unFavor_post_success)
                        } else {
                            toastView?.setTitleText(wrapper.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        busy = false
                        // An IOException is shown as a network error; anything else as a server
                        // error.
                        toastView?.setTitleRes(if (e is IOException) R.string.other_net_err else R.string.server_err)
                    }

                })
    }

    override fun favor(favoriteId: Int) {

        if (busy){
            return
        }
        busy = true
        val map = linkedMapOf<String, String>()
        map.put("post_id", postId.toString())
        // id names the folder the post is added to, sent together with status 1.
        map.put("id", favoriteId.toString())
        map.put("status", "1")

        val map3 = SecureTokenUtil.token(map, null)
        api.collectPost(map3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {
                        busy = false
                    }

                    @Suppress("UNCHECKED_CAST")
                    override fun onNext(t: Any) {
                        val wrapper = t as ResponseWrapper<Any>
                        if (wrapper.isSuccess()) {
                            view?.onFavoredChanged(true)
                            toastView?.setTitleRes(R.string.favor_post_success)
                        } else {
                            toastView?.setTitleText(wrapper.message)
                        }
                    }

                    override fun onError(e: Throwable) {
                        busy = false
                        toastView?.setTitleRes(if (e is IOException) R.string.other_net_err else R.string.server_err)
                    }

                })
    }
}
