package com.zaltatro.moe.favorite.presenter

/**
 * Description: 收藏/取消收藏一个帖子
 */

interface PostFavoriteContract {

    interface FavoriteAction {

        /**
         * Adds the post to the favorite folder favoriteId.
         */
        fun favor(favoriteId: Int)

        /**
         * Removes the post from favorites.
         */
        fun unfavor()
    }

    interface FavoriteActionCallback {

        /**
         * Called only when the server accepted the change.
         */
        fun onFavoredChanged(favored: Boolean)
    }
}
