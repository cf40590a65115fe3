/*
 * Pairs a favorite-folder edit screen with a presenter that takes an optional cover file, saves
 * title and privacy, and reports the saved folder.
 */
package com.zaltatro.moe.favorite.presenter

import com.zaltatro.moe.favorite.entity.FavoriteEntity
import java.io.File

/**
 * Description: 保存收藏夹信息(更新信息)
 */

interface FavoriteSaveContract {

    interface SavePresenter {

        fun detachView()

        fun attachView(view: SaveView)

        fun setCoverFile(file: File)

        fun saveFavorite(title: String, isPrivate: Boolean)
    }

    interface SaveView {

        fun showSaveSuccess(favorite: FavoriteEntity)

    }
}
