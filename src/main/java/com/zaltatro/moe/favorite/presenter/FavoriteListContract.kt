/*
 * Pairs a favorite-folder list view with its presenter, which is attached to a view, loads folders
 * into it, and is then detached.
 */
package com.zaltatro.moe.favorite.presenter

import com.zaltatro.moe.favorite.entity.FavoriteEntity

/**
 * Description: 收藏夹列表
 */

interface FavoriteListContract {

    interface FavoriteListView{

        fun showFavorites(favorites: List<FavoriteEntity>)

        fun showLoading()

        fun hideLoading()

    }

    interface FavoriteListPresenter{

        fun detachView()

        fun attachView(view: FavoriteListContract.FavoriteListView)

        fun loadFavorites()
    }
}
